/*
 * Declares a contract exposing core and framework version strings; its Builder declares no
 * setters, only build and fromJSON overrides.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive

interface FMPUtil : FMPObject {
    val versionCore: String
    val versionFramework: String

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        override fun build(): FMPUtil
        override fun fromJSON(json: String, gson: Gson): FMPUtil
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
