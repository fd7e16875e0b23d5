package com.syrovia.plugin.api;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * базовый класс для магии с view и фоновыми задачами
 */
public class HyperHiveViewHelper {

    /**
     * Shared singleton, so tasks in a scope outlive this helper across configuration changes.
     */
    private TaskManager taskManager = TaskManager.INSTANCE;

    private String idScope;

    private HyperHiveView hyperHiveView;

    public HyperHiveViewHelper(@NonNull HyperHiveView hyperHiveView) {
        this.hyperHiveView = hyperHiveView;
    }

    // restore id SCOPE from saved state (Bundle) or create a new one
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //recovery from rotation etc
        idScope = savedInstanceState == null ? null : savedInstanceState.getString("idScope");
        // A random UUID on first start. It is saved under "idScope", so a recreated view rejoins
        // the same scope and its running tasks.
        if (idScope == null) {
            //first start
            this.idScope = UUID.randomUUID().toString();
        }
    }

    // SAVE id SCOPE
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("idScope", idScope);
    }

    // unsubscribe because on Pause and view destroyed
    public void onPause() {
        // Pairs with onResume, which subscribes every ID again.
        taskManager.unsubscribeScope(idScope);
    }

    // For subscribe HyperHiveView for awaiting callbacks ID
    public void onResume() {
        // getIDs must not return null. An empty array subscribes nothing.
        CallbackID[] callbackIDS = hyperHiveView.getIDs();
        for (CallbackID callbackID : callbackIDS) {
            taskManager.subscribe(idScope, callbackID, hyperHiveView.getCallback(callbackID), hyperHiveView.getProgressCallListener(callbackID));
        }
    }

    // scope finishes together with the view
    public void onFinishing() {
        // Call this only when the view is finishing for good, not on rotation; otherwise the scope
        // kept for restoration ends.
        taskManager.onScopeFinished(idScope);
    }

    public String getIdScope() {
        return idScope;
    }

    // have active native callback
    public boolean isHaveActiveTask(CallbackID callbackID) {
        return taskManager.isHaveActiveTask(idScope, callbackID);
    }

    // check all view IDs
    public boolean isHaveActiveTasks() {
        CallbackID[] callbackIDS = hyperHiveView.getIDs();
        for (CallbackID callbackID : callbackIDS) {
            if (isHaveActiveTask(callbackID)) return true;
        }
        return false;
    }

    // stop all callback
    public boolean cancelAllTask() {
        return taskManager.cancelAllCalls(idScope);
    }

    // cancel specific callback for ID
    public boolean cancelTask(CallbackID callbackID) {
        return taskManager.cancelCall(idScope, callbackID);
    }

}
