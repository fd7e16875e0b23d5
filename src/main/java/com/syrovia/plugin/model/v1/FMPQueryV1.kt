/*
 * Builds an SQL query text through a fluent builder, then runs it against a local database through
 * the HyperHive API, or streams the query's source resources into that database. The builder
 * appends each clause to one string and records the tables and where-clauses it was given. build()
 * passes these to the constructor, which swaps the names of locally cached tables for the stored
 * names it looks up. download() goes through the recorded tables and fetches each resource once by
 * delta or table stream. get() sends the final text and decodes the rows as string maps, and both
 * turn any Exception into a failed FMPResult.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.api.callparams.DeltaStreamCallParams
import com.syrovia.plugin.api.callparams.TableStreamCallParams
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPDatabase
import com.syrovia.plugin.model.contract.FMPQuery
import com.syrovia.plugin.model.contract.FMPTable
import com.syrovia.plugin.model.contract.FMPTransaction
import com.syrovia.plugin.models.BaseStatus

/**
 * Only Builder.build() can create an instance, because the constructor is private, and that build
 * can make database calls when a table's resource is locally cached.
 */
class FMPQueryV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive)
    , FMPQuery {

    override val database: FMPDatabase?
    override val query: String
    override val isResumable: Boolean
    override val pathForResume: String

    private val tables: List<FMPTable>
    private val wheres: List<String>

    /**
     * tables and database must be assigned before parseQuery runs, since it reads both of them.
     */
    init {
        this.tables = builder.tables
        this.wheres = builder.wheres
        this.database = builder.database
        this.isResumable = builder.isResumable
        this.pathForResume = builder.pathForResume

        /* Обновляем названия tables согласно Resource.isLocalCached */
        this.query = parseQuery(builder.query.toString())
    }

    /**
     * Entry point: from(hyperHive) returns a new, empty Builder that holds no clauses.
     */
    companion object : FMPQuery.Companion {
        override fun from(hyperHive: HyperHive): FMPQuery.Builder {
            return Builder(hyperHive)
        }
    }

    /**
     * Goes through tables in the order they were added and skips tables without a resource. Before
     * each resourced table it checks the last status collected, so the first request that reports
     * errors stops the rest. For example, with tables on resources r1, r1, r2, r1 is requested
     * once and r2 is requested only if r1 reported no errors.
     */
    override fun download(vararg transactions: FMPTransaction): FMPResult<Boolean> {
        try {
           if(Const.DEBUG) Log.d(javaClass.simpleName, "download() : $transactions.")

            val result = mutableListOf<BaseStatus>()
            // Throws when no database was set, and the catch below turns that into a failed
            // result. After this line, database is smart-cast to non-null.
            database!!
            // Names of resources already requested in this call, so tables that share a resource
            // trigger only one stream.
            val loaded = mutableListOf<String>()

            for (table in tables) {

                if(Const.DEBUG) Log.d(javaClass.simpleName, "download() : $result : ${table.resource?.name} : ${table.name}.")

                if (table.resource != null) {
                    /* Если прошлая таблица загрузилась с ошибкой, то останавливаем загрузку */
                    if (result.lastOrNull()?.errors?.isNotEmpty() == true) break

                    when(table.resource!!.isDelta) {
                        true -> {
                            /* Получаем данные для подключения к ресурсу */
                            val callParams = DeltaStreamCallParams()
                            callParams.setDataBasePath(database.path)
                            callParams.setData(table.resource!!.params)
                            callParams.setWithCache(table.resource!!.isLocalCached)

                            /* Проверяем, загружали ли мы этот ресурс, и загружаем его (если это необходимо) */
                            if (!loaded.contains(table.resource?.name)) {
                                loaded.add(table.resource!!.name)

                                // The download path and the use-download flag live on the shared
                                // requestAPI. Holding this database's lock across the setup, the
                                // call and the reset keeps other downloads that lock the same
                                // object from interleaving. The finally block clears the flag even
                                // when the call throws, but the path is left set.
                                synchronized(database) {
                                    if (isResumable) {
                                        hyperHive.requestAPI.setDownloadPath(pathForResume)
                                        hyperHive.requestAPI.setUseDownload(true)
                                    }

                                    try {
                                        result.add(fmpCall(hyperHive.requestAPI
                                                .deltaStream(table.resource!!.name, callParams, BaseStatus::class.java)
                                                .execute()))
                                    } finally {
                                        if (isResumable) { hyperHive.requestAPI.setUseDownload(false) }
                                    }
                                }
                            }
                        }

                        false -> {
                            /* Получаем данные для подключения к ресурсу */
                            val callParams = TableStreamCallParams()
                            callParams.setDataBasePath(database.path)
                            callParams.setData(table.resource!!.params)
                            callParams.setWithCache(table.resource!!.isLocalCached)
                            // Uses the id of the first transaction whose resource name matches
                            // this table's resource, or an empty string when none matches.
                            callParams.setTransactionID(transactions.find { it.resource!!.name == table.resource!!.name }?.id ?: "")

                            /* Если есть фильтр, то формируем параметр фильтрации. */
                            if (table.resource!!.isFiltered) {
                                /* Создаём Args для filter */
                                callParams.setArgs(mutableMapOf())

                                /* Наполняем Args */
                                filter(callParams.args, table)
                            }

                            /* Проверяем, загружали ли мы этот ресурс, и загружаем его (если это необходимо) */
                            if (!loaded.contains(table.resource!!.name)) {
                                loaded.add(table.resource!!.name)

                                synchronized(database) {
                                    if (isResumable) {
                                        hyperHive.requestAPI.setDownloadPath(pathForResume)
                                        hyperHive.requestAPI.setUseDownload(true)
                                    }

                                    try {
                                        result.add(fmpCall(hyperHive.requestAPI
                                                .tableStream(table.resource!!.name, callParams, BaseStatus::class.java)
                                                .execute()))
                                    } finally {
                                        if (isResumable) { hyperHive.requestAPI.setUseDownload(false) }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // ok is true only when no status fails isOk, so when no request was made at all, ok is
            // true.
            val ok = result.map { it.isOk() }.contains(false).not()

            // raw texts and error descriptions are each joined with ", ", and a null description
            // becomes "". Two error-free statuses therefore give an error text of ", ". ok is
            // passed both as the flag and as the data.
            return FMPResult(result.joinToString { it.raw }, result.joinToString { it.errors?.joinToString { error -> error.description ?: "" } ?: "" }, ok, ok)
        } catch (e: Exception) {
           if(Const.DEBUG) Log.e(javaClass.simpleName, "load()", e)

            // Any Exception, including a missing database, becomes a failed result with its text
            // as the error and null data.
            return FMPResult(null, e.toString(), false, null)
        }
    }

    /**
     * Runs the query text, as rewritten by parseQuery, against the database path. It returns the
     * first error's string form and the decoded rows, each row a map from column to value.
     */
    override fun get(): FMPResult<List<Map<String, String>>> {
        try {
            /* Логирование */
            if(Const.DEBUG) Log.d(javaClass.simpleName, "get().")

            /* Получение данных и преобразование в hashmap с оболочкой */
            val raw = fmpCall(hyperHive.databaseAPI.query(database!!.path, query).execute())

            // When the response has no result or records, the data is null rather than an empty
            // list.
            val queryResult = gson.fromJson(raw, QueryResult::class.java)

            return FMPResult(raw, queryResult.errors?.firstOrNull()?.toString(), queryResult.isOk(), queryResult.result?.database?.records)
        } catch (e: Exception) {
           if(Const.DEBUG) Log.d(javaClass.simpleName, "get() : $e.")

            return FMPResult(null, e.toString(), false, null)
        }
    }

    /**
     * Turns the equality parts of every where clause into "col_<key>" args, the key being the column
     * name after any qualifier. For example, "orders_items.id = 5" gives col_id = "5". Any quotes in
     * the value are kept as typed.
     */
    private fun filter(args: MutableMap<String, String?>, table: FMPTable) {

        // Every filter map carries the table's own name under "table", next to the col_ entries.
        args["table"] = table.name
        wheres.forEach {
            // Splits on the words AND and OR in any case. Parts with '>' or '<' are ignored.
            it.split(Regex("\\b(AND|OR)\\b", RegexOption.IGNORE_CASE)).forEach {
                if (it.contains('=') && !it.contains('>') && !it.contains('<')) {

                    // The check for "JOIN" is case-sensitive and looks at the whole query. When it
                    // is found, only parts that name this table's resource followed by a dot are
                    // kept, so "r1.id = 5 AND r2.x = 7" gives r1 only col_id = "5". return@forEach
                    // skips just that part.
                    if (query.contains("JOIN")) {
                        if (!it.contains("${table.resource!!.name}.")) {
                            return@forEach
                        }
                    }

                    // The split is made at the first '=', so "a = b = c" gives col_a = "b = c".
                    // Later parts overwrite earlier ones with the same key, so "a = 1 OR a = 2"
                    // leaves col_a = "2".
                    val index = it.indexOfFirst { it == '=' }
                    // The key is the column name after the last dot before '=', if any.
                    args["col_${it.substring(0, index).substringAfterLast('.').trim()}"] = it.substring(index + 1, it.length).trim()
                }
            }
        }
    }

    /**
     * Only tables recorded by from() or join() and backed by a locally cached resource are looked
     * up, and the others leave the text unchanged.
     */
    private fun parseQuery(query: String): String {
        /* Обновляем названия tables согласно Resource.isLocalCached */
        var result = query

        tables.forEach { t ->
            t.resource?.let { r ->
                if (r.isLocalCached) {
                    // Looked up in the query's database, or in the default one when it has none.
                    val databaseAPI = hyperHive.databaseAPI
                    val call = if (database != null) databaseAPI.getTablesName(database.path, r.name, r.params)
                            else databaseAPI.getTablesName(r.name, r.params)
                    val tableNames = gson.fromJson(fmpCall(call.execute()), TableNameResult::class.java)

                    // If several stored names match, the last one in the record list wins. It
                    // stays empty when nothing matches or the response has no records.
                    var table_name = ""
                    (tableNames.result?.database?.records ?: emptyList()).forEach {
                        if (it.name?.let { name -> "^${r.name}.*_$t$".toRegex().containsMatchIn(name) } == true) table_name = it.name!!
                    }

                    // Replaces every occurrence of the name from() wrote, case-sensitively, and only
                    // when a stored table matched.
                    if (table_name.isNotEmpty()) result = result.replace("${r.name}_${t.name}", table_name, false)
                }
            }
        }

        return result
    }

    /**
     * The lists are copied, so changing the new builder's lists does not touch this query. The
     * query text copied is the already rewritten one, so build() on the copy runs parseQuery on it
     * again.
     */
    override fun copy(): FMPQuery.Builder {
        val builder = Builder(hyperHive)
        builder.isResumable(this.isResumable)
        builder.pathForResume(this.pathForResume)
        builder.query = StringBuilder(query)
        builder.tables = tables.toMutableList()
        builder.wheres = wheres.toMutableList()
        if (database != null) {builder.database(database)}

        return builder
    }

    /**
     * Each clause method appends to query in the order it is called, with no check of SQL clause
     * order. from() and join() also record the table for download and name rewriting, and where()
     * keeps its clause text for filter().
     */
    private class Builder(@Transient val hyperHive: HyperHive): FMPQuery.Builder {
        var database: FMPDatabase? = null
        var query: StringBuilder = StringBuilder()
        var isResumable: Boolean = false
        var pathForResume: String = ""
        var tables = mutableListOf<FMPTable>()
        var wheres = mutableListOf<String>()

        override fun database(database: FMPDatabase): FMPQuery.Builder {
            this.database = database
            return this
        }

        override fun select(vararg columns: String): FMPQuery.Builder {
            query.append("SELECT ")
            // select("a", "b") appends "SELECT a, b". With no columns only "SELECT " is appended.
            columns.forEachIndexed { c, column -> query.append(column); if (c != columns.indices.last) { query.append(", ") } }
            return this
        }

        override fun from(table: FMPTable): FMPQuery.Builder {
            // The table must have a resource, or this throws to the caller. For a resource
            // "orders" and a table "items" it writes " FROM orders_items", which parseQuery may
            // later replace.
            query.append(" FROM ${table.resource!!.name}_${(table.name)}")

            tables.add(table)

            return this
        }

        override fun where(where: String): FMPQuery.Builder {
            // Each call appends its own " WHERE" keyword and stores the clause on its own for
            // filter().
            query.append(" WHERE $where")

            wheres.add(where)

            return this
        }

        override fun join(table: FMPTable, join: FMPQuery.Join): FMPQuery.Builder {
            // Both the join kind and the table are written using their string forms.
            query.append(" $join JOIN $table")

            tables.add(table)

            return this
        }

        override fun on(on: String): FMPQuery.Builder {
            query.append(" ON $on")
            return this
        }

        override fun order(columns: Map<String, FMPQuery.Sort>): FMPQuery.Builder {
            query.append(" ORDER BY ")
            // count puts a ", " after every entry but the last, so two entries give " ORDER BY a
            // <sort>, b <sort>". An empty map leaves just " ORDER BY ".
            var count = columns.size
            columns.keys.forEach {
                query.append("$it ${columns[it]}")
                if (count > 1) { query.append(", ") }
                count--
            }

            return this
        }

        override fun using(column: String): FMPQuery.Builder {
            query.append(" USING($column)")

            return this
        }

        override fun limit(limit: Int, offset: Int): FMPQuery.Builder {
            // Both values are always written, so a limit with no offset needs an explicit 0.
            query.append(" LIMIT $limit OFFSET $offset")
            return this
        }

        override fun group(by: String): FMPQuery.Builder {
            query.append(" GROUP BY $by")

            return this
        }

        override fun isResumable(isResumable: Boolean): FMPQuery.Builder {
            this.isResumable = isResumable
            return this
        }

        override fun pathForResume(path: String): FMPQuery.Builder {
            this.pathForResume = path
            return this
        }

        /**
         * The constructor rewrites the query and can call the database API, so build() may be slow
         * or make network calls.
         */
        override fun build(): FMPQuery {
            return FMPQueryV1(this)
        }

        /**
         * Decodes a whole query from JSON with this builder's hyperHive and ignores any clauses
         * already added.
         */
        override fun fromJSON(json: String, gson: Gson): FMPQuery {
            return FMPCommonObject.fromJSON(json, FMPQueryV1::class.java, hyperHive, gson)
        }
    }

    /**
     * Gson model of the getTablesName response: result.database.records, each record an id and a
     * stored table name.
     */
    private class TableNameResult: BaseStatus() {

        @Expose
        @SerializedName("result")
        var result: Result? = null

        inner class Result {

            @Expose
            @SerializedName("database")
            var database: Database? = null
        }

        inner class Database {
            @Expose
            @SerializedName("records")
            var records: List<Table>? = null
        }

        class Table {
            @Expose
            @SerializedName("id")
            var id: Int? = null

            @Expose
            @SerializedName("name")
            var name: String? = null
        }
    }

    /**
     * Gson model of the query response, whose records are rows that map each column name to its
     * value as a string.
     */
    private class QueryResult: BaseStatus() {

        @Expose
        @SerializedName("result")
        var result: Result? = null

        inner class Result {

            @Expose
            @SerializedName("database")
            var database: Database? = null

        }

        class Database {
            @Expose
            @SerializedName("records")
            var records: List<Map<String, String>>? = null
        }
    }
}
