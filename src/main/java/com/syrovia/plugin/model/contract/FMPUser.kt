/*
 * Declares a user with a login, a password and an authentication flag, plus two auth overloads and
 * revoke, each returning an FMPResult of Boolean.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPUser : FMPObject {
    val login: String
    val password: String
    /**
     * The Builder declares no setter for this flag, only login and password.
     */
    val isAuthenticated: Boolean

    fun auth(): FMPResult<Boolean>
    fun auth(newPassword: String): FMPResult<Boolean>

    fun revoke(): FMPResult<Boolean>

    override fun copy(): Builder

    interface Builder : FMPObject.Builder {
        fun login(login: String): Builder
        fun password(password: String): Builder

        override fun build(): FMPUser
        override fun fromJSON(json: String, gson: Gson): FMPUser
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }
}
