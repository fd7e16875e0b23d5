/*
 * Tests HyperHiveViewHelper, which ties calls enqueued under its scope id to a view's lifecycle.
 * Results that arrive while the view is paused are held and handed over on resume, even to a view
 * recreated from the saved Bundle. A scope accepts one call at a time and cancels its call on
 * request or when finishing. Each call waits at a latch, so the test decides when it finishes, and
 * delivery is polled because calls finish on other threads.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.syrovia.plugin.api.Call;
import com.syrovia.plugin.api.Callback;
import com.syrovia.plugin.api.CallbackID;
import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.HyperHiveCall;
import com.syrovia.plugin.api.HyperHiveView;
import com.syrovia.plugin.api.HyperHiveViewHelper;
import com.syrovia.plugin.api.ProgressCallListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    /**
     * The two callback ids the view answers to and under which calls are enqueued.
     */
    enum Ids implements CallbackID { TOPICS, TOKENS }

    static class View implements HyperHiveView {
        /**
         * Callbacks add to this list from worker threads while the test thread reads it, hence the
         * copy-on-write list.
         */
        final List<Object> delivered = new CopyOnWriteArrayList<>();

        @Override
        public CallbackID[] getIDs() {
            return Ids.values();
        }

        @Override
        public Callback getCallback(CallbackID callbackID) {
            // Each id gets its own callback, which records "ID:response" on success or the
            // Throwable itself on failure.
            return new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Object response) {
                    delivered.add(callbackID + ":" + response);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    delivered.add(t);
                }
            };
        }

        @Override
        public ProgressCallListener getProgressCallListener(CallbackID callbackID) {
            return null;
        }
    }

    /** A call of the hive's that waits at a gate before it runs. */
    private static Call<String> gated(HyperHive hive, CountDownLatch gate) {
        // The call blocks in result() for up to five seconds and then continues even if the gate
        // never opened; an interrupt is re-flagged on the thread so a cancel stays visible.
        return new HyperHiveCall<String>() {
            @Override
            protected String result() {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return hive.pushAPI.getTopicsInRawString().execute();
            }
        };
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, and returns quietly on timeout, leaving
     * the following assertion to fail.
     */
    private static void await(List<Object> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) Thread.sleep(10);
    }

    @Test
    public void aResultWaitsWhilePausedAndComesOnResume() throws Exception {
        HyperHive hive = TestHive.signedIn();
        View view = new View();
        HyperHiveViewHelper helper = new HyperHiveViewHelper(view);
        helper.onCreate(null);
        helper.onResume();
        CountDownLatch gate = new CountDownLatch(1);
        // enqueue returns non-null when the scope accepts the call.
        assertNotNull(gated(hive, gate).enqueue(helper.getIdScope(), Ids.TOPICS));
        assertTrue(helper.isHaveActiveTasks());
        gate.countDown();
        await(view.delivered, 1);
        assertTrue(((String) view.delivered.get(0)).startsWith("TOPICS:{\"status\":\"OK\""));
        assertFalse(helper.isHaveActiveTask(Ids.TOPICS));

        // State is saved before pausing, so the Bundle carries the scope id that the recreated
        // helper needs.
        Bundle saved = new Bundle();
        helper.onSaveInstanceState(saved);
        helper.onPause();
        CountDownLatch second = new CountDownLatch(1);
        gated(hive, second).enqueue(helper.getIdScope(), Ids.TOKENS);
        second.countDown();
        // TOKENS finishes while the helper is paused, so its result must not reach the view and
        // the delivered count stays at 1.
        for (int i = 0; i < 500 && helper.isHaveActiveTask(Ids.TOKENS); i++) Thread.sleep(10);
        assertEquals(1, view.delivered.size());

        View recreated = new View();
        HyperHiveViewHelper again = new HyperHiveViewHelper(recreated);
        again.onCreate(saved);
        // Restoring from the Bundle gives the new helper the same scope, so the held TOKENS result
        // reaches the recreated view on resume.
        assertEquals(helper.getIdScope(), again.getIdScope());
        again.onResume();
        // The held result is delivered during onResume itself, with no polling needed.
        assertEquals(1, recreated.delivered.size());
        assertTrue(((String) recreated.delivered.get(0)).startsWith("TOKENS:"));
        again.onFinishing();
    }

    @Test
    public void aScopeRunsOneCallAndCancelsOnRequestOrFinish() throws Exception {
        HyperHive hive = TestHive.signedIn();
        View view = new View();
        HyperHiveViewHelper helper = new HyperHiveViewHelper(view);
        helper.onCreate(null);
        helper.onResume();
        CountDownLatch gate = new CountDownLatch(1);
        Call<String> first = gated(hive, gate);
        assertNotNull(first.enqueue(helper.getIdScope(), Ids.TOPICS));
        // While TOPICS runs, a call under another id is refused: enqueue gives null, the call
        // never executes, and there is nothing to cancel.
        Call<String> refused = gated(hive, gate);
        assertNull(refused.enqueue(helper.getIdScope(), Ids.TOKENS));
        assertFalse(refused.isExecuted());
        assertFalse(helper.cancelTask(Ids.TOKENS));
        assertTrue(helper.isHaveActiveTask(Ids.TOPICS));
        // The same id is refused too while its call is active.
        assertNull(gated(hive, gate).enqueue(helper.getIdScope(), Ids.TOPICS));

        // Cancelling the active call sends an InterruptedIOException to its failure callback.
        assertTrue(helper.cancelAllTask());
        assertTrue(first.isCanceled());
        assertTrue(view.delivered.get(view.delivered.size() - 1) instanceof InterruptedIOException);

        // A hundred calls in a row, each on an open latch, must each be accepted once the one
        // before has finished.
        for (int i = 0; i < 100; i++) {
            assertNotNull(gated(hive, new CountDownLatch(0)).enqueue(helper.getIdScope(), Ids.TOPICS));
            for (int wait = 0; wait < 500 && helper.isHaveActiveTask(Ids.TOPICS); wait++) Thread.sleep(10);
        }

        // The gate is still closed, so this call stays active until onFinishing cancels it.
        Call<String> third = gated(hive, gate);
        third.enqueue(helper.getIdScope(), Ids.TOKENS);
        assertTrue(helper.isHaveActiveTask(Ids.TOKENS));
        helper.onFinishing();
        assertTrue(third.isCanceled());
        assertFalse(helper.isHaveActiveTasks());
        // Opening the gate lets the blocked threads end now instead of waiting out their five
        // seconds.
        gate.countDown();
    }
}
