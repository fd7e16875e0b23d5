/*
 * Collects one Builder per contract type (database, user, files, queries, push, logs and the
 * rest), so each object is built from one shared entry point.
 */
package com.syrovia.plugin.model.contract

interface FMP {
    val database: FMPDatabase.Builder
    val user: FMPUser.Builder
    val util: FMPUtil.Builder
    val scheme: FMPScheme.Builder
    val resource: FMPResource.Builder
    val table: FMPTable.Builder
    val query: FMPQuery.Builder
    val transaction: FMPTransaction.Builder
    val file: FMPFile.Builder
    val push: FMPPush.Builder
    val log: FMPLog.Builder
}
