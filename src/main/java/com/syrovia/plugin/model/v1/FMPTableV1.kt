/*
 * Creates immutable table descriptors that pair an optional resource with a name. A fluent builder
 * from the companion's from() collects the values, and build() hands the builder to the private
 * constructor, which copies them into read-only properties. Instances can also come from JSON
 * through FMPCommonObject.fromJSON, and copy() goes the other way by seeding a fresh builder.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPTable

internal class FMPTableV1 private constructor(builder: Builder): FMPCommonObject(builder.hyperHive), FMPTable {

    companion object: FMPTable.Companion {

        override fun from(hyperHive: HyperHive): FMPTable.Builder {

            return Builder(hyperHive)

        }

    }

    private class Builder(@Transient val hyperHive: HyperHive): FMPTable.Builder {

        var resource: FMPResource? = null

        /**
         * An unset name stays empty, so toString() may end with an underscore.
         */
        var name: String = ""

        override fun resource(resource: FMPResource): FMPTable.Builder {

            this.resource = resource

            return this

        }

        override fun name(name: String): FMPTable.Builder {

            this.name = name

            return this

        }

        override fun build(): FMPTable = FMPTableV1(this)

        override fun fromJSON(json: String, gson: Gson): FMPTable = FMPCommonObject.fromJSON(json, FMPTableV1::class.java, hyperHive, gson)

    }

    override val resource: FMPResource? = builder.resource

    override val name: String = builder.name

    override fun toString(): String =
        try {

            if (Const.DEBUG) Log.d(javaClass.simpleName, "toString().")

            // With a resource named "R" and name "T" this yields "R_T". With no resource it yields
            // just "T".
            StringBuilder().apply { if (resource != null) this.append("${resource?.name}_"); this.append("${name}") }.toString()

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "toString()", e)

            ""

        }

    /**
     * resource() only accepts a non-null value, so it is called only when this table has one.
     */
    override fun copy(): FMPTable.Builder = Builder(hyperHive).apply { if (this@FMPTableV1.resource != null) resource(this@FMPTableV1.resource!!); name(this@FMPTableV1.name) }

}
