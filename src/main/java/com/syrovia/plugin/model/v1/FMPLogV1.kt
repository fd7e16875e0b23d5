/*
 * Routes messages to the hyperHive logging API when a database is configured, gated by the enabled
 * flag and the configured level. Instances come only from the private Builder reached through the
 * companion's from(); the init block prepares the API once per instance. Each log method echoes to
 * Android Log under Const.DEBUG and swallows any Exception. sync() uploads stored logs and wraps
 * the outcome in an FMPResult, and copy() rebuilds a Builder with the same settings.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPDatabase
import com.syrovia.plugin.model.contract.FMPLog

internal class FMPLogV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive),
    FMPLog {
    override val database = builder.database
    override val level = builder.level
    override val isEnabled = builder.isEnabled

    init {
        if (database != null) {
            // The database path is initialized before enabling and setting the level; without a
            // database none of this runs, and every remote call below rechecks database for null.
            hyperHive.loggingAPI.initLogging(database.path).execute()
            // The API is enabled regardless of isEnabled, which is enforced on this side in each
            // log method instead.
            hyperHive.loggingAPI.setLogEnabled(true)
            // Level codes passed to LoggingAPI.setLogLevel
            val logLevel = when (level) {
                // The when has no else branch, so it must cover every level; for example ERROR is
                // sent as 6.
                FMPLog.Level.DEBUG -> 4
                FMPLog.Level.WARNING -> 5
                FMPLog.Level.ERROR -> 6
            }
            hyperHive.loggingAPI.setLogLevel(logLevel)
        }
    }

    override fun debug(message: String) {
        try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "debug() : $message.")
            }
            // A message reaches the API only if all three checks pass; debug messages are written
            // as trace entries.
            if (isEnabled && database != null && FMPLog.Level.DEBUG.compare(level)) {
                hyperHive.loggingAPI.logTrace(message)
            }
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "debug()", e)
            }
        }
    }

    override fun warning(message: String) {
        try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "warning() : $message.")
            }
            if (isEnabled && database != null && FMPLog.Level.WARNING.compare(level)) {
                hyperHive.loggingAPI.logWarning(message)
            }
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "warning()", e)
            }
        }
    }

    override fun error(message: String) {
        try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "error() : $message.")
            }
            if (isEnabled && database != null && FMPLog.Level.ERROR.compare(level)) {
                // Error messages are written as fatal entries.
                hyperHive.loggingAPI.logFatal(message)
            }
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "error()", e)
            }
        }
    }

    override fun sync(): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "sync().")
            }
            if (database != null) {
                hyperHive.loggingAPI.sendLogs().execute()
                    .fmpCall()
                    .let { FMPResult(it.raw, it.errors?.firstOrNull()?.toString(), it.isOk(), it.isOk()) }
            } else {
                // Without a database, a failed result is returned and the API is not called.
                FMPResult(null, "Database must be specified.", false, null)
            }
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "sync()", e)
            }
            FMPResult(null, e.toString(), false, null)
        }
    }

    override fun get(from: Long, to: Long): FMPResult<List<String>> {
        return try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "get() : $from : $to.")
            }
            TODO("Not implemented on Android yet.")
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "get()", e)
            }
            FMPResult(null, e.toString(), false, null)
        }
    }

    override fun getSchedule(): FMPResult<FMPLog.Schedule> {
        return try {
            if (Const.DEBUG) {
                Log.d(javaClass.simpleName, "getSchedule().")
            }
            TODO("Not implemented yet.")
        } catch (e: Exception) {
            if (Const.DEBUG) {
                Log.e(javaClass.simpleName, "getSchedule()", e)
            }
            FMPResult(null, e.toString(), false, null)
        }
    }

    override fun copy(): FMPLog.Builder {
        return Builder(hyperHive).apply {
            // The database is passed on only when present, because the builder's setter takes a
            // non-null value.
            this@FMPLogV1.database?.let { database(it) }
            isEnabled(this@FMPLogV1.isEnabled)
            level(this@FMPLogV1.level)
        }
    }

    private class Builder(
        @Transient val hyperHive: HyperHive
    ) : FMPLog.Builder {
        /**
         * With these defaults, a builder built without any setter calls yields a disabled logger
         * at ERROR level that never initializes the API.
         */
        var level: FMPLog.Level = FMPLog.Level.ERROR
        var database: FMPDatabase? = null
        var isEnabled: Boolean = false

        override fun level(level: FMPLog.Level): FMPLog.Builder {
            this.level = level
            return this
        }

        override fun isEnabled(state: Boolean): FMPLog.Builder {
            isEnabled = state
            return this
        }

        override fun database(database: FMPDatabase): FMPLog.Builder {
            this.database = database
            return this
        }

        override fun build(): FMPLog = FMPLogV1(this)
        /**
         * Deserialization is delegated to FMPCommonObject with this builder's hyperHive.
         */
        override fun fromJSON(json: String, gson: Gson): FMPLog = FMPCommonObject.fromJSON(json, FMPLogV1::class.java, hyperHive, gson)
    }

    companion object : FMPLog.Companion {
        /**
         * Entry point for creating a logger: configure the returned builder, then call build().
         */
        override fun from(hyperHive: HyperHive): FMPLog.Builder = Builder(hyperHive)
    }
}
