package com.syrovia.plugin.model.v1

import android.util.Log

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPDatabase
import com.syrovia.plugin.model.contract.FMPResource
import com.syrovia.plugin.model.contract.FMPTable
import com.syrovia.plugin.models.BaseStatus

import java.io.File

internal class FMPDatabaseV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive),
    FMPDatabase {

    override val path: String = builder.path
    /**
     * Changed only by rekey, and only after the backend reports success, so it follows the key the
     * file was last re-encrypted with.
     */
    override var key: String = builder.key
        private set

    /**
     * build() does no checks: whatever path and key were set, or the field defaults, go straight
     * into the new instance.
     */
    private class Builder(@Transient val hyperHive: HyperHive) : FMPDatabase.Builder {
        var path = ""
        var key = ""

        override fun path(path: String): FMPDatabase.Builder = apply { this.path = path }
        override fun key(key: String): FMPDatabase.Builder = apply { this.key = key }

        override fun build(): FMPDatabase = FMPDatabaseV1(this)

        override fun fromJSON(json: String, gson: Gson): FMPDatabase =
            FMPCommonObject.fromJSON(json, FMPDatabaseV1::class.java, hyperHive, gson)
    }

    /**
     * Runs inside the constructor, so every build() triggers a backend call. The directory is
     * everything before the last '/': "/data/db/app.db" gives "/data/db", and a path with no '/'
     * is used whole.
     */
    init {
        // Keep SQLite temporary files in the database's own directory.
        fmpCall(
            hyperHive.databaseAPI.query("PRAGMA temp_store_directory = '${path.substringBeforeLast('/')}'")
                .execute()
        )
    }

    companion object : FMPDatabase.Companion {

        override fun from(hyperHive: HyperHive): FMPDatabase.Builder = FMPDatabaseV1.Builder(hyperHive)

    }

    /**
     * The builder is prefilled with the current key, so a copy taken after a successful rekey
     * carries the new key.
     */
    override fun copy(): FMPDatabase.Builder =
        FMPDatabaseV1.Builder(hyperHive).key(key).path(path)

    override fun open(): FMPResult<Boolean> {

        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "open() : $path.")

            // The Boolean returned by openBase is passed as both the third and the fourth
            // FMPResult argument.
            with(hyperHive.databaseAPI.openBase(path, key)) {
                FMPResult(
                    "open() : $path : $key.",
                    null,
                    this,
                    this
                )
            }

        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "open()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    override fun close(): FMPResult<Boolean> {

        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "close() : $path.")

            with(hyperHive.databaseAPI.closeBase(path)) {
                FMPResult(
                    "close() : $path.",
                    null,
                    this,
                    this
                )
            }

        } catch (e: Exception) {

            if (Const.DEBUG) Log.e(javaClass.simpleName, "close()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    override fun rekey(newKey: String): FMPResult<Boolean> {
        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "rekey() : $path.")

            with(hyperHive.databaseAPI.reKeyBase(path, newKey)) {
                // On success the key is replaced before the message is built, so the message shows
                // newKey twice. On failure it shows the old key, then the new one.
                if (this) key = newKey
                FMPResult(
                    "rekey() : $key : $newKey.",
                    null,
                    this,
                    this
                )
            }

        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "rekey()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    override fun query(query: String): FMPResult<String> {
        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "query() : $query.")

            // Only the first entry of errors reaches the result, and the raw response text is
            // passed as both the first and the last argument.
            fmpCall(
                hyperHive.databaseAPI.query(
                    path,
                    query,
                    BaseStatus::class.java
                ).execute()
            ).run {
                FMPResult(
                    raw,
                    errors?.firstOrNull()?.toString(),
                    isOk(),
                    raw
                )
            }
        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "query()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    override fun getTableName(table: FMPTable): FMPResult<String> {

        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "getTableName() : $table : ${table.resource?.params}.")

            // If table.resource is null, the !! throws and the catch below turns that into a
            // failed result.
            val raw = fmpCall(
                hyperHive.databaseAPI.getTablesName(
                    path,
                    table.resource!!.name,
                    table.resource!!.params
                ).execute()
            )

            // The raw response is decoded a second time into the nested shape declared by
            // TableNameResult.
            gson.fromJson(raw, TableNameResult::class.java).run {
                FMPResult(
                    raw,
                    errors?.firstOrNull()?.toString(),
                    isOk(),
                    // First stored table whose name contains the requested table name.
                    result?.database?.records?.firstOrNull {
                        // If records is missing or no name matches, !! throws, and the whole call
                        // is reported as failed even when the backend succeeded. Matching is by
                        // substring: a requested "user" matches a stored "users_log".
                        it.name?.contains(table.name) == true }!!.name
                )
            }
        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "getTableName()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }


    }

    override fun dropCache(resource: FMPResource): FMPResult<Boolean> {

        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "dropCache() : $resource.")

            fmpCall(
                hyperHive.databaseAPI.dropCache(
                    path,
                    resource.name,
                    resource.params,
                    BaseStatus::class.java
                ).execute()
            ).run {
                // isOk() fills both the success flag and the Boolean value.
                FMPResult(
                    raw,
                    errors?.firstOrNull()?.toString(),
                    isOk(),
                    isOk()

                )
            }
        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "dropCache()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    override fun drop(): FMPResult<Boolean> {

        return try {
            if (Const.DEBUG) Log.d(javaClass.simpleName, "drop() : $path.")

            // Works on the file system directly rather than through databaseAPI. File.delete
            // returns false instead of throwing when the file is absent or cannot be removed, so
            // that case yields a non-exceptional false result.
            with(File(path).delete()) {
                FMPResult(
                    "drop() : $path.",
                    null,
                    this,
                    this
                )
            }

        } catch (e: Exception) {
            if (Const.DEBUG) Log.e(javaClass.simpleName, "drop()", e)

            FMPResult(
                null,
                e.toString(),
                false,
                null
            )
        }
    }

    /**
     * Mirrors the response layout result.database.records[], each record holding an id and a name.
     * Extending BaseStatus supplies the errors and isOk() that getTableName reads.
     */
    private class TableNameResult: BaseStatus() {

        @SerializedName("result")
        @Expose
        var result: Result? = null

        inner class Result {

            @SerializedName("database")
            @Expose
            var database: Database? = null

        }

        inner class Database {

            @SerializedName("records")
            @Expose
            var records: List<Table>? = null

        }


        class Table {
            @SerializedName("id")
            @Expose
            var id: Int? = null

            @SerializedName("name")
            @Expose
            var name: String? = null
        }
    }
}
