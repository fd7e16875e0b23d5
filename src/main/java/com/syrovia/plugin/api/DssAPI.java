package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.concurrent.ExecutorService;

/**
 * Signature scope. Every operation comes in two forms: one returns the kernel's JSON string, and
 * the other parses that same response into tClass.
 */
public class DssAPI extends HyperHiveAPIScope {

    private final DatabaseAPI databaseAPI;

    /**
     * Receives the same DatabaseAPI instance that HyperHive also gives to StateAPI.
     */
    DssAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService, @NonNull DatabaseAPI databaseAPI){
        super(state, kernel, applicationContext, util, executorService);
        this.databaseAPI = databaseAPI;
    }

    /**
     * Получить список сертификатов
     *
     * @param password - пароль
     * @return ответ в виде строки JSON
     */
    public Call<String> certificates(final String password){
        // The password goes to the kernel unchanged. Unlike DatabaseAPI.openBase, it is not hashed
        // here.
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.dssCertificates(password, getIdProgressListener());
            }
        };
    }

    /**
     * Получить список сертификатов
     *
     * @param password - пароль
     * @return ответ, разобранный в tClass
     */
    public <T extends BaseStatus> Call<T> certificates(final String password, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson(kernel.dssCertificates(password, getIdProgressListener()), tClass);
            }
        };
    }

    /**
     * Подпись указанным сертификатом
     *
     * @param column - тег РП, в который надо записать данные
     * @param rowId - строка РП, для которой выполняют подпись
     * @param password - пароль
     * @param certificateId - ID закрытого ключа
     * @param certificatePin - пин-код закрытого ключа
     * @return ответ в виде строки JSON
     */
    public Call<String> sign(final String resource, final String table, final String params, final String column, final String rowId, final String password, final String certificateId, final String certificatePin){
        // All eight arguments reach the kernel in this exact order. resource, table and params
        // come before the column and row that receive the signature, so keep the order when
        // editing.
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.dssSign(resource, table, params, column, rowId, password, certificateId, certificatePin, getIdProgressListener());
            }
        };
    }

    /**
     * Подпись указанным сертификатом
     *
     * @param column - тег РП, в который надо записать данные
     * @param rowId - строка РП, для которой выполняют подпись
     * @param password - пароль
     * @param certificateId - ID закрытого ключа
     * @param certificatePin - пин-код закрытого ключа
     * @return ответ, разобранный в tClass
     */
    public <T extends BaseStatus>  Call<T> sign(final String resource, final String table, final String params, final String column, final String rowId, final String password, final String certificateId, final String certificatePin, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                // Parsing happens after the kernel returns, so a failed signing still yields a T
                // built from the error JSON.
                return util.getStatusFromJson(kernel.dssSign(resource, table, params, column, rowId, password, certificateId, certificatePin, getIdProgressListener()) , tClass);
            }
        };
    }

    /**
     * Список подписей
     *
     * @return ответ в виде строки JSON
     */
    public Call<String> signs(){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.dssSigns(getIdProgressListener());
            }
        };
    }

    /**
     * Список подписей
     *
     * @return ответ, разобранный в tClass
     */
    public <T extends BaseStatus>  Call<T> signs(final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson(kernel.dssSigns(getIdProgressListener()), tClass);
            }
        };
    }

    /**
     * Удаление подписи
     *
     * @param signId - id подписи
     * @return ответ в виде строки JSON
     */
    public Call<String> remove(final Long signId){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.dssRemove(signId, getIdProgressListener());
            }
        };
    }

    /**
     * Удаление подписи
     *
     * @param signId - id подписи
     * @return ответ, разобранный в tClass
     */
    public  <T extends BaseStatus> Call<T> remove(final Long signId, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                return util.getStatusFromJson(kernel.dssRemove(signId, getIdProgressListener()), tClass);
            }
        };
    }

}
