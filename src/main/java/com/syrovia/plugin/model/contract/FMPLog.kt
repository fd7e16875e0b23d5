/*
 * Models a leveled logger that can be switched on or off and may be tied to a database. Messages
 * go in through debug, warning and error. sync, get over a from-to range and getSchedule report
 * through FMPResult.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPLog: FMPObject {
    enum class Level(internal val id: Int) {
        DEBUG(2),
        WARNING(1),
        ERROR(0);

        /**
         * True when this level's id is at most the given one's. For example, ERROR.compare(DEBUG)
         * is 0 <= 2, so true, and DEBUG.compare(WARNING) is 2 <= 1, so false.
         */
        internal fun compare(level: Level): Boolean {
            return id <= level.id
        }
    }

    val level: Level
    val isEnabled: Boolean
    val database: FMPDatabase?
    data class Schedule(val schedule: String, val isTrimmed: Boolean)

    fun debug(message: String)
    fun warning(message: String)
    fun error(message: String)
    fun sync(): FMPResult<Boolean>
    fun get(from: Long, to: Long): FMPResult<List<String>>
    fun getSchedule(): FMPResult<Schedule>

    interface Builder : FMPObject.Builder {
        fun level(level: Level): Builder
        fun isEnabled(state: Boolean): Builder
        fun database(database: FMPDatabase): Builder

        override fun build(): FMPLog

        override fun fromJSON(json: String, gson: Gson): FMPLog
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }

    override fun copy(): Builder
}
