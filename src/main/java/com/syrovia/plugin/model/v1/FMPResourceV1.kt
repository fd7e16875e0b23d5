/*
 * Represents one named server resource, created through a fluent Builder that callers get from the
 * companion's from(hyperHive) or from copy(). Builder setters store values, build() hands the
 * builder to the private constructor, and the constructor copies them into read-only properties.
 * copy() goes the other way and seeds a new builder from a built object. meta is worked out again
 * on every read: it builds a scheme through FMPFactory, reads its resource list, parses the raw
 * text as a StatusRawDataMap of Meta and picks the entry whose key equals name.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPFactory
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPTransaction
import com.syrovia.plugin.models.StatusRawDataMap

class FMPResourceV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive),
    FMPResource {

    override val name = builder.name
    override val isDelta = builder.isDelta
    override val params = builder.params
    override val isLocalCached = builder.isLocalCached
    override val isFiltered = builder.isFiltered

    /**
     * This has no backing field, so each read repeats the scheme request and the parse; keep the
     * result in a local when it is needed more than once.
     */
    override val meta: FMPResource.Meta
        get() = meta()

    private fun meta(): FMPResource.Meta {
        return try {
            if (Const.DEBUG) Log.d(this.javaClass.simpleName, "meta().")

            // The scheme entry under this resource's name. A null result or no match gives an empty
            // Meta.
            FMPFactory(hyperHive).scheme.build().resources.raw
                ?.let { gson.fromJson<StatusRawDataMap<FMPResource.Meta>>(it, object : TypeToken<StatusRawDataMap<FMPResource.Meta>>() {}.type) }
                ?.result?.raw?.get(name) ?: FMPResource.Meta()
        } catch (ex: Exception) {
            // The request failure and the parse failure land here alike, so callers get an empty
            // Meta and cannot tell a failure from a missing entry.
            if (Const.DEBUG) Log.e(this.javaClass.simpleName, "meta()", ex)
            FMPResource.Meta()
        }
    }

    override val transactions: FMPResult<List<FMPTransaction>> get() {
        return try {
            if (Const.DEBUG) Log.d(this.javaClass.simpleName, "getTransactions().")
            val call = hyperHive.idTransactionApi.getAllTransaction(name).execute()

            fmpCall(call)

            // Parsing of the transaction list is not available yet
            TODO()
        } catch (ex: Exception) {
            // A failure becomes a failed FMPResult with the exception text as its error and null
            // raw data and value.
            if (Const.DEBUG) Log.e(this.javaClass.simpleName, "getTransactions()", ex)
            FMPResult(null, ex.toString(), false, null)
        }
    }

    /**
     * The result is an unbuilt builder holding this resource's values, so a caller can change one
     * field and build a new resource; this object itself is not changed.
     */
    override fun copy(): FMPResource.Builder {
        return Builder(hyperHive)
            .isDelta(isDelta)
            .isFiltered(isFiltered)
            .isLocalCached(isLocalCached)
            .name(name)
            .params(params)
    }

    /**
     * Defaults are an empty name and params and all three flags false, so build() with no setters
     * gives a resource named by the empty string.
     */
    private class Builder(@Transient val hyperHive: HyperHive) : FMPResource.Builder {

        var name: String = ""
        var params: String = ""
        var isLocalCached: Boolean = false
        var isDelta: Boolean = false
        var isFiltered: Boolean = false

        override fun name(name: String): FMPResource.Builder {
            this.name = name
            return this
        }

        override fun params(params: String): FMPResource.Builder {
            this.params = params
            return this
        }

        override fun isLocalCached(isLocalCached: Boolean): FMPResource.Builder {
            this.isLocalCached = isLocalCached
            return this
        }

        override fun isDelta(isDelta: Boolean): FMPResource.Builder {
            this.isDelta = isDelta
            return this
        }

        override fun isFiltered(isFiltered: Boolean): FMPResource.Builder {
            this.isFiltered = isFiltered
            return this
        }

        override fun build(): FMPResource {
            return FMPResourceV1(this)
        }

        /**
         * This uses the shared FMPCommonObject.fromJSON, not this builder's fields, so values set
         * on the builder play no part; hyperHive is passed so the restored object can still make
         * requests.
         */
        override fun fromJSON(json: String, gson: Gson): FMPResource {
            return FMPCommonObject.fromJSON(json, FMPResourceV1::class.java, hyperHive, gson)
        }

    }

    /**
     * Apart from copy(), this is the way to get a Builder, since both the Builder class and the
     * constructor are private.
     */
    companion object : FMPResource.Companion {
        override fun from(hyperHive: HyperHive): FMPResource.Builder {
            return Builder(hyperHive)
        }
    }
}
