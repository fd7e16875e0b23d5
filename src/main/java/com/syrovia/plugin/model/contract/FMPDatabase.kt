/*
 * Models a database reached through a path and a key, set up by a Builder or rebuilt from JSON.
 * Its operations open, close, rekey, run raw query strings, resolve a table's name, drop a
 * resource's cache or drop the database. Each one reports its outcome inside FMPResult instead of
 * returning a bare value or throwing.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPDatabase : FMPObject {

    val path: String
    val key: String

    fun open(): FMPResult<Boolean>
    fun close(): FMPResult<Boolean>
    fun rekey(newKey: String): FMPResult<Boolean>
    fun query(query: String): FMPResult<String>
    fun getTableName(table: FMPTable): FMPResult<String>
    fun dropCache(resource: FMPResource): FMPResult<Boolean>
    fun drop(): FMPResult<Boolean>

    interface Builder : FMPObject.Builder {
        fun path(path: String): Builder
        fun key(key: String): Builder

        override fun build(): FMPDatabase

        override fun fromJSON(json: String, gson: Gson): FMPDatabase
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }

    /**
     * Returns a database Builder rather than the base one, so a copy can take a new path or key
     * before build().
     */
    override fun copy(): Builder
}
