/*
 * Exposes version strings for the core and the framework. The builder carries only hyperHive, so
 * build(), fromJSON and copy() all produce equivalent instances.
 */
package com.syrovia.plugin.model.v1

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.contract.FMPUtil

internal class FMPUtilV1 private constructor(builder: Builder): FMPCommonObject(builder.hyperHive), FMPUtil {

    companion object: FMPUtil.Companion {

        override fun from(hyperHive: HyperHive): FMPUtil.Builder {

            return Builder(hyperHive)

        }

    }

    private class Builder(@Transient val hyperHive: HyperHive): FMPUtil.Builder {

        override fun build(): FMPUtil = FMPUtilV1(this)

        override fun fromJSON(json: String, gson: Gson): FMPUtil = FMPCommonObject.fromJSON(json, FMPUtilV1::class.java, hyperHive, gson)

    }

    /**
     * This is evaluated once, in the constructor, so each build() queries stateAPI again. Nothing
     * here catches errors, so an exception from that query surfaces from build().
     */
    override val versionCore: String = hyperHive.stateAPI.getVersionCoreAPI(4)

    /**
     * A fixed constant that does not come from hyperHive.
     */
    override val versionFramework: String = "20.06.01.36_8378d_unversioning_modifications!_2020-27-10_10:27:55"

    override fun copy(): FMPUtil.Builder = Builder(hyperHive)

}
