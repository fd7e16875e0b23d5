/*
 * Models push messaging around one token that is set on the Builder. Calls list known tokens and
 * topics, register or remove the token, and subscribe or unsubscribe topic lists, each reported
 * through FMPResult.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPPush: FMPObject {
    /**
     * Unlike the other calls, this returns the token directly with no FMPResult wrapper.
     */
    fun getToken(): String
    fun tokens(): FMPResult<List<String>>
    fun topics(): FMPResult<List<String>>
    fun addToken(): FMPResult<Boolean>
    fun removeToken(): FMPResult<Boolean>
    fun subscribe(topics: List<String>): FMPResult<Boolean>
    fun unsubscribe(topics: List<String>): FMPResult<Boolean>

    interface Builder : FMPObject.Builder {
        fun setToken(token: String): Builder

        override fun build(): FMPPush

        override fun fromJSON(json: String, gson: Gson): FMPPush
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }

    override fun copy(): Builder
}
