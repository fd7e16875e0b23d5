package com.syrovia.plugin.api;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global singleton scheduler for binding of callBacks to ScopeID and automatic clearing of listeners and cancellation of queries under scope Callback:
 *
 * 1) binds calls to the condition of the object or resource (pair scopeID, CallbackID)
 * 2) caches the result of the request for which the listener is not bound to call when re-opening the object (pair scopeID, CallbackID)
 * 3) in a pair ScopeID, CallbackID can be only one call (a couple ScopeID, CallbackID can have only 1 Result)
 * 4) cancellation of requests by ScopeId
 */

enum TaskManager {
    /**
     * The single instance shared by every scope.
     */
    INSTANCE;

    /**
     * Contains:
     * a) bindings for resource dialing in relation to the object
     * b) information about the latest Result request
     * <p>
     * <interface this>---<scopeID, CallbackID>--- <callsLinks: (Callback, Result) | (Result)>
     */
    private final Map<String, Map<String, CallbackLinks>> scopesSubscribedMap = new ConcurrentHashMap<>();

    // Cancelable calls per scope
    private final Map<String, Map<String, Call>> scopesCancelableCalls = new ConcurrentHashMap<>();

    //region Callback processing
    public void subscribe(@NonNull String idScope, @NonNull CallbackID callbackID,
                                 Callback callback, ProgressCallListener progressCallListener) {
        // Links are keyed by the CallbackID's toString(), so two ids with equal strings share one
        // slot.
        String id = callbackID.toString();
        Map<String, CallbackLinks> activityCallbacks = scopesSubscribedMap.get(idScope);
        if (activityCallbacks == null) {
            activityCallbacks = new HashMap<>();
            scopesSubscribedMap.put(idScope, activityCallbacks);
        }
        // Replaces any earlier links for the pair, so a pair holds one callback and one progress
        // listener at a time. A result kept while the pair had no callback carries over.
        CallbackLinks previous = activityCallbacks.put(id, new CallbackLinks(callback, progressCallListener));
        if (previous != null) activityCallbacks.get(id).setPendingResult(previous.getPendingResult());
        sendPendingResults(idScope, id, callback);
    }

    /**
     * Send the feed from the cache
     */
    private void sendPendingResults(String idScope, String id, Callback callback) {
        // A stored result is delivered at most once. It is cleared right after being handed to the
        // callback.
        Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
        if (callbackLinksMap != null) {
            CallbackLinks callbackLinks = callbackLinksMap.get(id);
            if (callbackLinks == null) return;
            Result pendingResult = callbackLinks.getPendingResult();
            if (pendingResult != null) {
                if (pendingResult.throwable != null) {
                    callback.onFailure(pendingResult.call, pendingResult.throwable);
                } else {
                    callback.onResponse(pendingResult.call, pendingResult.result);
                }
                callbackLinks.setPendingResult(null);
            }
        }
    }

    /**
     * Links stay in place and only their listeners are cleared. A result that arrives later is
     * kept as pending instead of being delivered.
     */
    public void unsubscribeScope(@NonNull String idScope) {
        Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
        if (callbackLinksMap != null) {
            for (String id : callbackLinksMap.keySet()) {
                callbackLinksMap.get(id).clearListeners();
            }
        }
    }

    /**
     * Links are removed before calls are cancelled. Any result delivered afterwards finds no scope
     * and is dropped.
     */
    public void onScopeFinished(@NonNull String idScope) {
        scopesSubscribedMap.remove(idScope);
        Map<String, Call> calls = scopesCancelableCalls.get(idScope);
        scopesCancelableCalls.remove(idScope);
        if (calls != null) {
            for (Call call : calls.values()) {
                call.cancel();
            }
        }
    }
    //endregion

    public Callback getStateCallBack(final String idScope, CallbackID callbackID) {
        final String id = callbackID.toString();
        return new Callback() {
            @Override
            public void onResponse(Call call, Object response) {
                Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
                if (callbackLinksMap == null) return;
                CallbackLinks callbackLinks = callbackLinksMap.get(id);
                if (callbackLinks == null) return;
                Callback callback = callbackLinks.callback;
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    callbackLinks.setPendingResult(new Result(call, response));
                }
                removeCancelableCalls(idScope, callbackID);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
                if (callbackLinksMap == null) return;
                CallbackLinks callbackLinks = callbackLinksMap.get(id);
                if (callbackLinks == null) return;
                Callback callback = callbackLinks.callback;
                if (callback != null) {
                    callback.onFailure(call, t);
                } else {
                    callbackLinks.setPendingResult(new Result(call, t));
                }
                removeCancelableCalls(idScope, callbackID);
            }
        };
    }

    /**
     * Returns null if the pair has no links or no progress listener now. The wrapper re-reads the
     * listener on each event and returns false once it is gone.
     */
    public ProgressCallListener getProgressCallListener(String idScope, CallbackID callbackID) {
        Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
        final String id = callbackID.toString();
        if (callbackLinksMap == null) return null;
        CallbackLinks callbackLinks = callbackLinksMap.get(id);
        if (callbackLinks == null || callbackLinks.progressCallListener == null) return null;
        return new ProgressCallListener() {
            @Override
            public boolean onChangeProgress(String message, long idCall) {
                Map<String, CallbackLinks> callbackLinksMap = scopesSubscribedMap.get(idScope);
                if (callbackLinksMap == null) return false;
                CallbackLinks callbackLinks = callbackLinksMap.get(id);
                if (callbackLinks == null) return false;
                ProgressCallListener progressCallListener = callbackLinks.progressCallListener;
                if (progressCallListener == null) return false;
                return progressCallListener.onChangeProgress(message, idCall);
            }
        };
    }

    private void removeCancelableCalls(String idScope, CallbackID callbackID) {
        String id = callbackID.toString();
        Map<String, Call> calls = scopesCancelableCalls.get(idScope);
        if (calls != null) {
            calls.remove(id);
        }
    }

    /**
     * Returns false and stores nothing while the scope already has any call, even under another
     * CallbackID. The slot frees when the state callback delivers, or on cancelCall or
     * onScopeFinished.
     */
    boolean addCall(String idScope, CallbackID callbackID, Call call) {
        String id = callbackID.toString();
        Map<String, Call> calls = scopesCancelableCalls.get(idScope);
        //для одного скоупа может быть только один вызов в движении
        if (calls == null) {
            calls = new ConcurrentHashMap<>();
            scopesCancelableCalls.put(idScope, calls);
        } else if (!calls.isEmpty()) {
            return false;
        }
        //ВНИМАНИЕ  в паре ScopeID, CallbackID может быть только 1 Call
        calls.put(id, call);
        return true;
    }

    /**
     * Checks whether a call is in progress for the pair scopeID, CallbackID
     */
    public boolean isHaveActiveTask(String idScope, CallbackID callbackID) {
        Map<String, Call> callMap = scopesCancelableCalls.get(idScope);
        String id = callbackID.toString();
        return callMap != null && callMap.keySet().contains(id);
    }

    /**
     * Cancellation of the request
     *
     * @param idScope    bindings of the key scope
     * @param callbackID null - use when you need to cancel requests on scope
     */
    public boolean cancelCall(String idScope, CallbackID callbackID) {
        Map<String, Call> callMap = scopesCancelableCalls.get(idScope);
        if (callMap == null || callMap.isEmpty()) {
            // There are no pending calls for the scope
            return false;
        }
        boolean result = false;
        // A null id matches every call in the scope. Only matched calls are dropped, so a call
        // under another id stays tracked. The result is true if at least one call was cancelled.
        String id = callbackID == null ? null : callbackID.toString();
        for (Map.Entry<String, Call> entry : callMap.entrySet()) {
            if (id == null || id.equals(entry.getKey())) {
                callMap.remove(entry.getKey());
                entry.getValue().cancel();
                if (!result){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Cancellation of all requests
     *
     * @param idScope bindings of the key scope
     */
    public boolean cancelAllCalls(String idScope) {
        return cancelCall(idScope, null);
    }

    /**
     * Holds either a value or a failure. A non-null throwable marks it as a failure when it is
     * replayed.
     */
    private static class Result {
        private Object result;
        private Throwable throwable;
        private Call call;

        Result(Call call, Throwable throwable) {
            this.call = call;
            this.throwable = throwable;
        }

        Result(Call call, Object result) {
            this.call = call;
            this.result = result;
        }
    }

    /**
     * Clearing listeners keeps pendingResult, so a result can outlive the callback it was meant
     * for.
     */
    private static class CallbackLinks {
        private Callback callback;
        private ProgressCallListener progressCallListener;
        private Result pendingResult;

        CallbackLinks(Callback callback, ProgressCallListener progressCallListener) {
            this.callback = callback;
            this.progressCallListener = progressCallListener;
        }

        Result getPendingResult() {
            return pendingResult;
        }

        void setPendingResult(Result pendingResult) {
            this.pendingResult = pendingResult;
        }

        void clearListeners() {
            this.callback = null;
            this.progressCallListener = null;
        }
    }
}
