/*
 * Sets the base contract for every FMP type: the object serialises to JSON and hands out a Builder
 * through copy. A Builder makes an object with build or fromJSON, and a Companion starts a Builder
 * from a HyperHive.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive

interface FMPObject {
    fun toJSON(): String
    fun copy(): Builder

    interface Builder {
        /**
         * Overrides cannot restate a default value, but they inherit it, so callers can still
         * leave out gson on subtype Builders.
         */
        fun fromJSON(json: String, gson: Gson = Gson()): FMPObject
        fun build(): FMPObject
    }

    interface Companion {
        fun from(hyperHive: HyperHive): Builder
    } 
}
