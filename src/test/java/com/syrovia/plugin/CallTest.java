/*
 * Tests the Call objects the APIs return. A call executes once, and enqueue delivers to a Callback
 * on a worker thread, or on a given Handler's thread. Cancelling works before a request and during
 * one through the progress listener. Some calls refuse a listener, and setHandler is refused after
 * execute. Recorder keeps a callback's outcome in atomic references and counts down a latch, so
 * the test thread can wait for an answer that comes on another thread.
 */
package com.syrovia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.syrovia.plugin.api.Call;
import com.syrovia.plugin.api.Callback;
import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.models.BaseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * A latch of one lets whichever callback comes first release the waiting test; the thread is
     * recorded only on success.
     */
    static class Recorder<T> implements Callback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> response = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();

        @Override
        public void onResponse(Call<T> call, T value) {
            response.set(value);
            thread.set(Thread.currentThread());
            done.countDown();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure.set(t);
            done.countDown();
        }
    }

    @Test
    public void executesOnceAndEnqueuesWithACallback() throws Exception {
        HyperHive hive = TestHive.signedIn();
        Call<BaseStatus> call = hive.pushAPI.subscribe(java.util.Collections.singletonList("calls"));
        assertFalse(call.isExecuted());
        assertTrue(call.execute().isOk());
        assertTrue(call.isExecuted());
        try {
            // A second execute on the same call throws IllegalStateException.
            call.execute();
            fail();
        } catch (IllegalStateException expected) {
            // a call runs once
        }

        Recorder<String> recorder = new Recorder<>();
        hive.pushAPI.getTopicsInRawString().enqueue(recorder);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertTrue(recorder.response.get().contains("calls"));
        // With no handler the answer arrives on a worker thread, not the main looper's.
        assertFalse(recorder.thread.get() == Looper.getMainLooper().getThread());
    }

    @Test
    public void aHandlerDeliversTheResponseOnItsThread() throws Exception {
        // A Handler on the main looper makes the callback run on that looper's thread.
        HyperHive hive = TestHive.state().setHandler(new Handler(Looper.getMainLooper())).buildHyperHive();
        hive.authAPI.auth(TestHive.USER, TestHive.PASSWORD, false).execute();
        Recorder<String> recorder = new Recorder<>();
        hive.pushAPI.getTokensInRawString().enqueue(recorder);
        // Under Robolectric the main looper only runs queued work when idled. The loop idles it
        // every 10 ms until the callback lands or 500 rounds, about five seconds, pass.
        for (int i = 0; i < 500 && recorder.done.getCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(recorder.response.get().contains("\"OK\""));
        assertSame(Looper.getMainLooper().getThread(), recorder.thread.get());
    }

    @Test
    public void cancelReachesTheCoreThroughTheProgressListener() throws Exception {
        HyperHive hive = TestHive.signedIn();
        hive.databaseAPI.openDefaultBase("k");
        Call<BaseStatus> cancelled = hive.requestAPI.tableStream("orders", false, null, BaseStatus.class);
        // A call cancelled before execute still runs execute, but answers not OK with 499 as its
        // first error code.
        cancelled.cancel();
        assertTrue(cancelled.isCanceled());
        BaseStatus status = cancelled.execute();
        assertFalse(status.isOk());
        assertEquals(Integer.valueOf(499), status.errors.get(0).code);

        final List<String> progress = new CopyOnWriteArrayList<>();
        // Returning false from the listener lets the stream go on; the first message names the
        // orders step.
        assertTrue(hive.requestAPI.tableStream("orders").setProgressListener((message, id) -> {
            progress.add(message);
            return false;
        }).execute().contains("\"OK\""));
        assertTrue(progress.get(0).contains("\"step\":\"orders\""));

        final CountDownLatch inCore = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Recorder<String> recorder = new Recorder<>();
        final AtomicReference<Call<String>> running = new AtomicReference<>();
        // The listener holds the core's worker: it signals inCore, waits for release, then returns
        // whether the call was cancelled, which is how a cancel reaches the core.
        running.set(hive.requestAPI.request("orders", null).setProgressListener((message, id) -> {
            inCore.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return running.get().isCanceled();
        }));
        running.get().enqueue(recorder);
        assertTrue(inCore.await(5, TimeUnit.SECONDS));
        // Cancel while the core is held in the listener; once released, the listener returns true
        // and the callback gets an InterruptedIOException and no response.
        running.get().cancel();
        release.countDown();
        assertTrue(recorder.failure.get() instanceof InterruptedIOException);
        assertNull(recorder.response.get());
        hive.databaseAPI.closeDefaultBase();

        // A 20000-byte temporary file of zeros to upload.
        File big = File.createTempFile("big", ".bin");
        Files.write(big.toPath(), new byte[20000]);
        final List<String> steps = new CopyOnWriteArrayList<>();
        final AtomicReference<Call<BaseStatus>> put = new AtomicReference<>();
        // The listener cancels the call from inside its first progress message and still returns
        // false, so the cancel alone must stop the upload: one step is seen and the file is absent
        // afterwards.
        put.set(hive.webDavAPI.put(big.getPath(), "/big.bin").setProgressListener((message, id) -> {
            steps.add(message);
            put.get().cancel();
            return false;
        }));
        assertFalse(put.get().execute().isOk());
        assertEquals(1, steps.size());
        assertFalse(hive.webDavAPI.head("/big.bin", null, BaseStatus.class).execute().isOk());
    }

    @Test
    public void aCallWithoutAPublisherTakesNoProgressListener() {
        HyperHive hive = TestHive.build();
        try {
            // fileGetMeta's call has no progress publisher, so setting a listener throws
            // UnsupportedOperationException.
            hive.fileConnectorApi.fileGetMeta("readme.txt", "docs").setProgressListener((message, id) -> false);
            fail();
        } catch (UnsupportedOperationException expected) {
            // no publisher
        }
        Call<String> done = hive.databaseAPI.query("SELECT 1");
        done.execute();
        try {
            // A handler can only be set before execution; after execute, setHandler throws
            // IllegalStateException.
            done.setHandler(null);
            fail();
        } catch (IllegalStateException expected) {
            // already executed
        }
    }
}
