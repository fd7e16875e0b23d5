package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;

/**
 * Database scope. Opening and closing run synchronously on the caller's thread, while queries and
 * cache operations return Calls. Every overload without a path uses the state's default database
 * path.
 */
public class DatabaseAPI extends HyperHiveAPIScope {

    DatabaseAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService){
        super(state, kernel, applicationContext, util, executorService);
    }

    /**
     * Открыть базу в системе
     * @param key - пароль
     * @return <i>true</i> - база открыта
     * <i>false</i> - базу не удалось открыть
     */
    public boolean openDefaultBase(String key){
        return openBase(state.getDbPathDefault(), key);
    }


    /**
     * Открыть базу в системе
     * @param key - пароль
     * @return <i>true</i> - база открыта
     * <i>false</i> - базу не удалось открыть
     */
    public boolean openBase(String pathBase, String key){
        return kernel.openBase(pathBase, hashKey(key));
    }

    /**
     * Сменить пароль открытой базы. The new key is hashed as openBase hashes it, so the next
     * openBase with it succeeds.
     */
    public boolean reKeyBase(String pathBase, String key){
        return kernel.reKeyBase(pathBase, hashKey(key));
    }

    private String hashKey(String key){
        // This stays null if hashing throws, and then the suffixed plain key is passed to the
        // kernel instead.
        String sha2Key = null;
        // The fixed suffix is appended before hashing, so the same password always yields the same
        // key. Changing the suffix changes every derived key.
        key = key+ "ksdfl;skdfl;ksdl;fkl;skdf;lskfd;lhjflkgf";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives a
            // 64-character key. The mask turns negative bytes into 0..255: byte -1 becomes 255 and
            // is written "ff", and byte 10 is written "0a".
            for (byte aByte : bytes) {
                builder.append(String.format("%02x", aByte & 0xff));
            }
            sha2Key = builder.toString();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return sha2Key != null ? sha2Key : key;
    }

    /**
     * Закрыть базу в системе
     * @return <i>true</i> - база закрыта
     */
    public boolean closeBase(String pathBase){
        return kernel.closeBase(pathBase);
    }

    /**
     * Закрыть базу в системе
     * @return <i>true</i> - база закрыта
     */
    public boolean closeDefaultBase(){
        return closeBase(state.getDbPathDefault());
    }

    /**
     * SQL запрос к базе данных
     *
     * @param query текст запроса к Локально базе данных
     * @return ответ в виде строки JSON
     */
    public Call<String> query(@NonNull String query){
        return query(state.getDbPathDefault(), query);
    }

    /**
     * Parses the JSON response into tClass instead of returning the raw string.
     */
    public <T extends BaseStatus> Call<T> query(@NonNull String query, Class<T> tClass){
        return query(state.getDbPathDefault(), query, tClass);
    }

    /**
     * SQL запрос к базе данных
     *
     * @param query текст запроса к Локально базе данных
     * @return ответ в виде строки JSON
     */
    public Call<String> query(@NonNull final String databasePath, @NonNull final String query){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.query(databasePath, query, getIdProgressListener());
            }
        };
    }

    /**
     * Same query as the string overload, but the kernel's JSON is parsed into tClass on the thread
     * that runs the call.
     */
    public <T extends BaseStatus> Call<T> query(@NonNull final String databasePath, @NonNull final String query, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson(kernel.query(databasePath, query, getIdProgressListener()), tClass);
            }
        };
    }

    /**
     * Список доступных таблиц базы данных
     *
     * @return ответ в виде строки JSON
     */
    public Call<String> getTablesName(@NonNull String resourceName, @NonNull String params) {
        return getTablesName(state.getDbPathDefault(), resourceName, params);
    }

    /**
     * Список доступных таблиц базы данных
     *
     * @return ответ, разобранный в tClass
     */
    public<T extends BaseStatus> Call<T> getTablesName(@NonNull String resourceName, @NonNull String params,Class<T> tClass) {
        return getTablesName(state.getDbPathDefault(), resourceName, params, tClass);
    }

    /**
     * Список доступных таблиц базы данных
     *
     * @return ответ в виде строки JSON
     */
    public Call<String> getTablesName(@NonNull final String databasePath,
                                      @NonNull final String resourceName,
                                      @NonNull final String params){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.getTablesName(databasePath, resourceName, params, getIdProgressListener());
            }
        };
    }

    /**
     * Список доступных таблиц базы данных
     *
     * @return ответ, разобранный в tClass
     */
    public <T extends BaseStatus> Call<T> getTablesName(@NonNull final String databasePath,
                                      @NonNull final String resourceName,
                                      @NonNull final String params,
                                      final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson( kernel.getTablesName(databasePath, resourceName, params, getIdProgressListener()), tClass);
            }
        };
    }

    /**
     * Сбросить кэш для запроса
     *
     * @return ответ в виде строки JSON
     */
    public Call<String> dropCache(@NonNull String resourceName, @NonNull String params) {
        return dropCache(state.getDbPathDefault(), resourceName, params);
    }

    /**
     * Сбросить кэш для запроса
     *
     * @return ответ, разобранный в tClass
     */
    public<T extends BaseStatus> Call<T> dropCache(@NonNull String resourceName, @NonNull String params, Class<T> tClass) {
        return dropCache(state.getDbPathDefault(), resourceName, params, tClass);
    }

    /**
     * Сбросить кэш для запроса
     *
     * @return ответ в виде строки JSON
     */
    public Call<String> dropCache(@NonNull final String databasePath,
                                  @NonNull final String resourceName,
                                  @NonNull final String params){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.dropCache(databasePath, resourceName, params, getIdProgressListener());
            }
        };
    }

    /**
     * Сбросить кэш для запроса
     *
     * @return ответ, разобранный в tClass
     */
    public <T extends BaseStatus> Call<T> dropCache(@NonNull final String databasePath,
                                  @NonNull final String resourceName,
                                  @NonNull final String params, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson(kernel.dropCache(databasePath,
                        resourceName, params, getIdProgressListener()), tClass);
            }
        };
    }
}
