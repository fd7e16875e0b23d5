/*
 * Gives the FMP contract one builder for each API area, such as database, file, push or util, and
 * every builder is made from the single HyperHive passed to the constructor. Each property read
 * calls a matching private function. That function compares hyperHive.apiVersion with
 * VersionAPI.V_1.version and then calls the V1 type's from(hyperHive). The factory holds no other
 * state, so callers may read the properties in any order.
 */
package com.syrovia.plugin.model

import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.api.VersionAPI
import com.syrovia.plugin.model.contract.FMP
import com.syrovia.plugin.model.contract.FMPDatabase
import com.syrovia.plugin.model.contract.FMPFile
import com.syrovia.plugin.model.contract.FMPLog
import com.syrovia.plugin.model.contract.FMPPush
import com.syrovia.plugin.model.contract.FMPQuery
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPScheme
import com.syrovia.plugin.model.contract.FMPTable
import com.syrovia.plugin.model.contract.FMPTransaction
import com.syrovia.plugin.model.contract.FMPUser
import com.syrovia.plugin.model.contract.FMPUtil
import com.syrovia.plugin.model.v1.FMPDatabaseV1
import com.syrovia.plugin.model.v1.FMPFileV1
import com.syrovia.plugin.model.v1.FMPLogV1
import com.syrovia.plugin.model.v1.FMPPushV1
import com.syrovia.plugin.model.v1.FMPQueryV1
import com.syrovia.plugin.model.v1.FMPResourceV1
import com.syrovia.plugin.model.v1.FMPSchemeV1
import com.syrovia.plugin.model.v1.FMPTableV1
import com.syrovia.plugin.model.v1.FMPTransactionV1
import com.syrovia.plugin.model.v1.FMPUserV1
import com.syrovia.plugin.model.v1.FMPUtilV1

/**
 * At WARNING level, code that uses the factory still compiles, and only a deprecation warning
 * appears at each use.
 */
@Deprecated(
    level = DeprecationLevel.WARNING,
    message = "Not released yet! " +
              "Wait for release, current impl is not tested thus unstable."
)
/**
 * Every builder receives the same hyperHive reference, and apiVersion is read from it each time a
 * property is accessed.
 */
class FMPFactory(
        val hyperHive: HyperHive
) : FMP
{

    // Simple proxy object that return correct builders
    // according to version of API talking to.
    override val database get() = database()
    // These are getters, not stored values. Each read of file, log and the others calls its
    // function again, so reading a property twice calls from(hyperHive) twice, and nothing is
    // cached here.
    override val file get() = file()
    override val log get() = log()
    override val push get() = push()
    override val query get() = query()
    override val resource get() = resource()
    override val scheme get() = scheme()
    override val table get() = table()
    override val transaction get() = transaction()
    override val user get() = user()
    override val util get() = util()

    // impl. ---------------------------------------------- //

    private fun database(): FMPDatabase.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPDatabaseV1.from(hyperHive) else FMPDatabaseV1.from(hyperHive)

    // Both branches of the if call FMPFileV1.from(hyperHive), so any apiVersion, including one
    // that differs from V_1, yields the V1 file builder.
    private fun file(): FMPFile.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPFileV1.from(hyperHive) else FMPFileV1.from(hyperHive)

    private fun log(): FMPLog.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPLogV1.from(hyperHive) else FMPLogV1.from(hyperHive)

    private fun push(): FMPPush.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPPushV1.from(hyperHive) else FMPPushV1.from(hyperHive)

    private fun query(): FMPQuery.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPQueryV1.from(hyperHive) else FMPQueryV1.from(hyperHive)

    private fun resource(): FMPResource.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPResourceV1.from(hyperHive) else FMPResourceV1.from(hyperHive)

    private fun scheme(): FMPScheme.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPSchemeV1.from(hyperHive) else FMPSchemeV1.from(hyperHive)

    private fun table(): FMPTable.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPTableV1.from(hyperHive) else FMPTableV1.from(hyperHive)

    private fun transaction(): FMPTransaction.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPTransactionV1.from(hyperHive) else FMPTransactionV1.from(hyperHive)

    private fun user(): FMPUser.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPUserV1.from(hyperHive) else FMPUserV1.from(hyperHive)

    // The version check runs on every call, so a change to hyperHive.apiVersion between reads is
    // seen on the next read, though both branches here still return FMPUtilV1.
    private fun util(): FMPUtil.Builder
            = if (hyperHive.apiVersion == VersionAPI.V_1.version) FMPUtilV1.from(hyperHive) else FMPUtilV1.from(hyperHive)
}
