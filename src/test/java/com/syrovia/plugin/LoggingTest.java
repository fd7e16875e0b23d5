/*
 * Tests the logging path. Messages logged through loggingAPI or an FMPLog are kept only at or
 * above the set level, and they reach TestHive.kernel() when sent or synced. The test also covers
 * CronUtil, which pulls a cron string from the server's schedule JSON and computes the next send
 * time from it.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.logging.CronUtil;
import com.syrovia.plugin.model.FMPFactory;
import com.syrovia.plugin.model.contract.FMPDatabase;
import com.syrovia.plugin.model.contract.FMPLog;
import com.syrovia.plugin.models.StatusRawDataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void storesMessagesAtOrAboveTheLevelAndSendsThem() {
        HyperHive hive = TestHive.signedIn();
        assertTrue(hive.loggingAPI.initAutoSendingLogs());
        // At level 5, the trace message falls below the level while the warning and fatal messages
        // are kept.
        hive.loggingAPI.setLogLevel(5);
        hive.loggingAPI.logTrace("trace below the level");
        hive.loggingAPI.logWarning("a warning");
        hive.loggingAPI.logFatal("a fatal");

        assertTrue(hive.loggingAPI.sendLogs().execute().isOk());
        List<String> received = TestHive.kernel().getReceivedLogs();
        assertTrue(received.contains("a warning") && received.contains("a fatal"));
        assertFalse(received.contains("trace below the level"));
        // A second send right after the first reports "sent":0, so messages already delivered are
        // not sent again.
        assertTrue(hive.loggingAPI.sendLogs().execute().raw.contains("\"sent\":0"));
        // The level is set back to 0 once the checks are done.
        hive.loggingAPI.setLogLevel(0);

        hive.authAPI.unAuth().execute();
        // After unAuth, sending logs fails.
        assertFalse(hive.loggingAPI.sendLogs().execute().isOk());
    }

    @Test
    public void theScheduleGivesTheNextSendTime() {
        HyperHive hive = TestHive.signedIn();
        StatusRawDataMap<String> schedule = hive.loggingAPI.getLogsSchedulle().execute();
        // The schedule value is a cron expression followed by a description in parentheses.
        assertEquals("0 * * * * (every hour)", schedule.result.raw.get("schedule"));

        String cron = CronUtil.getCronFromJson(schedule.raw);
        // getCronFromJson keeps only the cron part, including its trailing space.
        assertEquals("0 * * * * ", cron);
        long next = CronUtil.getNextTimeForSync(cron);
        long now = System.currentTimeMillis();
        // "0 * * * *" fires at minute zero of every hour, so the next time falls after now and at
        // most one hour later.
        assertTrue(next > now && next <= now + 3600 * 1000L);
        // Bad input gives defaults: 0 for an unparseable cron, "" for text that is not JSON, and
        // the string "null" when the raw map has no schedule key.
        assertEquals(0, CronUtil.getNextTimeForSync("not a cron"));
        assertEquals("", CronUtil.getCronFromJson("not json"));
        assertEquals("null", CronUtil.getCronFromJson("{\"result\":{\"raw\":{}}}"));
    }

    @Test
    public void fmpLogWritesByLevelAndSyncs() {
        HyperHive hive = TestHive.signedIn();
        FMPFactory fmp = new FMPFactory(hive);
        FMPDatabase database = fmp.getDatabase().path(TestHive.defaultPath()).key("k").build();
        // With the level at WARNING, debug is dropped while warning and error are kept and sent by
        // sync.
        FMPLog log = fmp.getLog().database(database).level(FMPLog.Level.WARNING).isEnabled(true).build();
        log.debug("fmp debug");
        log.warning("fmp warning");
        log.error("fmp error");
        assertTrue(log.sync().getResult());
        List<String> received = TestHive.kernel().getReceivedLogs();
        assertTrue(received.contains("fmp warning") && received.contains("fmp error"));
        assertFalse(received.contains("fmp debug"));

        // copy() returns a builder seeded from this log. Disabled, the log stores nothing even at
        // DEBUG level, yet sync still reports true. The result's text is passed as the assertion
        // message.
        FMPLog disabled = log.copy().isEnabled(false).level(FMPLog.Level.DEBUG).build();
        disabled.error("disabled error");
        assertTrue(String.valueOf(disabled.sync()), disabled.sync().getResult());
        assertFalse(received.contains("disabled error"));

        FMPLog noBase = fmp.getLog().isEnabled(true).build();
        // A log built without a database cannot sync and reports this error text.
        assertEquals("Database must be specified.", noBase.sync().getError());
        hive.loggingAPI.setLogLevel(0);
    }
}
