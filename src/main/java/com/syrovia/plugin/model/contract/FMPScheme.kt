/*
 * Declares a scheme tied to an optional FMPDatabase, whose download action and resource list both
 * come wrapped in FMPResult. Builders come from copy or the Companion's from.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPScheme : FMPObject {
    val database: FMPDatabase?

    fun download(): FMPResult<Boolean>

    val resources: FMPResult<List<FMPResource>>

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        fun database(database: FMPDatabase): Builder

        override fun build(): FMPScheme
        override fun fromJSON(json: String, gson: Gson): FMPScheme
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
