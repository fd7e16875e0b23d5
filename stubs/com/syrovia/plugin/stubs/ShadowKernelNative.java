/*
 * Answers the library's native calls in Java, doing local work in SQLite files and reading the
 * server side from a folder whose server.json server() loads lazily. server() rereads server.json
 * whenever the hhive.server property names another folder, and it then clears passwords, topics,
 * tokens, transactions, signatures, received logs and the session, so that state lasts only while
 * one folder stays chosen. Most server calls first need a session set by auth or v6SetState. Most
 * string answers are JSON built by ok, okRaw, okRecords or error, with status OK or ERROR. Long
 * calls report progress through cancelled, which forwards to the real object's onChangeProgress
 * and ends the work with a 499 answer when it returns true.
 */
package com.syrovia.plugin.stubs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrovia.plugin.kernel.KernelNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the native core "hhive" and the server it talks to, neither of which can be had.
 * Robolectric hands the native methods of KernelNative that the library calls to this shadow
 * (robolectric.properties lists it). Local work is real: SQLite bases, a log store, AES-GCM file
 * encryption. The server is a folder, the system property "hhive.server" (default stubs/server):
 * server.json holds users, resources with scheme and rows, DSS certificates and the log schedule;
 * files/&lt;mount&gt;/ and webdav/ hold stored files. What clients change is kept while the process runs.
 */
@Implements(KernelNative.class)
public class ShadowKernelNative {
    public static final String SERVER_PROPERTY = "hhive.server";
    private static final String VERSION = "1.0.3.17";
    private static final Gson GSON = new Gson();

    @RealObject
    private KernelNative real;

    // local state
    private final Map<String, SQLiteDatabase> bases = new HashMap<>();
    private SQLiteDatabase logStore;
    private boolean logEnabled = true;
    private int logLevel;
    private boolean sslChecks;
    private String downloadPath;
    private boolean useDownload;

    // server state, per server folder
    private String serverPath;
    private JsonObject server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> topics = new LinkedHashSet<>();
    private final Set<String> tokens = new LinkedHashSet<>();
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> signs = new LinkedHashMap<>();
    private final List<String> receivedLogs = new ArrayList<>();
    private long nextSignId = 1;
    private JsonObject session;

    public boolean isSslChecks() {
        return sslChecks;
    }

    public List<String> getReceivedLogs() {
        return receivedLogs;
    }

    // ---------------------------------------------------------------- answers

    private static String ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("result", result);
        return answer.toString();
    }

    private static String okRaw(JsonElement raw) {
        JsonObject result = new JsonObject();
        result.add("raw", raw);
        return ok(result);
    }

    private static String okRecords(JsonArray records) {
        JsonObject database = new JsonObject();
        database.add("records", records);
        JsonObject result = new JsonObject();
        result.add("database", database);
        return ok(result);
    }

    private static String error(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ERROR");
        answer.add("errors", errors);
        return answer.toString();
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /**
     * Reports progress to the call; true when the call was cancelled and the work must stop.
     */
    private boolean cancelled(long callId, String step, int done, int total) {
        return real.onChangeProgress(object("step", step, "done", done, "total", total).toString(), callId);
    }

    private static final String CANCELLED = error(499, "Call cancelled.");

    // ---------------------------------------------------------------- server folder

    private synchronized JsonObject server() {
        String path = System.getProperty(SERVER_PROPERTY, "stubs/server");
        if (!path.equals(serverPath)) {
            try {
                server = JsonParser.parseString(new String(Files.readAllBytes(new File(path, "server.json").toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("No server.json in " + path, e);
            }
            serverPath = path;
            passwords.clear();
            for (Map.Entry<String, JsonElement> user : server.getAsJsonObject("users").entrySet()) {
                passwords.put(user.getKey(), user.getValue().getAsString());
            }
            topics.clear();
            tokens.clear();
            transactions.clear();
            signs.clear();
            receivedLogs.clear();
            session = null;
        }
        return server;
    }

    private File serverFile(String area, String path) {
        server();
        return new File(new File(serverPath, area), path.startsWith("/") ? path.substring(1) : path);
    }

    private JsonObject resource(String name) {
        JsonElement resource = server().getAsJsonObject("resources").get(name);
        return resource == null ? null : resource.getAsJsonObject();
    }

    private boolean signedIn() {
        server();
        return session != null;
    }

    private static final String NOT_SIGNED_IN = error(401, "Not signed in.");

    // ---------------------------------------------------------------- auth and state

    @Implementation
    protected synchronized String auth(String apiVersion, String baseUrl, String login, String password, String deviceId,
                                       String environment, String project, String version, String headers, long callId) {
        server();
        String known = passwords.get(login);
        if (known == null || password == null || password.isEmpty() || !known.equals(password)) {
            return error(403, "Wrong login or password.");
        }
        session = object("login", login, "deviceId", deviceId, "environment", environment, "project", project,
                "version", version, "baseUrl", baseUrl);
        return okRaw(session);
    }

    @Implementation
    protected synchronized String authWithChangePassword(String apiVersion, String baseUrl, String login, String password,
                                                         String newPassword, String newPasswordAgain, String deviceId,
                                                         String environment, String project, String version,
                                                         String headers, long callId) {
        server();
        String known = passwords.get(login);
        if (known == null || !known.equals(password)) {
            return error(403, "Wrong login or password.");
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(newPasswordAgain)) {
            return error(422, "The new password is empty or not repeated.");
        }
        passwords.put(login, newPassword);
        return auth(apiVersion, baseUrl, login, newPassword, deviceId, environment, project, version, headers, callId);
    }

    @Implementation
    protected synchronized void unAuth() {
        session = null;
    }

    @Implementation
    protected synchronized String v6State() {
        return object("session", session).toString();
    }

    @Implementation
    protected synchronized boolean v6SetState(String jsonText) {
        try {
            JsonElement restored = JsonParser.parseString(jsonText).getAsJsonObject().get("session");
            if (restored == null || !restored.isJsonObject()
                    || !passwords.containsKey(restored.getAsJsonObject().get("login").getAsString())) {
                return false;
            }
            session = restored.getAsJsonObject();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Implementation
    protected synchronized boolean setSslChecks(boolean enable) {
        sslChecks = enable;
        return true;
    }

    @Implementation
    protected String getCoreVersion(int depth) {
        String[] parts = VERSION.split("\\.");
        return String.join(".", Arrays.copyOf(parts, Math.min(Math.max(depth, 1), parts.length)));
    }

    // ---------------------------------------------------------------- resources

    private String scheme() {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonObject schemes = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : server().getAsJsonObject("resources").entrySet()) {
            JsonObject scheme = entry.getValue().getAsJsonObject().deepCopy();
            scheme.remove("rows");
            schemes.add(entry.getKey(), scheme);
        }
        return okRaw(schemes);
    }

    @Implementation
    protected synchronized String v6Resources(String database, String headers, long callId) {
        return scheme();
    }

    @Implementation
    protected synchronized String v6Resources(String database, String key, String headers, long callId) {
        return scheme();
    }

    // ---------------------------------------------------------------- local bases

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File keyFile(String path) {
        return new File(path + ".key");
    }

    private static void writeKey(String path, String key) {
        try {
            Files.write(keyFile(path).toPath(), sha256(key).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected synchronized boolean openBase(String path, String key) {
        File file = new File(path);
        try {
            if (!file.exists() || !keyFile(path).exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                writeKey(path, key);
            } else if (!new String(Files.readAllBytes(keyFile(path).toPath()), StandardCharsets.UTF_8).equals(sha256(key))) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (!bases.containsKey(path)) {
            bases.put(path, SQLiteDatabase.openOrCreateDatabase(file, null));
        }
        return true;
    }

    @Implementation
    protected synchronized boolean closeBase(String path) {
        SQLiteDatabase base = bases.remove(path);
        if (base == null) return false;
        base.close();
        return true;
    }

    @Implementation
    protected synchronized boolean reKeyBase(String path, String key) {
        if (!bases.containsKey(path)) return false;
        writeKey(path, key);
        return true;
    }

    private static JsonArray records(Cursor cursor) {
        JsonArray records = new JsonArray();
        while (cursor.moveToNext()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String column = cursor.getColumnName(i);
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row.addProperty(column, cursor.getLong(i)); break;
                    case Cursor.FIELD_TYPE_FLOAT: row.addProperty(column, cursor.getDouble(i)); break;
                    case Cursor.FIELD_TYPE_BLOB: row.addProperty(column, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP)); break;
                    case Cursor.FIELD_TYPE_NULL: row.add(column, null); break;
                    default: row.addProperty(column, cursor.getString(i));
                }
            }
            records.add(row);
        }
        cursor.close();
        return records;
    }

    @Implementation
    protected synchronized String query(String path, String sql, long callId) {
        SQLiteDatabase base = bases.get(path);
        if (base == null) return error(404, "Base is not open: " + path);
        try {
            String head = sql.trim().toUpperCase();
            if (head.startsWith("SELECT") || head.startsWith("PRAGMA") || head.startsWith("WITH")) {
                return okRecords(records(base.rawQuery(sql, null)));
            }
            base.execSQL(sql);
            return ok(new JsonObject());
        } catch (RuntimeException e) {
            return error(500, String.valueOf(e.getMessage()));
        }
    }

    private static String cacheKey(String params) {
        return sha256(params == null ? "" : params).substring(0, 8);
    }

    private List<String> tableNames(SQLiteDatabase base, String resourceName, JsonObject resource, String params) {
        List<String> names = new ArrayList<>();
        for (JsonElement output : resource.getAsJsonArray("output")) {
            String table = resourceName + "_" + output.getAsJsonObject().get("name").getAsString();
            for (String name : new String[]{table, resourceName + "_" + cacheKey(params) + "_" + table}) {
                Cursor cursor = base.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
                if (cursor.moveToFirst()) names.add(name);
                cursor.close();
            }
        }
        return names;
    }

    @Implementation
    protected synchronized String getTablesName(String path, String resourceName, String params, long callId) {
        SQLiteDatabase base = bases.get(path);
        JsonObject resource = resource(resourceName);
        if (base == null) return error(404, "Base is not open: " + path);
        if (resource == null) return error(404, "Unknown resource: " + resourceName);
        JsonArray records = new JsonArray();
        for (String name : tableNames(base, resourceName, resource, params)) {
            records.add(object("id", records.size() + 1, "name", name));
        }
        return okRecords(records);
    }

    @Implementation
    protected synchronized String dropCache(String path, String resourceName, String params, long callId) {
        SQLiteDatabase base = bases.get(path);
        JsonObject resource = resource(resourceName);
        if (base == null) return error(404, "Base is not open: " + path);
        if (resource == null) return error(404, "Unknown resource: " + resourceName);
        int dropped = 0;
        for (String name : tableNames(base, resourceName, resource, params)) {
            if (name.startsWith(resourceName + "_" + cacheKey(params) + "_")) {
                base.execSQL("DROP TABLE \"" + name + "\"");
                dropped++;
            }
        }
        return okRaw(object("dropped", dropped));
    }

    // ---------------------------------------------------------------- streams and requests

    private static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty() || json.trim().equals("null")) return new JsonObject();
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * The rows of each output table of the resource, kept when they match the scalar inputs of the
     * request data and the col_&lt;name&gt; args; a "table" arg keeps that output table alone.
     */
    private Map<String, JsonArray> rows(String resourceName, JsonObject resource, String data, String args) {
        Map<String, String> filters = new HashMap<>();
        for (Map.Entry<String, JsonElement> scalar : parseObject(data).entrySet()) {
            if (scalar.getValue().isJsonPrimitive()) filters.put(scalar.getKey(), scalar.getValue().getAsString());
        }
        JsonObject argMap = parseObject(args);
        for (Map.Entry<String, JsonElement> arg : argMap.entrySet()) {
            if (arg.getKey().startsWith("col_") && arg.getValue().isJsonPrimitive()) {
                filters.put(arg.getKey().substring(4), arg.getValue().getAsString().replaceAll("^['\"]|['\"]$", ""));
            }
        }
        String onlyTable = argMap.has("table") ? argMap.get("table").getAsString() : null;
        Map<String, JsonArray> tables = new LinkedHashMap<>();
        for (JsonElement outputElement : resource.getAsJsonArray("output")) {
            JsonObject output = outputElement.getAsJsonObject();
            String table = output.get("name").getAsString();
            if (onlyTable != null && !onlyTable.equals(table)) continue;
            List<String> columns = new ArrayList<>();
            for (JsonElement column : output.getAsJsonArray("columns")) {
                columns.add(column.getAsJsonObject().get("name").getAsString());
            }
            JsonArray kept = new JsonArray();
            JsonElement all = resource.getAsJsonObject("rows").get(table);
            for (JsonElement rowElement : all == null ? new JsonArray() : all.getAsJsonArray()) {
                JsonArray row = rowElement.getAsJsonArray();
                boolean match = true;
                for (Map.Entry<String, String> filter : filters.entrySet()) {
                    int index = columns.indexOf(filter.getKey());
                    if (index >= 0 && !row.get(index).getAsString().equals(filter.getValue())) match = false;
                }
                if (match) {
                    JsonObject named = new JsonObject();
                    for (int i = 0; i < columns.size(); i++) named.add(columns.get(i), row.get(i));
                    kept.add(named);
                }
            }
            tables.put(table, kept);
        }
        return tables;
    }

    private static String sqlType(String type) {
        if ("integer".equals(type) || "boolean".equals(type)) return "INTEGER";
        if ("real".equals(type)) return "REAL";
        return "TEXT";
    }

    private void download(Map<String, JsonArray> tables) {
        if (useDownload && downloadPath != null) {
            try {
                Files.write(new File(downloadPath).toPath(), GSON.toJson(tables).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void record(String transactionId, String kind, String resourceName, String data, String args) {
        if (transactionId != null && !transactionId.isEmpty()) {
            transactions.put(transactionId, object("id", transactionId, "resource", resourceName, "kind", kind,
                    "data", data, "args", args));
        }
    }

    /** The transaction recorded under this id for this resource, or null. */
    private JsonObject recorded(String resourceName, String transactionId) {
        JsonObject transaction = transactions.get(transactionId);
        return transaction != null && transaction.get("resource").getAsString().equals(resourceName) ? transaction : null;
    }

    /**
     * Writes the resource's rows into the open base at path: a table stream replaces each table, a
     * delta stream adds rows or updates them by their first column.
     */
    private String stream(String resourceName, boolean withCache, String data, String args, String path, boolean delta, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonObject resource = resource(resourceName);
        if (resource == null) return error(404, "Unknown resource: " + resourceName);
        SQLiteDatabase base = bases.get(path);
        if (base == null) return error(404, "Base is not open: " + path);
        Map<String, JsonArray> tables = rows(resourceName, resource, data, args);
        JsonObject written = new JsonObject();
        int done = 0;
        for (JsonElement outputElement : resource.getAsJsonArray("output")) {
            JsonObject output = outputElement.getAsJsonObject();
            JsonArray rows = tables.get(output.get("name").getAsString());
            if (rows == null) continue;
            if (cancelled(callId, resourceName, done++, tables.size())) return CANCELLED;
            String table = resourceName + "_" + output.get("name").getAsString();
            if (withCache) table = resourceName + "_" + cacheKey(data) + "_" + table;
            List<String> columns = new ArrayList<>();
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
            for (JsonElement columnElement : output.getAsJsonArray("columns")) {
                JsonObject column = columnElement.getAsJsonObject();
                create.append(columns.isEmpty() ? "" : ", ").append('"').append(column.get("name").getAsString()).append("\" ")
                        .append(sqlType(column.has("type") ? column.get("type").getAsString() : null))
                        .append(columns.isEmpty() ? " PRIMARY KEY" : "");
                columns.add(column.get("name").getAsString());
            }
            if (!delta) base.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            base.execSQL(create.append(")").toString());
            StringBuilder insert = new StringBuilder("INSERT OR REPLACE INTO \"" + table + "\" VALUES (");
            for (int i = 0; i < columns.size(); i++) insert.append(i == 0 ? "?" : ", ?");
            insert.append(")");
            for (JsonElement rowElement : rows) {
                Object[] values = new Object[columns.size()];
                for (int i = 0; i < columns.size(); i++) {
                    JsonElement value = rowElement.getAsJsonObject().get(columns.get(i));
                    values[i] = value == null || value.isJsonNull() ? null
                            : value.getAsJsonPrimitive().isNumber() ? (Object) value.getAsNumber() : value.getAsString();
                }
                base.execSQL(insert.toString(), values);
            }
            written.addProperty(table, rows.size());
        }
        download(tables);
        return okRaw(written);
    }

    private String request(String resourceName, String data, String args, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonObject resource = resource(resourceName);
        if (resource == null) return error(404, "Unknown resource: " + resourceName);
        if (cancelled(callId, resourceName, 0, 1)) return CANCELLED;
        Map<String, JsonArray> tables = rows(resourceName, resource, data, args);
        download(tables);
        return okRaw(GSON.toJsonTree(tables));
    }

    @Implementation
    protected synchronized String v6TableStream(String resourceName, boolean withCache, String transactionId, String data,
                                                String path, String headers, long callId, int retryCount,
                                                int retryIntervalSec, String fileName, String args) {
        String answer = stream(resourceName, withCache, data, args, path, false, callId);
        if (answer.contains("\"OK\"")) record(transactionId, "table", resourceName, data, args);
        return answer;
    }

    @Implementation
    protected synchronized String v6DeltaStream(String resourceName, boolean withCache, String data, String path,
                                                String headers, long callId, int retryCount, int retryIntervalSec,
                                                String fileName, String args) {
        return stream(resourceName, withCache, data, args, path, true, callId);
    }

    @Implementation
    protected synchronized String v6RetryTableStream(String resourceName, boolean withCache, String transactionId,
                                                     String path, long callId, int retryCount, int retryIntervalSec,
                                                     String fileName) {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonObject transaction = recorded(resourceName, transactionId);
        if (transaction == null) return error(404, "Unknown transaction: " + transactionId);
        return stream(resourceName, withCache, transaction.get("data").getAsString(), transaction.get("args").getAsString(),
                path, false, callId);
    }

    @Implementation
    protected synchronized String v6Request(String resourceName, String transactionId, String data, String path,
                                            String headers, long callId, int retryCount, int retryIntervalSec,
                                            String fileName, String args) {
        String answer = request(resourceName, data, args, callId);
        if (answer.contains("\"OK\"")) record(transactionId, "request", resourceName, data, args);
        return answer;
    }

    @Implementation
    protected synchronized String v6RetryRequest(String resourceName, String transactionId, long callId, int retryCount,
                                                 int retryIntervalSec, String fileName) {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonObject transaction = recorded(resourceName, transactionId);
        if (transaction == null) return error(404, "Unknown transaction: " + transactionId);
        return request(resourceName, transaction.get("data").getAsString(), transaction.get("args").getAsString(), callId);
    }

    @Implementation
    protected synchronized void setDownloadPath(String path) {
        downloadPath = path;
    }

    @Implementation
    protected synchronized void setUseDownload(boolean use) {
        useDownload = use;
    }

    @Implementation
    protected synchronized String getAllTransactions(String resourceName, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        JsonArray list = new JsonArray();
        for (JsonObject transaction : transactions.values()) {
            if (transaction.get("resource").getAsString().equals(resourceName)) {
                list.add(object("id", transaction.get("id").getAsString(), "resource", resourceName,
                        "kind", transaction.get("kind").getAsString()));
            }
        }
        return okRaw(list);
    }

    @Implementation
    protected synchronized String deleteTransaction(String resourceName, String transactionId, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (recorded(resourceName, transactionId) == null) return error(404, "Unknown transaction: " + transactionId);
        transactions.remove(transactionId);
        return okRaw(object("deleted", transactionId));
    }

    // ---------------------------------------------------------------- push

    private static List<String> list(String json) {
        List<String> values = new ArrayList<>();
        for (JsonElement value : JsonParser.parseString(json).getAsJsonArray()) values.add(value.getAsString());
        return values;
    }

    private JsonArray named(Set<String> values, String field) {
        JsonArray list = new JsonArray();
        for (String value : values) list.add(object(field, value));
        return list;
    }

    @Implementation
    protected synchronized String subscribeTopicsNative(String topicList, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        topics.addAll(list(topicList));
        return okRaw(named(topics, "name"));
    }

    @Implementation
    protected synchronized String unsubscribeTopicsNative(String topicList, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        topics.removeAll(list(topicList));
        return okRaw(named(topics, "name"));
    }

    @Implementation
    protected synchronized String pushNativeTopics(long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        return okRaw(named(topics, "name"));
    }

    @Implementation
    protected synchronized String pushNativeTokens(long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        return okRaw(named(tokens, "token"));
    }

    @Implementation
    protected synchronized String pushNativeTokenAdd(String token, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (token == null || token.isEmpty()) return error(422, "Empty token.");
        tokens.add(token);
        return okRaw(named(tokens, "token"));
    }

    @Implementation
    protected synchronized String pushNativeTokensRemove(String tokenList, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        tokens.removeAll(list(tokenList));
        return okRaw(named(tokens, "token"));
    }

    // ---------------------------------------------------------------- signatures

    private JsonObject certificate(String id) {
        for (JsonElement certificate : server().getAsJsonObject("dss").getAsJsonArray("certificates")) {
            if (certificate.getAsJsonObject().get("id").getAsString().equals(id)) return certificate.getAsJsonObject();
        }
        return null;
    }

    private boolean storeOpens(String password) {
        return server().getAsJsonObject("dss").get("storePassword").getAsString().equals(password);
    }

    @Implementation
    protected synchronized String dssCertificates(String password, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (!storeOpens(password)) return error(403, "Wrong store password.");
        JsonArray list = new JsonArray();
        for (JsonElement certificate : server().getAsJsonObject("dss").getAsJsonArray("certificates")) {
            list.add(object("id", certificate.getAsJsonObject().get("id").getAsString(),
                    "name", certificate.getAsJsonObject().get("name").getAsString()));
        }
        return okRaw(list);
    }

    @Implementation
    protected synchronized String dssSign(String resourceName, String table, String params, String column, String rowId,
                                          String password, String certificateId, String pin, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (!storeOpens(password)) return error(403, "Wrong store password.");
        JsonObject certificate = certificate(certificateId);
        if (certificate == null || !certificate.get("pin").getAsString().equals(pin)) {
            return error(403, "Unknown certificate or wrong pin.");
        }
        JsonObject resource = resource(resourceName);
        JsonArray rows = resource == null ? null : rows(resourceName, resource, params, null).get(table);
        JsonObject signed = null;
        for (JsonElement row : rows == null ? new JsonArray() : rows) {
            if (row.getAsJsonObject().entrySet().iterator().next().getValue().getAsString().equals(rowId)) {
                signed = row.getAsJsonObject();
            }
        }
        if (signed == null) return error(404, "No row " + rowId + " in " + resourceName + "_" + table);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((certificateId + ":" + pin).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            long id = nextSignId++;
            JsonObject sign = object("id", id, "resource", resourceName, "table", table, "column", column, "rowId", rowId,
                    "certificateId", certificateId, "signature", signature);
            signs.put(id, sign);
            return okRaw(sign);
        } catch (Exception e) {
            return error(500, e.toString());
        }
    }

    @Implementation
    protected synchronized String dssSigns(long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        return okRaw(GSON.toJsonTree(signs.values()));
    }

    @Implementation
    protected synchronized String dssRemove(long signId, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (signs.remove(signId) == null) return error(404, "No signature " + signId);
        return okRaw(object("deleted", signId));
    }

    // ---------------------------------------------------------------- logging

    @Implementation
    protected synchronized boolean initLogging(String path) {
        try {
            new File(path).getAbsoluteFile().getParentFile().mkdirs();
            if (logStore != null) logStore.close();
            logStore = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
            logStore.execSQL("CREATE TABLE IF NOT EXISTS hhive_log (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "level INTEGER, message TEXT, sent INTEGER DEFAULT 0)");
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Implementation
    protected synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    @Implementation
    protected synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    private void log(int level, String message) {
        if (logStore != null && logEnabled && level >= logLevel) {
            logStore.execSQL("INSERT INTO hhive_log (level, message) VALUES (?, ?)", new Object[]{level, message});
        }
    }

    @Implementation
    protected synchronized void logTrace(String message) {
        log(4, message);
    }

    @Implementation
    protected synchronized void logWarning(String message) {
        log(5, message);
    }

    @Implementation
    protected synchronized void logFatal(String message) {
        log(6, message);
    }

    @Implementation
    protected synchronized String syncLogs(boolean completeSend, String controlServerIdent, int retryCount,
                                           int retryIntervalSec, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        if (logStore == null) return error(409, "Logging is not initialised.");
        if (cancelled(callId, "syncLogs", 0, 1)) return CANCELLED;
        Cursor cursor = logStore.rawQuery("SELECT id, message FROM hhive_log WHERE sent = 0 ORDER BY id", null);
        int sent = 0;
        while (cursor.moveToNext()) {
            receivedLogs.add(cursor.getString(1));
            logStore.execSQL("UPDATE hhive_log SET sent = 1 WHERE id = ?", new Object[]{cursor.getLong(0)});
            sent++;
        }
        cursor.close();
        return okRaw(object("sent", sent));
    }

    @Implementation
    protected synchronized String syncLogsSchedule(String controlServerIdent, int retryCount, int retryIntervalSec, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        return okRaw(object("schedule", server().get("logSchedule").getAsString()));
    }

    // ---------------------------------------------------------------- file crypt

    private static SecretKeySpec aesKey(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** AES-GCM: a 12-byte IV, then the cipher text with its tag. */
    static byte[] encrypt(byte[] plain, String key) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    /** Throws when the key is wrong or the data was changed. */
    static byte[] decrypt(byte[] sealed, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    private static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static boolean write(String path, byte[] bytes) throws IOException {
        Files.write(new File(path).toPath(), bytes);
        return true;
    }

    @Implementation
    protected boolean v10fileConnectorCryptToFile(String src, String dst, String key) {
        try { return write(dst, encrypt(read(src), key)); } catch (Exception e) { return false; }
    }

    @Implementation
    protected byte[] v10fileConnectorCryptToByteArray(String src, String key) {
        try { return encrypt(read(src), key); } catch (Exception e) { return new byte[0]; }
    }

    @Implementation
    protected boolean v10fileConnectorCryptFromByteArray(byte[] src, String dst, String key) {
        try { return write(dst, encrypt(src, key)); } catch (Exception e) { return false; }
    }

    @Implementation
    protected byte[] v10fileConnectorCryptFromByteArrayToByteArray(byte[] src, String key) {
        try { return encrypt(src, key); } catch (Exception e) { return new byte[0]; }
    }

    @Implementation
    protected boolean v10fileConnectorDecryptToFile(String src, String dst, String key) {
        try { return write(dst, decrypt(read(src), key)); } catch (Exception e) { return false; }
    }

    @Implementation
    protected byte[] v10fileConnectorDecryptToByteArray(String src, String key) {
        try { return decrypt(read(src), key); } catch (Exception e) { return new byte[0]; }
    }

    @Implementation
    protected boolean v10fileConnectorDecryptByteArrayToFile(byte[] src, String dst, String key) {
        try { return write(dst, decrypt(src, key)); } catch (Exception e) { return false; }
    }

    @Implementation
    protected byte[] v10fileConnectorDecryptByteArrayToByteArray(byte[] src, String key) {
        try { return decrypt(src, key); } catch (Exception e) { return new byte[0]; }
    }

    @Implementation
    protected boolean v10fileConnectorCheckPassword(String path, String key) {
        try { decrypt(read(path), key); return true; } catch (Exception e) { return false; }
    }

    // ---------------------------------------------------------------- file connector

    /** Copies in steps, reporting each to the call; false when the call was cancelled. */
    private boolean copy(byte[] bytes, File to, long callId) throws IOException {
        int at = 0;
        do {
            if (cancelled(callId, to.getName(), at, bytes.length)) return false;
            at += 4096;
        } while (at < bytes.length);
        to.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(to.toPath(), bytes);
        return true;
    }

    private static JsonObject stat(File file) {
        JsonObject stat = new JsonObject();
        stat.addProperty("st_size", file.length());
        stat.addProperty("st_mode", file.isDirectory() ? 040755 : 0100644);
        stat.addProperty("st_nlink", 1);
        stat.addProperty("st_mtime_ns", file.lastModified() * 1000000L);
        stat.addProperty("st_blksize", 4096);
        stat.addProperty("st_blocks", (file.length() + 511) / 512);
        return stat;
    }

    @Implementation
    protected synchronized String v10fileConnectorFileGet(String local, String remote, String mount, long callId) {
        return v10fileConnectorFileGet(local, remote, mount, "", callId);
    }

    @Implementation
    protected synchronized String v10fileConnectorFileGet(String local, String remote, String mount, String key, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("files", mount + "/" + remote);
        if (!file.isFile()) return error(404, "No file " + remote + " in " + mount);
        try {
            byte[] bytes = read(file.getPath());
            if (key != null && !key.isEmpty()) bytes = encrypt(bytes, key);
            if (!copy(bytes, new File(local), callId)) return CANCELLED;
            return okRaw(object("stat", stat(file)));
        } catch (Exception e) {
            return error(500, e.toString());
        }
    }

    @Implementation
    protected synchronized String v10fileConnectorFilePut(String local, String remote, String mount, long callId) {
        return v10fileConnectorFilePut(local, remote, mount, "", callId);
    }

    @Implementation
    protected synchronized String v10fileConnectorFilePut(String local, String remote, String mount, String key, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("files", mount + "/" + remote);
        byte[] bytes;
        try {
            bytes = read(local);
        } catch (IOException e) {
            return error(404, "No local file " + local);
        }
        try {
            if (key != null && !key.isEmpty()) bytes = decrypt(bytes, key);
        } catch (Exception e) {
            return error(403, "The key does not open " + local);
        }
        try {
            if (!copy(bytes, file, callId)) return CANCELLED;
            return okRaw(object("stat", stat(file)));
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    @Implementation
    protected synchronized String v10fileConnectorFileGetMeta(String remote, String mount, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("files", mount + "/" + remote);
        if (!file.exists()) return error(404, "No file " + remote + " in " + mount);
        return okRaw(object("stat", stat(file)));
    }

    @Implementation
    protected synchronized String v10fileConnectorFileDel(String remote, String mount, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("files", mount + "/" + remote);
        if (!file.isFile() || !file.delete()) return error(404, "No file " + remote + " in " + mount);
        return okRaw(object("deleted", remote));
    }

    @Implementation
    protected synchronized String v10fileConnectorDirectoryGet(String remote, String mount, long callId) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File directory = serverFile("files", mount + "/" + remote);
        File[] entries = directory.listFiles();
        if (!directory.isDirectory() || entries == null) return error(404, "No directory " + remote + " in " + mount);
        Arrays.sort(entries);
        JsonArray directories = new JsonArray();
        JsonArray files = new JsonArray();
        for (File entry : entries) (entry.isDirectory() ? directories : files).add(entry.getName());
        JsonObject raw = new JsonObject();
        raw.add("directories", directories);
        raw.add("files", files);
        return okRaw(raw);
    }

    // ---------------------------------------------------------------- WebDAV

    @Implementation
    protected synchronized String v6webdavPut(String local, String resource, String headers, long callId, int retryCount,
                                              int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        try {
            if (!copy(read(local), serverFile("webdav", resource), callId)) return CANCELLED;
            return okRaw(object("put", resource));
        } catch (IOException e) {
            return error(404, "No local file " + local);
        }
    }

    @Implementation
    protected synchronized String v6webdavGet(String local, String resource, String data, String headers, long callId,
                                              int retryCount, int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        if (!file.isFile()) return error(404, "Not found: " + resource);
        try {
            if (!copy(read(file.getPath()), new File(local), callId)) return CANCELLED;
            return okRaw(object("size", file.length()));
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    @Implementation
    protected synchronized String v6webdavDelete(String resource, String data, String headers, long callId,
                                                 int retryCount, int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        if (!file.exists() || !file.delete()) return error(404, "Not found: " + resource);
        return okRaw(object("deleted", resource));
    }

    @Implementation
    protected synchronized String v6webdavMkCol(String resource, String data, String headers, long callId,
                                                int retryCount, int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        if (file.exists() || !file.mkdirs()) return error(405, "Exists already: " + resource);
        return okRaw(object("created", resource));
    }

    @Implementation
    protected synchronized String v6webdavPropFind(String resource, String data, String headers, long callId,
                                                   int retryCount, int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        if (!file.exists()) return error(404, "Not found: " + resource);
        File[] entries = file.isDirectory() ? file.listFiles() : new File[]{file};
        Arrays.sort(entries);
        JsonArray list = new JsonArray();
        for (File entry : entries) {
            list.add(object("name", entry.getName(), "size", entry.length(), "kind", entry.isDirectory() ? "collection" : "file"));
        }
        return okRaw(list);
    }

    @Implementation
    protected synchronized String v6webdavOptions(String resource, String data, String headers, long callId,
                                                  int retryCount, int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        String[] allow = !file.exists() ? new String[]{"OPTIONS", "PUT", "MKCOL"}
                : file.isDirectory() ? new String[]{"OPTIONS", "HEAD", "DELETE", "PROPFIND"}
                : new String[]{"OPTIONS", "GET", "HEAD", "PUT", "DELETE", "PROPFIND"};
        return okRaw(object("allow", allow));
    }

    @Implementation
    protected synchronized String v6head(String resource, String data, String headers, long callId, int retryCount,
                                         int retryIntervalSec) {
        if (!signedIn()) return NOT_SIGNED_IN;
        File file = serverFile("webdav", resource);
        if (!file.exists()) return error(404, "Not found: " + resource);
        return okRaw(object("size", file.length(), "kind", file.isDirectory() ? "collection" : "file"));
    }
}
