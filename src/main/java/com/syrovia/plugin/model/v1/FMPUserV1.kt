/*
 * Holds a login and password and runs authentication calls against hyperHive's auth API. Each call
 * returns an FMPResult instead of throwing. auth() signs in with the stored credentials, and
 * auth(newPassword) signs in while changing the password. revoke() ends the session.
 * Authentication state lives in the shared authAPI rather than in this object, so every user built
 * on the same hyperHive sees the same isAuthenticated value.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPUser

internal class FMPUserV1 private constructor(builder: Builder): FMPCommonObject(builder.hyperHive), FMPUser {

    companion object: FMPUser.Companion {

        override fun from(hyperHive: HyperHive): FMPUser.Builder {

            return Builder(hyperHive)

        }

    }

    private class Builder(@Transient val hyperHive: HyperHive): FMPUser.Builder {

        var login: String = ""

        var password: String = ""

        override fun login(login: String): FMPUser.Builder {

            this.login = login

            return this

        }

        override fun password(password: String): FMPUser.Builder {

            this.password = password

            return this

        }

        override fun build(): FMPUser = FMPUserV1(this)

        override fun fromJSON(json: String, gson: Gson): FMPUser = FMPCommonObject.fromJSON(json, FMPUserV1::class.java, hyperHive, gson)

    }

    override val login: String = builder.login

    /**
     * The setter is private so the value changes only after a successful password change in
     * auth(newPassword).
     */
    override var password: String = builder.password
        private set

    /**
     * This reads the shared auth API's state each time and does not depend on which user last
     * called auth().
     */
    override val isAuthenticated: Boolean
        get() = hyperHive.authAPI.isAuthorized

    override fun auth(): FMPResult<Boolean> =
        try {

            if (Const.DEBUG) Log.d(javaClass.simpleName, "auth().")

            hyperHive.authAPI.auth(login, password, false).execute().fmpCall().let { FMPResult(raw = it.raw, error = if (it.errors.isNullOrEmpty()) null else it.errors?.first()?.toString(), success = it.isOk, result = it.isOk) }

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "auth()", e)

            FMPResult(raw = null, error = e.toString(), success = false, result = null)

        }

    override fun auth(newPassword: String): FMPResult<Boolean> =
        try {

            if (Const.DEBUG) Log.d(javaClass.simpleName, "auth() : ***.")

            // newPassword is passed twice, as both the new password and its confirmation. The
            // stored password is replaced only when the response is ok, so later auth() and copy()
            // calls use the new one. After a failed change they keep the old one.
            hyperHive.authAPI.authWithChangePassword(login, password, newPassword, newPassword, false).execute().fmpCall().apply { if (this.isOk) password = newPassword }.let { FMPResult(raw = it.raw, error = if (it.errors.isNullOrEmpty()) null else it.errors?.first()?.toString(), success = it.isOk, result = it.isOk) }

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "auth()", e)

            FMPResult(raw = null, error = e.toString(), success = false, result = null)

        }

    override fun revoke(): FMPResult<Boolean> =
        try {

            if (Const.DEBUG) Log.d(javaClass.simpleName, "revoke().")

            // The response is not inspected, so revoking counts as a success whenever execute()
            // does not throw.
            hyperHive.authAPI.unAuth().execute()

            FMPResult("Revoked user auth.", null, true, true)

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "revoke()", e)

            FMPResult(raw = null, error = e.toString(), success = false, result = null)

        }

    /**
     * The copy carries the current password, including one changed by auth(newPassword).
     */
    override fun copy(): FMPUser.Builder = Builder(hyperHive).login(login).password(password)

}
