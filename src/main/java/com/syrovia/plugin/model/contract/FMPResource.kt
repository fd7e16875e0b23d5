/*
 * Declares a named resource: its flags, a parameter string, transactions wrapped in FMPResult, and
 * a Meta structure for its inputs and outputs. Values are set through the nested Builder, whose
 * setters return the Builder for chaining and whose build or fromJSON yield an FMPResource. copy
 * returns a Builder, and the Companion's from turns a HyperHive client into a Builder.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPResource : FMPObject {
    val name: String
    val isDelta: Boolean
    val isLocalCached: Boolean
    val params: String
    val isFiltered: Boolean
    /**
     * Typed as FMPResult, so callers unwrap it rather than reading a list directly.
     */
    val transactions: FMPResult<List<FMPTransaction>>
    val meta: FMPResource.Meta

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        fun name(name: String): Builder
        fun params(params: String): Builder
        fun isLocalCached(isLocalCached: Boolean): Builder
        fun isDelta(isDelta: Boolean): Builder
        fun isFiltered(isFiltered: Boolean): Builder

        override fun build(): FMPResource
        override fun fromJSON(json: String, gson: Gson): FMPResource
    }

    /**
     * Every parameter has a default, so Meta() gives a zero id, empty strings and empty lists;
     * input and Column.source are nullable despite their defaults, so readers must still check for
     * null.
     */
    data class Meta(
        val id: Int = 0,
        val name: String = "",
        val type: String = "",
        val input: Input? = Input(),
        val output: List<Output> = listOf(),
        val lifetime: String = ""
    ) {
        data class Input(
            val tabular: List<InputType> = listOf(),
            val scalar: List<InputType> = listOf()
        )

        data class InputType(
            val name: String = "",
            val columns: List<Column> = listOf()
        )

        data class Output(
            val id: Int = 0,
            val name: String = "",
            val columns: List<Column> = listOf()
        )

        data class Column(
            val id: Int = 0,
            val name: String = "",
            val type: String = "",
            val source: Source? = Source()
        )

        data class Source(
            val name: String = "",
            val type: String = ""
        )
    }

    /**
     * Companion object for FMPResource.
     *
     * Provides a `from` method to create `Builder` instances from a `HyperHive` client.
     */
    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
