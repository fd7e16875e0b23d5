/*
 * Wraps one blocking native operation, supplied by a subclass's result(), as a single-use call
 * that runs either on the caller's thread through execute or on an executor through enqueue. Both
 * paths go through onStart and onFinish. onStart marks the call executed and, when a progress
 * publisher is present, registers a listener whose id subclasses pass to the core. onFinish
 * removes that listener. Async outcomes reach the callback through onResponse or onFailure, posted
 * to the handler when one is set and otherwise called on the worker thread.
 */
package com.syrovia.plugin.api;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Обертка для NDK  (Main call, task background)
 */
abstract public class HyperHiveCall<T> implements Call<T> {

    /**
     * Shared by every call that is given no executor; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final static ExecutorService staticExecutorService = Executors.newCachedThreadPool();

    /**
     * Marks that no progress listener is registered; subclasses pass this value to the core when
     * the call has no publisher.
     */
    public final static long NO_ID = -1;

    private final ProgressCallPublisher progressCallPublisher;
    private long idProgressListener = NO_ID;
    private ExecutorService executorService;

    /**
     * Volatile because the enqueue worker, handler-posted runnables and progress listeners read it
     * on other threads while cancel writes it.
     */
    private volatile boolean canceled;
    /**
     * Set by onStart; after that, execute, enqueue, setHandler and setProgressListener all throw
     * IllegalStateException.
     */
    private boolean executed;
    /**
     * Atomic references let cancel clear the handler and callback while the worker thread is
     * reading them.
     */
    private AtomicReference<Handler> handlerAtomicReference = new AtomicReference<>();
    private AtomicReference<Callback<T>> callbackAtomicReference = new AtomicReference<>();


    /**
     * The default handler is taken from the state at construction; a null executor falls back to
     * the shared pool.
     */
    protected HyperHiveCall(ProgressCallPublisher progressCallPublisher, ExecutorService executorService, HyperHiveState state) {
        this.progressCallPublisher = progressCallPublisher;
        if (executorService != null) {
            this.executorService = executorService;
        } else {
            this.executorService = staticExecutorService;
        }
        handlerAtomicReference.set(state.getHandler());
    }

    /**
     * Calls built this way have no publisher, so getIdProgressListener stays NO_ID and
     * setProgressListener throws UnsupportedOperationException. With no handler, callbacks run on
     * the worker thread unless setHandler is called.
     */
    protected HyperHiveCall() {
        this.progressCallPublisher = null;
        this.executorService = staticExecutorService;

    }

    @Override
    public Call<T> setHandler(Handler handler) {
        if (executed) throw new IllegalStateException("Already executed.");
        handlerAtomicReference.set(handler);
        return this;
    }

    @Override
    public Call<T> setProgressListener(final ProgressCallListener progressCallListener) {
        if (executed) throw new IllegalStateException("Already executed.");

        if (progressCallPublisher == null) {
            throw new UnsupportedOperationException("Not support for progressCallPublisher == null. Please use constructor with ProgressCallPublisher");
        }
        // The returned id is what getIdProgressListener hands to native calls. Because an id is
        // now set, onStart does not register its own cancel-polling listener, so this one also
        // answers true, stopping the core, once the call is cancelled.
        idProgressListener = progressCallPublisher.addListener(new ProgressCallListener() {
            @Override
            public boolean onChangeProgress(String message, long id) {
                return progressCallListener.onChangeProgress(message, id) || canceled;
            }
        });
        return this;
    }

    @Override
    public T execute() {
        // Runs result on the calling thread while holding the call's lock. onFinish sits in
        // finally so the listener is removed even when result throws, and that exception then
        // reaches the caller rather than any callback.
        T res;
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            onStart();
            try {
                res = result();
            } finally {
                onFinish();
            }
        }
        return res;
    }

    @Override
    public Call<T> enqueue(@NonNull Callback<T> tCallback) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            // The callback is stored before onStart and submission so that a cancel arriving
            // during the run can clear it.
            callbackAtomicReference.set(tCallback);
            // onStart runs on the caller's thread, so executed is already true when enqueue
            // returns and the listener id exists before result reads it.
            onStart();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final T result = result();
                        // The listener is removed as soon as result returns, before anything is
                        // delivered.
                        onFinish();
                        final Callback<T> callback = callbackAtomicReference.get();
                        if (callback != null) {
                            Handler handler = handlerAtomicReference.get();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the handler thread because cancel may
                                        // land between posting and running.
                                        if (!canceled) {
                                            callback.onResponse(HyperHiveCall.this, result);
                                        }
                                    }
                                });
                            } else {
                                if (!canceled) {
                                    callback.onResponse(HyperHiveCall.this, result);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception from result, or from a callback called directly on this
                        // thread, is reported through onFailure; after cancel the callback is
                        // null, so nothing more is delivered.
                        onFinish();
                        onFailure(e);
                    }
                }
            });
        }
        return this;
    }

    @Override
    public Call<T> enqueue(@NonNull String idScope, @NonNull CallbackID callbackID) {
        // A listener registered in the TaskManager for this scope and id, if there is one, becomes
        // this call's progress listener.
        ProgressCallListener progressCallListener = TaskManager.INSTANCE.getProgressCallListener(idScope, callbackID);
        if (progressCallListener != null) {
            setProgressListener(progressCallListener);
        }
        // добавляем в сервис или удаляем если уже есть такая
        boolean onlyOneCall = TaskManager.INSTANCE.addCall(idScope, callbackID, this);

        // Returns null, without running the call (its progress listener is removed), when addCall
        // reports false. An accepted call is stored before it is enqueued, so it cannot finish
        // before it is listed.
        if (!onlyOneCall) {
            onFinish();
            return null;
        }
        // сам колбек
        enqueue(TaskManager.INSTANCE.getStateCallBack(idScope, callbackID));
        return this;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        // The failure is reported first, while the callback and handler are still set; clearing
        // them afterwards stops any later onResponse or onFailure, and the flag makes running
        // progress listeners answer true.
        onFailure(new InterruptedIOException("Call cancelled."));
        callbackAtomicReference.set(null);
        handlerAtomicReference.set(null);
        canceled = true;
    }


    @Override
    public boolean isCanceled() {
        return canceled;
    }

    /***
     * Основая работа, для наследников.
     * @return T
     */
    protected abstract T result();

    /**
     * start logic before result
     */
    private void onStart() {
        executed = true;
        // A listener installed by setProgressListener is kept; otherwise one is added that only
        // reports the cancel flag.
        if (progressCallPublisher != null && idProgressListener == NO_ID) {
            // report the cancellation state back through progress callbacks
            idProgressListener = progressCallPublisher.addListener(new ProgressCallListener() {
                @Override
                public boolean onChangeProgress(String message, long id) {
                    return canceled;
                }
            });
        }
    }

    /**
     * end logic after result
     */
    private void onFinish() {
        // The NO_ID guard lets calls that never registered a listener skip removal.
        if (progressCallPublisher != null && idProgressListener != NO_ID) {
            progressCallPublisher.removeListener(idProgressListener);
        }
    }

    /**
     * On error logic
     * @param e the error to deliver to the callback
     */
    private void onFailure(final Exception e) {
        // The callback is read once, so a concurrent cancel cannot null it between the check and
        // the call.
        final Callback<T> callback = callbackAtomicReference.get();
        if (callback != null) {
            Handler handler = handlerAtomicReference.get();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(HyperHiveCall.this, e);
                    }
                });
            } else {
                callback.onFailure(HyperHiveCall.this, e);
            }
        }
    }

    /**
     * Subclasses pass this id to native methods; it is NO_ID before onStart and whenever there is
     * no publisher.
     */
    protected long getIdProgressListener() {
        return idProgressListener;
    }
}
