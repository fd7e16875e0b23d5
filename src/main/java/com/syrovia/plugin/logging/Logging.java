/*
 * Runs a background thread that wakes every five seconds and, once the stored next time has passed
 * and a logs URL is set, asks the kernel to sync logs and then fetches the sync schedule as JSON.
 * The cron expression in that JSON sets the next sync time. getInstance creates the single
 * instance on its first call, and on every call replaces the state, kernel and URL that the loop
 * reads. The loop reads the URL, time and kernel through atomic references, so changes from
 * getInstance take effect on its next pass.
 */
package com.syrovia.plugin.logging;

import com.syrovia.plugin.api.HyperHiveCall;
import com.syrovia.plugin.api.HyperHiveState;
import com.syrovia.plugin.kernel.Kernel;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class Logging {
    private static final String TAG = Logging.class.getSimpleName();
    private AtomicReference<String> logsUrlReference = new AtomicReference<>(null);
    private final Thread checkerThread;
    /**
     * Starts at Long.MIN_VALUE so any current time is greater, and the first pass that finds a URL
     * syncs at once.
     */
    private AtomicLong nextTimeReference = new AtomicLong(Long.MIN_VALUE);
    private AtomicReference<Kernel> kernelAtomicReference = new AtomicReference<Kernel>();
    private HyperHiveState hyperHiveState;

    /**
     * Pause between passes of the loop, in milliseconds (5000).
     */
    private final static long CHECK_TIME_INTERVAL = 5 * 1000;
    private static Logging instance;

    public static Logging getInstance(final Kernel kernel, HyperHiveState hyperHiveState) {
        if (instance == null) {
            instance = new Logging(kernel);
        }
        // The state is stored before the URL is set, so the loop never sees a URL without a state
        // to read retry settings from.
        instance.hyperHiveState = hyperHiveState;
        instance.kernelAtomicReference.set(kernel);
        instance.setLogsUrl(hyperHiveState.getLogsUrl());
        return instance;
    }

    private Logging(final Kernel kernel) {
        kernelAtomicReference.set(kernel);
        checkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Long nextTime = nextTimeReference.get();
                    if (System.currentTimeMillis() > nextTime) {
                        final String nextLogsUrl = logsUrlReference.get();
                        // The URL starts null, so the thread started in the constructor does
                        // nothing until getInstance has set one.
                        if (nextLogsUrl != null) {
                            int retryCount = hyperHiveState.getDefaultRetryCount();
                            int retryDelaySec = hyperHiveState.getDefaultRetryIntervalSec();
                            // Calls the kernel last stored by getInstance.
                            Kernel current = kernelAtomicReference.get();
                            current.syncLogs(true, "", retryCount, retryDelaySec, HyperHiveCall.NO_ID);
                            String json = current.syncLogsSchedule("", retryCount, retryDelaySec, HyperHiveCall.NO_ID);

                            String cron = CronUtil.getCronFromJson(json);
                            // With an empty cron the next time stays in the past, so the next pass
                            // five seconds later syncs again.
                            if (!cron.isEmpty()) {
                                long nextLogsTime = CronUtil.getNextTimeForSync(cron);
                                nextTimeReference.set(nextLogsTime);
                            }
                        }
                    }
                    try {
                        Thread.sleep(CHECK_TIME_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        checkerThread.start();
    }


    /**
     * Goes to whichever kernel getInstance stored last.
     */
    public boolean init(String baseName) {
        return kernelAtomicReference.get().initLogging(baseName);
    }

    public void setLogsUrl(String url) {
        logsUrlReference.set(url);
    }
}
