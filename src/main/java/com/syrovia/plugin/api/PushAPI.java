/*
 * Wraps the core's push-notification operations as deferred calls: topic subscribe and
 * unsubscribe, token add and remove, and listing tokens and topics. Each operation comes in two
 * forms, one returning the core's JSON string unchanged and one parsing it through util into a
 * status model. Every call is built with the kernel as its progress publisher, the executor held
 * in service, and the state. Each call therefore registers a cancel-aware progress listener and
 * delivers callbacks through the state's handler when one is set.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;
import com.syrovia.plugin.models.push.StatusResultTokens;
import com.syrovia.plugin.models.push.StatusResultTopics;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class PushAPI extends HyperHiveAPIScope {

    PushAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService) {
        super(state, kernel, applicationContext, util, executorService);
    }

    public Call<String> subscribeInRawString(@NonNull final List<String> topics) {
        // Passing kernel as the publisher gives getIdProgressListener a real listener id, through
        // which the core learns of a cancel while the native work runs.
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                // The topics list is serialised only when the call runs, so changes made to it
                // between building and running the call are sent.
                return kernel.subscribeTopicsNative(util.toJson(topics), getIdProgressListener());
            }
        };
    }

    public Call<BaseStatus> subscribe(@NonNull final List<String> topics) {
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                final String res = kernel.subscribeTopicsNative(util.toJson(topics), getIdProgressListener());
                // Same native request as subscribeInRawString, with the reply parsed into
                // BaseStatus.
                return util.getStatusFromJson(res, BaseStatus.class);
            }
        };
    }

    public Call<String> unsubscribeInRawString(@NonNull final List<String> topics) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.unsubscribeTopicsNative(util.toJson(topics), getIdProgressListener());
            }
        };
    }

    public Call<BaseStatus> unsubscribe(@NonNull final List<String> topics) {
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                // Mirrors subscribe using the unsubscribe native method; the reply is parsed as
                // BaseStatus.
                final String res = kernel.unsubscribeTopicsNative(util.toJson(topics), getIdProgressListener());
                return util.getStatusFromJson(res, BaseStatus.class);
            }
        };
    }

    public Call<BaseStatus> addToken(@NonNull final String token) {
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                // The token is sent as a plain string, unlike topic and token lists, which go
                // through util.toJson first.
                final String res = kernel.pushNativeTokenAdd(token, getIdProgressListener());
                return util.getStatusFromJson(res, BaseStatus.class);
            }
        };
    }

    public Call<String> addTokenInRawString(@NonNull final String token) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.pushNativeTokenAdd(token, getIdProgressListener());
            }
        };
    }

    public Call<String> removeTokensInRawString(@NonNull final List<String> tokens) {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                // The tokens to remove travel as one JSON string built at run time.
                return kernel.pushNativeTokensRemove(util.toJson(tokens), getIdProgressListener());
            }
        };
    }

    public Call<BaseStatus> removeTokens(@NonNull final List<String> tokens) {
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                final String res = kernel.pushNativeTokensRemove(util.toJson(tokens), getIdProgressListener());
                return util.getStatusFromJson(res, BaseStatus.class);
            }
        };
    }

    public Call<StatusResultTokens> getTokens() {
        return new HyperHiveCall<StatusResultTokens>(kernel, service, state) {
            @Override
            protected StatusResultTokens result() {
                // The only input is the listener id; the JSON reply is parsed into
                // StatusResultTokens.
                final String res = kernel.pushNativeTokens(getIdProgressListener());
                return util.getStatusFromJson(res, StatusResultTokens.class);
            }
        };
    }

    public Call<String> getTokensInRawString() {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.pushNativeTokens(getIdProgressListener());
            }
        };
    }

    public Call<StatusResultTopics> getTopics() {
        return new HyperHiveCall<StatusResultTopics>(kernel, service, state) {
            @Override
            protected StatusResultTopics result() {
                // As with getTokens, only the listener id goes in, and the reply is parsed into
                // StatusResultTopics.
                final String res = kernel.pushNativeTopics(getIdProgressListener());
                return util.getStatusFromJson(res, StatusResultTopics.class);
            }
        };
    }

    public Call<String> getTopicsInRawString() {
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                // Returns the native JSON without parsing, so no status model is built.
                return kernel.pushNativeTopics(getIdProgressListener());
            }
        };
    }
}
