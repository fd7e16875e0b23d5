/*
 * Declares a table holding a name and an optional FMPResource, with a chaining Builder reached
 * through copy or the Companion's from with a HyperHive client.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive

interface FMPTable : FMPObject {
    val name: String
    val resource: FMPResource?

    override fun toString(): String

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        fun name(name: String): Builder
        fun resource(resource: FMPResource): Builder

        override fun build(): FMPTable
        override fun fromJSON(json: String, gson: Gson): FMPTable
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
