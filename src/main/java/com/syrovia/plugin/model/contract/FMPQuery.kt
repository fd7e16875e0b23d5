/*
 * Models a query that a Builder assembles step by step. It names a database, selected columns,
 * source and joined tables with their conditions, ordering, grouping and a limit, and it may be
 * made resumable with a resume path. The built object exposes the resulting query string and runs
 * it through get, which returns rows as column-to-value maps. download instead hands the results
 * to the given transactions. Every outcome comes back through FMPResult.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPQuery: FMPObject {
    val isResumable: Boolean
    val pathForResume: String
    val database: FMPDatabase?
    val query: String

    enum class Sort { ASC, DESC }
    enum class Join { INNER, LEFT }

    fun download(vararg transactions: FMPTransaction): FMPResult<Boolean>
    fun get(): FMPResult<List<Map<String, String>>>

    interface Builder : FMPObject.Builder {
        fun database(database: FMPDatabase): Builder
        fun select(vararg columns: String): Builder
        fun from(table: FMPTable): Builder
        fun where(where: String): Builder
        // When no kind is given, the join is INNER.
        fun join(table: FMPTable, join: Join = Join.INNER): Builder
        fun on(on: String): Builder
        // A map from column to direction, so several sort keys can be set in one call.
        fun order(columns: Map<String, Sort>): Builder
        fun using(column: String): Builder
        fun group(by: String): Builder
        fun limit(limit: Int, offset: Int): Builder
        fun isResumable(isResumable: Boolean): Builder
        fun pathForResume(path: String): Builder

        override fun build(): FMPQuery

        override fun fromJSON(json: String, gson: Gson): FMPQuery
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }

    override fun copy(): Builder
}
