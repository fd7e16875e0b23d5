/*
 * Represents the resource scheme of one database, or the unscoped scheme when no database is set.
 * download() asks the server for the resources' base status. resources asks for the resource list,
 * parses it into GSONScheme and turns each key of result.raw into an FMPResource carrying that key
 * as its name. Both hold a lock on the database object around their request. Both return failures
 * inside an FMPResult and do not throw Exceptions. Builder and companion follow the same pattern
 * as the resource class: from(hyperHive) gives a builder, build() copies its database, and copy()
 * seeds a new builder.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPFactory
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMP
import com.syrovia.plugin.model.contract.FMPDatabase
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPScheme
import com.syrovia.plugin.models.BaseStatus

internal class FMPSchemeV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive), FMPScheme {

    /**
     * This is null when the builder was never given a database; download() then fails and
     * resources uses the unscoped request.
     */
    override val database = builder.database
    /**
     * Builds every resource returned by getResources(). A getter, not a field, so it stays out of
     * the JSON and works on a scheme read back with fromJSON.
     */
    private val factory: FMP get() = FMPFactory(hyperHive)

    override fun download(): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) Log.d(this.javaClass.simpleName, "download().")

            // With a database, the return inside the lock leaves download() itself, so the failure
            // result below is reached only when database is null.
            database?.let {
                // The lock is the database instance itself, so two schemes sharing one FMPDatabase
                // object run their requests one at a time, while distinct objects with equal
                // values do not.
                synchronized(it) {
                    val call = hyperHive.authAPI.resourcesBaseStatus(it.path, it.key, null).execute()
                    val result = fmpCall(call)
                    // The value slot gets isOk() too, so a finished request yields true or false;
                    // only the first error, if any, is kept as text.
                    return FMPResult(result.raw, result.errors?.firstOrNull()?.toString(), result.isOk(), result.isOk())
                }
            }

            FMPResult(null, "Database is not specified.", false, null)
        } catch (ex: Exception) {
            if (Const.DEBUG) Log.e(this.javaClass.simpleName, "download()", ex)
            FMPResult(null, ex.toString(), false, null)
        }
    }

    /**
     * This is recomputed and makes a request on every read.
     */
    override val resources: FMPResult<List<FMPResource>> get() {
        return try {
            if (Const.DEBUG) Log.d(this.javaClass.simpleName, "getResources().")

            // With a database, the request is scoped to its path and key and made under its lock;
            // without one, the parameterless resources() call runs with no lock.
            val data = database?.let {
                synchronized(it) {
                    val call = hyperHive.authAPI.resources(it.path, it.key, null).execute()
                    fmpCall(call)
                }
            } ?: run {
                val call = hyperHive.authAPI.resources().execute()
                fmpCall(call)
            }

            // The response is parsed as GSONScheme, and only the keys of result.raw are used: raw
            // holding entries "a" and "b" gives two resources named a and b, in the map's order.
            val result = gson.fromJson(data, GSONScheme::class.java)
            val list = mutableListOf<FMPResource>()
            for(entry in result.result.raw) {
                // Each resource gets only its name; its params and flags stay at builder defaults,
                // and its meta is looked up later by that name.
                list.add(factory.resource.name(entry.key).build())
            }

            // The status and first error come from the parsed scheme; raw is the response text.
            FMPResult(data, result.errors?.firstOrNull()?.toString(), result.isOk(), list)
        } catch (ex: Exception) {
            if (Const.DEBUG) Log.e(this.javaClass.simpleName, "resources()", ex)
            FMPResult(null, ex.toString(), false, null)
        }
    }

    /**
     * The database is copied only when set, so a copy of a scheme without one stays unscoped.
     */
    override fun copy(): FMPScheme.Builder {
        val builder = Builder(hyperHive)
        database?.let {
            builder.database(it)
        }
        return builder
    }

    private class GSONScheme : BaseStatus() {
        inner class Result {
            @Expose
            @SerializedName("raw")
            internal var raw = mapOf<String, Resource>()
        }

        inner class Resource {
            @Expose
            @SerializedName("id")
            var id: Int? = null
            @Expose
            @SerializedName("name")
            var name: String? = null
            @Expose
            @SerializedName("type")
            var type: String? = null
            @Expose
            @SerializedName("input")
            var input: Input? = null
            @Expose
            @SerializedName("output")
            var output: List<Output>? = null
            @Expose
            @SerializedName("lifetime")
            var lifetime: String? = null
        }

        inner class Input {
            @Expose
            @SerializedName("tabular")
            var tabular: List<InputType>? = null
            @Expose
            @SerializedName("scalar")
            var scalar: List<InputType>? = null
        }

        inner class InputType {
            @Expose
            @SerializedName("name")
            var name: String? = null
            @Expose
            @SerializedName("columns")
            var columns: List<Column>? = null
        }

        inner class Output {
            @Expose
            @SerializedName("id")
            var id: Int? = null
            @Expose
            @SerializedName("name")
            var name: String? = null
            @Expose
            @SerializedName("columns")
            var columns: List<Column>? = null
        }

        inner class Column {
            @Expose
            @SerializedName("id")
            var id: Int? = null
            @Expose
            @SerializedName("name")
            var name: String? = null
            @Expose
            @SerializedName("type")
            var type: String? = null
            @Expose
            @SerializedName("source")
            var source: Source? = null
        }

        class Source {
            @Expose
            @SerializedName("name")
            var name: String? = null
            @Expose
            @SerializedName("type")
            var type: String? = null
        }

        @Expose
        @SerializedName("result")
        var result = Result()
    }

    /**
     * The database defaults to null until database() is called, which decides between the scoped
     * and the unscoped requests.
     */
    private class Builder(@Transient val hyperHive: HyperHive): FMPScheme.Builder {

        var database: FMPDatabase? = null

        override fun database(database: FMPDatabase): FMPScheme.Builder {
            this.database = database
            return this
        }

        override fun build(): FMPScheme {
            return FMPSchemeV1(this)
        }

        /**
         * As for resources, the builder's own database plays no part; the shared fromJSON restores
         * the object with this hyperHive.
         */
        override fun fromJSON(json: String, gson: Gson): FMPScheme {
            return FMPCommonObject.fromJSON(json, FMPSchemeV1::class.java, hyperHive, gson)
        }

    }

    companion object : FMPScheme.Companion {
        override fun from(hyperHive: HyperHive): FMPScheme.Builder {
            return Builder(hyperHive)
        }
    }
}
