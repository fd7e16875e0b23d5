/*
 * Tests push topics and tokens through pushAPI, where each call comes in a parsed form and an
 * InRawString form that returns the server's text. It also tests FMPPush, which holds one token
 * and wraps the same calls in FMPResult values. Every test uses a hive from TestHive.signedIn().
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPPush;
import com.syrovia.plugin.models.push.StatusResultTokens;
import com.syrovia.plugin.models.push.StatusResultTopics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Collects the topic names from the parsed getTopics answer, so membership can be checked by
     * name.
     */
    private static List<String> topics(HyperHive hive) {
        List<String> names = new ArrayList<>();
        for (StatusResultTopics.Topic topic : hive.pushAPI.getTopics().execute().result.raw) names.add(topic.name);
        return names;
    }

    @Test
    public void subscribesAndUnsubscribesTopics() {
        HyperHive hive = TestHive.signedIn();
        assertTrue(hive.pushAPI.subscribe(Arrays.asList("news", "sale")).execute().isOk());
        assertTrue(topics(hive).containsAll(Arrays.asList("news", "sale")));
        // Unsubscribing one topic leaves the other subscribed.
        assertTrue(hive.pushAPI.unsubscribe(Collections.singletonList("sale")).execute().isOk());
        assertTrue(topics(hive).contains("news"));
        assertFalse(topics(hive).contains("sale"));

        // The raw-string variants return JSON text. The subscribe answer mentions the new topic,
        // and after unsubscribe the answer no longer lists it by name.
        assertTrue(hive.pushAPI.subscribeInRawString(Collections.singletonList("raw")).execute().contains("\"raw\""));
        assertTrue(hive.pushAPI.getTopicsInRawString().execute().contains("\"name\":\"raw\""));
        assertFalse(hive.pushAPI.unsubscribeInRawString(Collections.singletonList("raw")).execute().contains("\"name\":\"raw\""));
    }

    @Test
    public void addsListsAndRemovesTokens() {
        HyperHive hive = TestHive.signedIn();
        assertTrue(hive.pushAPI.addToken("token-a").execute().isOk());
        assertTrue(hive.pushAPI.addTokenInRawString("token-b").execute().contains("token-b"));
        StatusResultTokens tokens = hive.pushAPI.getTokens().execute();
        // token-a, the first token added, is expected at index 0 of the parsed list.
        assertEquals("token-a", tokens.result.raw.get(0).token);
        // An empty token is refused.
        assertFalse(hive.pushAPI.addToken("").execute().isOk());

        assertTrue(hive.pushAPI.removeTokens(Collections.singletonList("token-a")).execute().isOk());
        assertFalse(hive.pushAPI.getTokensInRawString().execute().contains("token-a"));
        // Removing a token in raw form returns text that no longer contains it.
        assertFalse(hive.pushAPI.removeTokensInRawString(Collections.singletonList("token-b")).execute().contains("token-b"));
    }

    @Test
    public void fmpPushKeepsItsToken() {
        HyperHive hive = TestHive.signedIn();
        // The token given to setToken is stored. addToken, tokens and removeToken work with it,
        // with no token argument.
        FMPPush push = new FMPFactory(hive).getPush().setToken("fmp-token").build();
        assertEquals("fmp-token", push.getToken());
        assertTrue(push.addToken().getResult());
        assertTrue(push.tokens().getResult().contains("fmp-token"));
        assertTrue(push.subscribe(Collections.singletonList("fmp-topic")).getResult());
        assertTrue(push.topics().getResult().contains("fmp-topic"));
        assertTrue(push.unsubscribe(Collections.singletonList("fmp-topic")).getResult());
        assertFalse(push.topics().getResult().contains("fmp-topic"));
        assertTrue(push.removeToken().getResult());
        assertFalse(push.tokens().getResult().contains("fmp-token"));
        // A copy with its token replaced by an empty string cannot add it, matching the refusal of
        // empty tokens above.
        assertFalse(push.copy().setToken("").build().addToken().getResult());

        hive.authAPI.unAuth().execute();
        // After unAuth, listing topics fails outright.
        assertFalse(push.topics().getSuccess());
    }
}
