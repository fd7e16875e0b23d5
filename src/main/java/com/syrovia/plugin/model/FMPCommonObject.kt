package com.syrovia.plugin.model

import android.util.Log
import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.contract.FMPObject
import com.syrovia.plugin.models.BaseStatus
import com.syrovia.plugin.models.push.StatusResultTokens
import com.syrovia.plugin.models.push.StatusResultTopics
import java.text.SimpleDateFormat
import java.util.Date

open class FMPCommonObject(
        @Transient
        internal var hyperHive: HyperHive
) : FMPObject {

    @Transient
    lateinit internal var gson:Gson

    init {
        gson = Gson()
    }

    override fun copy(): FMPObject.Builder {
        TODO("Not possible to call copy() on common object.")
    }

    /**
     * Just debug log, nothing more to share.
     */
    internal inline fun <T : Any> log(tag: T, message: String, exception: Throwable? = null) {
        // When DEBUG is off this returns before touching Log, but the caller has already built the
        // message string.
        if (!Const.DEBUG) return

        // Logs at error level only when an exception is passed, otherwise at debug level. The tag
        // is the simple class name of the tag object.
        exception?.let {
            Log.e(tag.javaClass.simpleName, message, it)
        } ?: run {
            Log.d(tag.javaClass.simpleName, message)
        }
    }

    /**
     * Logs the call result with a timestamp and returns it unchanged.
     */
    internal fun fmpCall(result: String) : String {
        log(this, "${SimpleDateFormat.getDateTimeInstance().format(Date(System.currentTimeMillis()))} : fmpCall() : $result.")
        return result
    }

    /**
     * Logs the status result and returns it unchanged.
     */
    internal fun fmpCall(result: BaseStatus) : BaseStatus {
        fmpCall(result.toString())
        return result
    }

    /**
     * Logs the tokens result and returns it unchanged.
     */
    internal fun fmpCall(result: StatusResultTokens) : StatusResultTokens {
        fmpCall(result.toString())
        return result
    }

    /**
     * Logs the topics result and returns it unchanged.
     */
    internal fun fmpCall(result: StatusResultTopics) : StatusResultTopics {
        fmpCall(result.toString())
        return result
    }

    /**
     * Logs a status result and returns it unchanged, typed as it came: status.fmpCall().
     */
    @JvmName("fmpCallOn")
    internal fun <S : BaseStatus> S.fmpCall() : S {
        fmpCall(toString())
        return this
    }

    override fun toJSON(): String = gson.toJson(this)

    companion object {
        // This class has no no-arg constructor, so Gson creates it without running init. Both
        // transient fields stay unset until the assignments below.
        internal fun <T : FMPCommonObject> fromJSON(json:String, cls:Class<T>, hyperHive: HyperHive, gson:Gson): T {
            val obj = gson.fromJson(json, cls)
            obj.also {
                it.hyperHive = hyperHive
                // Without this, gson stays uninitialized and toJSON() throws.
                it.gson = gson
            }
            return obj
        }
    }
}
