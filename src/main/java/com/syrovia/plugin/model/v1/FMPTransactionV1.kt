/*
 * Creates transaction handles that pair an optional resource with an id and can delete that
 * transaction remotely. Builders from the companion's from() or fromJSON produce the immutable
 * instance, and copy() seeds a new builder from it. delete() sends the resource name and id
 * through hyperHive's transaction API and wraps the response in an FMPResult. It never throws:
 * failures come back as unsuccessful results.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPTransaction

internal class FMPTransactionV1 private constructor(builder: Builder): FMPCommonObject(builder.hyperHive), FMPTransaction {

    companion object: FMPTransaction.Companion {

        override fun from(hyperHive: HyperHive): FMPTransaction.Builder {

            return Builder(hyperHive)

        }

    }

    private class Builder(@Transient val hyperHive: HyperHive): FMPTransaction.Builder {

        var resource: FMPResource? = null

        var id: String = ""

        override fun resource(resource: FMPResource): FMPTransaction.Builder {

            this.resource = resource

            return this

        }

        override fun id(id: String): FMPTransaction.Builder {

            this.id = id

            return this

        }

        override fun build(): FMPTransaction = FMPTransactionV1(this)

        override fun fromJSON(json: String, gson: Gson): FMPTransaction = FMPCommonObject.fromJSON(json, FMPTransactionV1::class.java, hyperHive, gson)

    }

    override val resource: FMPResource? = builder.resource

    override val id: String = builder.id

    override fun delete(): FMPResult<Boolean> =
        try {

            if (Const.DEBUG) Log.d(javaClass.simpleName, "delete().")

            // A transaction built without a resource makes resource!! throw, and the catch below
            // turns that into a failed result. error holds the first reported error's string, or
            // null when the error list is null or empty. success and result both mirror isOk.
            hyperHive.idTransactionApi.deleteTransaction(resource!!.name, id).execute().fmpCall().let { FMPResult(raw = it.raw, error = if (it.errors.isNullOrEmpty()) null else it.errors?.first()?.toString(), success = it.isOk, result = it.isOk) }

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "delete()", e)

            // Any exception, whether from the network, the call or a missing resource, yields a
            // result with no raw body and no result value.
            FMPResult(raw = null, error = e.toString(), success = false, result = null)

        }

    override fun copy(): FMPTransaction.Builder = Builder(hyperHive).apply { if (this@FMPTransactionV1.resource != null) resource(this@FMPTransactionV1.resource!!); id(this@FMPTransactionV1.id) }

}
