/*
 * Builds deferred login, logout and resource-fetch calls over the kernel. Each call is an
 * anonymous HyperHiveCall whose result() does the kernel work, reading values from the shared
 * state when it runs. A login whose status is ok sets the volatile authorized flag and notifies
 * the handler that HyperHive installs, and logout clears the flag. When updateResources is set, a
 * successful login goes on to run a default-database resources call and returns that status
 * instead. The resource variants differ only in which database they use, whether they pass a key,
 * which headers they send, and whether they return raw JSON or a parsed BaseStatus.
 */
package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AuthAPI extends HyperHiveAPIScope{

    /**
     * Volatile because result() writes it when a call runs, while isAuthorized reads it from
     * whatever thread asks. Only a status whose isOk() is true sets it, and only unAuth clears it.
     */
    private volatile boolean authorized = false;

    /**
     * HyperHive's constructor installs this handler; if it stays null, onLoginSuccess only sets
     * the flag.
     */
    private SuccessLoginHandler successLoginHandler;

    AuthAPI(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService){
        super(state, kernel, applicationContext, util, executorService);
    }

    void setSuccessLoginHandler(SuccessLoginHandler successLoginHandler){
        this.successLoginHandler = successLoginHandler;
    }

    /**
     * Авторизация в системе
     * @param login - Логин
     * @param password - Пароль
     */
    public Call<BaseStatus> auth(@NonNull final String login,
                                         @NonNull final String password,
                                         final boolean updateResources){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                // The state getters are read when the call runs, not when auth() is called, so
                // later changes to the state are picked up. This variant sends no header map, so
                // util.toJson gets null.
                BaseStatus status = util.getBaseStatusFromJson(kernel.auth(state.getApiVersion(), state.getBaseUrlV6(),
                        login,
                        password,
                        state.getDeviceId(),
                        state.getEnvironmentSlug(),
                        state.getProjectSlug(),
                        state.getVersionProject(),
                        util.toJson(null),
                        getIdProgressListener()));
                // The flag and handler are updated before any resource fetch, so a login that
                // succeeds stays authorized even if the follow-up fetch fails.
                boolean authOk = analyseAuthResult(status);
                if(authOk && updateResources){
                    // Runs the default-database resources call inside this one, and its status
                    // replaces the login status. For example, if the login is ok but the resources
                    // fetch fails, the caller gets the failing resources status.
                    status = resourcesBaseStatus().execute();
                }
                return status;
            }
        };
    }

    /**
     * Авторизация в системе
     * @param login - Логин
     * @param password - Пароль
     * @param headers - Заголовки
     */
    public Call<BaseStatus> auth(@NonNull final String login,
                                 @NonNull final String password,
                                 final boolean updateResources,
                                 final Map<String, String> headers){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                BaseStatus status = util.getBaseStatusFromJson(kernel.auth(state.getApiVersion(),
                        state.getBaseUrlV6(),
                        login,
                        password,
                        state.getDeviceId(),
                        state.getEnvironmentSlug(),
                        state.getProjectSlug(),
                        state.getVersionProject(),
                        util.toJson(headers),
                        getIdProgressListener()
                ));
                // Same flow as the variant without headers; only the serialized headers sent to
                // the kernel differ.
                boolean authOk = analyseAuthResult(status);
                if(authOk && updateResources){
                    status = resourcesBaseStatus().execute();
                }
                return status;
            }
        };
    }

    /**
     * Авторизация со сменой пароля: newPassword and newPasswordAgain must match for the core to
     * change it. Like auth, success sets the flag and fires the handler.
     */
    public Call<BaseStatus> authWithChangePassword(@NonNull final String login,
                                                   @NonNull final String password,
                                                   @NonNull final String newPassword,
                                                   @NonNull final String newPasswordAgain,
                                                   final boolean updateResources){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                BaseStatus status = util.getBaseStatusFromJson(kernel.authWithChangePassword(state.getApiVersion(),
                        state.getBaseUrlV6(),
                        login,
                        password,
                        newPassword,
                        newPasswordAgain,
                        state.getDeviceId(),
                        state.getEnvironmentSlug(),
                        state.getProjectSlug(),
                        state.getVersionProject(),
                        util.toJson(null),
                        getIdProgressListener()));
                // Success is judged from the change-password response alone, and it triggers the
                // same flag and handler as a plain login.
                boolean authOk = analyseAuthResult(status);
                if(authOk && updateResources){
                    status = resourcesBaseStatus().execute();
                }
                return status;
            }
        };
    }

    /**
     * Доступы для базы, открытой с ключом key.
     */
    public Call<String> resources(final String database, final String key, final Map<String, String> headers){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                return kernel.v6Resources(database, key, util.toJson(headers), getIdProgressListener());
            }
        };
    }

    /**
     * Доступы для базы, открытой с ключом key; a null database means the default one.
     * @return {@link BaseStatus} статус запроса
     */
    public Call<BaseStatus> resourcesBaseStatus(@Nullable final String database, final String key, final Map<String, String> headers){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                // A null database falls back to the default path. For example,
                // resourcesBaseStatus(null, k, h) fetches resources for state.getDbPathDefault()
                // with key k and headers h.
                return util.getBaseStatusFromJson(kernel.v6Resources((database == null) ? state.getDbPathDefault() : database,
                        key, util.toJson(headers), getIdProgressListener()));
            }
        };
    }

    public Call<String> resources(final String database, final Map<String, String> headers){
        return new HyperHiveCall<String>(kernel, service, state) {
            @Override
            protected String result() {
                // Uses the kernel overload that takes no key, and passes the database as given,
                // with no default substituted for null.
                return kernel.v6Resources(database,
                        util.toJson(headers),
                        getIdProgressListener()
                );
            }
        };
    }

    /**
     * Поучить доступы для базы, по умолчанию.
     * @return {@link String} Структура по умолчанию
     */
    public Call<String> resources(){
        // Uses the default database and null headers. Here the path is read from state when the
        // call is built, not when it runs.
        return resources(state.getDbPathDefault(), null);
    }

    /**
     * Поучить доступы для базы, по умолчанию.
     * @return {@link BaseStatus} статус запроса
     */
    public Call<BaseStatus> resourcesBaseStatus(){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                // Reads the default path when the call runs. This is the call that the auth
                // methods chain to after a successful login.
                return util.getBaseStatusFromJson( kernel.v6Resources(state.getDbPathDefault(), util.toJson(null),
                        getIdProgressListener()
                ));
            }
        };
    }

    /**
     * Поучить доступы для указанной базы (или базы по умолчанию, если не указана).
     * @return {@link BaseStatus} статус запроса
     */
    public Call<BaseStatus> resourcesBaseStatus(@Nullable final String database, final Map<String, String> headers){
        return new HyperHiveCall<BaseStatus>(kernel, service, state) {
            @Override
            protected BaseStatus result() {
                return util.getBaseStatusFromJson( kernel.v6Resources((database == null) ? state.getDbPathDefault(): database,
                        util.toJson(headers),
                        getIdProgressListener()
                ));
            }
        };
    }

    /**
     * Выйти из системы
     */
    public Call<Void> unAuth(){
        return new HyperHiveCall<Void>() {
            @Override
            protected Void result() {
                kernel.unAuth();
                // Cleared only after kernel.unAuth returns, so if that call throws, the flag stays
                // true.
                authorized = false;
                return null;
            }
        };
    }

    /**
     * Метод возвращает статус авторизации
     * @return true - авторизованы в системе
     * false - не авторизованы в системе
     */
    public boolean isAuthorized (){
        // Reflects only this object's own calls: it starts false and does not ask the kernel about
        // the session.
        return authorized;
    }

    /**
     * Метод разбора результата авторизации
     * @param result -  статус с результатом авторизации
     * @return true - авторизация прошла успешно
     * false - авторизация не удалась
     */
    private boolean analyseAuthResult(BaseStatus result){
        // The status must be non-null; a null status throws NullPointerException here, inside the
        // call's result().
        if(result.isOk()){
            onLoginSuccess();
            return true;
        }
        return false;
    }

    /**
     * Метод вызываемый после успешной авторизации
     */
    private void onLoginSuccess(){
        // Set before the handler runs, so a handler that checks isAuthorized already sees true.
        authorized = true;
        if(successLoginHandler != null) {
            successLoginHandler.onLoginSuccess();
        }
    }
}
