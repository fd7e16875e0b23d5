/*
 * Declares a transaction identified by a string id and optionally linked to an FMPResource; delete
 * reports its outcome as an FMPResult. Builders come from copy or Companion.from.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPTransaction : FMPObject {
    val id: String
    val resource: FMPResource?

    fun delete(): FMPResult<Boolean>

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        fun id(id: String): Builder
        fun resource(resource: FMPResource): Builder

        override fun build(): FMPTransaction
        override fun fromJSON(json: String, gson: Gson): FMPTransaction
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
