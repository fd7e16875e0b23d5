/*
 * Wraps one push token and turns calls on the HyperHive push API into FMPResult values. A private
 * Builder collects the token, and build() passes that builder to the private constructor, which
 * reads the token once. The companion's from() is the outside entry point, and copy() starts a new
 * builder with the same token. Each operation runs its request with execute(), passes the response
 * through fmpCall(), and maps the outcome into an FMPResult. Any exception becomes a failed result
 * whose error is the exception text and whose raw and result are null.
 */
package com.syrovia.plugin.model.v1

import android.util.Log

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPPush

/**
 * In this file, only Builder.build() calls the constructor.
 */
internal class FMPPushV1 private constructor(builder: Builder) :
    FMPCommonObject(builder.hyperHive),
    FMPPush {

    companion object : FMPPush.Companion {

        /** Debugging TAG. */
        private val TAG = FMPPushV1::class.java.simpleName

        /**
         * The returned builder starts with an empty token, so call setToken before build() when
         * the instance is used for addToken or removeToken.
         */
        override fun from(hyperHive: HyperHive): FMPPush.Builder {
            return Builder(hyperHive)
        }
    }

    /**
     * Fixed at construction, so a later setToken on the same builder does not change this
     * instance.
     */
    private val token: String = builder.token

    override fun getToken(): String = token

    override fun addToken(): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) Log.d(TAG, "addToken() : $token.")
            val status = hyperHive.pushAPI.addToken(token).execute()
            val result = status.fmpCall()
            // Both success and result take isOk(), so result is true exactly when success is;
            // error keeps only the first reported error as text, or null when there are none.
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.isOk()
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.e(TAG, "addToken()", exception)
            // Catching here means callers never see the exception thrown; they must check success
            // or error instead.
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun removeToken(): FMPResult<Boolean> {

        return try {
            if (Const.DEBUG) Log.d(TAG, "removeToken() : $token.")
            // removeTokens takes a list, so the single token is wrapped in a one-element list.
            val status = hyperHive.pushAPI.removeTokens(listOf(token)).execute()
            val result = status.fmpCall()
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.isOk()
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.e(TAG, "removeToken()", exception)
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun subscribe(topics: List<String>): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) Log.d(TAG, "subscribe() : $topics.")
            val status = hyperHive.pushAPI.subscribe(topics).execute()
            val result = status.fmpCall()
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.isOk()
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.e(TAG, "subscribe()", exception)
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun unsubscribe(topics: List<String>): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) Log.d(TAG, "unsubscribe() : $topics.")
            val status = hyperHive.pushAPI.unsubscribe(topics).execute()
            val result = status.fmpCall()
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.isOk()
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.d(TAG, "unsubscribe() : $exception.")
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun topics(): FMPResult<List<String>> {
        return try {
            if (Const.DEBUG) Log.d(TAG, "topics().")
            val status = hyperHive.pushAPI.topics.execute()
            val result = status.fmpCall()
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.result.raw.map { it.name }
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.e(TAG, "topics()", exception)
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun tokens(): FMPResult<List<String>> {
        return try {
            if (Const.DEBUG) Log.d(TAG, "tokens().")
            val status = hyperHive.pushAPI.tokens.execute()
            val result = status.fmpCall()
            FMPResult(
                raw = result.raw,
                error = result.errors?.firstOrNull()?.toString(),
                success = result.isOk(),
                result = result.result.raw.map { it.token }
            )
        } catch (exception: Exception) {
            if (Const.DEBUG) Log.e(TAG, "tokens()", exception)
            FMPResult(raw = null, error = exception.toString(), success = false, result = null)
        }
    }

    override fun copy(): FMPPush.Builder {
        // Carries over both the HyperHive and the token, so build() on it yields an equivalent
        // instance.
        return Builder(hyperHive).setToken(token = token)
    }

    private class Builder(
        @Transient val hyperHive: HyperHive
    ) : FMPPush.Builder {

        var token: String = ""

        override fun setToken(token: String): FMPPush.Builder {
            this.token = token
            return this
        }

        override fun build(): FMPPush {
            return FMPPushV1(builder = this)
        }

        override fun fromJSON(json: String, gson: Gson): FMPPush {
            // The builder's token is not used here; the object comes from the JSON plus this
            // builder's hyperHive.
            return FMPCommonObject.fromJSON(json, FMPPushV1::class.java, hyperHive, gson)
        }
    }
}
