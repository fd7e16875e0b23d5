package com.syrovia.plugin.kernel;

import android.support.annotation.NonNull;

import com.syrovia.plugin.api.ProgressCallListener;
import com.syrovia.plugin.api.ProgressCallPublisher;

/**
 * Abstract surface of the core. Results come back as plain values (mostly String, boolean or
 * byte[]), and progress reporting goes through the listener and publisher interfaces it
 * implements. KernelNative implements it, binding each operation to native code.
 */
public abstract class Kernel implements ProgressCallListener, ProgressCallPublisher {
	public abstract void setLogEnabled(boolean enabled);

	public abstract void setLogLevel(int logLevel);

	public abstract boolean initLogging(String path);

	public abstract void logTrace(String message);

	public abstract void logWarning(String message);

	public abstract void logFatal(String message);

	public abstract String getCoreVersion(int flag);

	public abstract boolean setSslChecks(boolean check);

	public abstract String query(String sql, String fields, long timeout);

	public abstract boolean openBase(String dbname, String password);

	public abstract boolean closeBase(String dbname);

	public abstract boolean clearDatabaseResource(String dbname, String resourceId);

	public abstract boolean reKeyBase(String dbname, String password);

	public abstract String connectionStatus(String host, long timeout);

	/**
	 * The final on pushToken has no effect on an abstract method. It binds neither callers nor
	 * overrides.
	 */
	public abstract String auth(String host, String login, String password, String deviceid, String appId,
								String hhiveApp, String appVersion, String deviceModel,
							 final String pushToken, long timeout);

	public abstract String authWithChangePassword(String host, String login, String password, String newPassword,
										   String deviceid, String appId,
			String hhiveApp, String appVersion, String devicemodel, String pushid,
			String cookieMode, long timeout);

	public abstract String  v6Resources(String host, String path, String method, long timeout);

	/**
	 * Paging is set by offset and limit together with a timeout. tableStreamAsync takes the same
	 * arguments minus the timeout.
	 */
	public abstract String v6TableStream(String host, boolean useJson, String table, String columns, String filter,
						  String sort, long timeout,
						  int offset, int limit, String deviceId, String cookie);

	/**
	 * The retry variants take a streamId instead of table, columns, filter and sort.
	 */
	public abstract String v6RetryTableStream(String host, boolean useJson, String streamId, String cookie,
			long timeout, int offset, int limit, String deviceId);

	public abstract String  v6DeltaStream(String host, boolean useJson, String columns, String filter,
							   String sort, long timeout,
							   int offset, int limit, String deviceId, String cookie);

    public abstract String v6Request(@NonNull String host, @NonNull String method, @NonNull String resource,
									 @NonNull String data, @NonNull String contentType, long timeout,
									 int retries, int retryDelay, @NonNull String deviceId,
									 @NonNull String cookie);

	public abstract String v6RetryRequest(@NonNull String deviceId, @NonNull String cookie, long timeout,
										  int retries, int retryDelay, @NonNull String method);

	/**
	 * Arguments bind by position only. KernelNative names these three slots url, auth and method,
	 * so match them by slot, not by name.
	 */
	public abstract String v6head(String host, String url, String method, long timeout, int retries, int retryDelay);

	public abstract String v6State();

	public abstract boolean v6SetState(String string);


	/**
	 * Every web* method uses the order host, method, data, retries, retryDelay, timeout, with
	 * timeout last. v6Request puts timeout before retries. An int literal widens silently to long,
	 * so calling webGet(h, m, d, 30000, 3, 1) with the slots mixed up still compiles.
	 */
	public abstract String webPost(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webGet(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webDel(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webPut(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webHead(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webPatch(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webOptions(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webTrace(String host, String method, String data, int retries, int retryDelay, long timeout);


	/**
	 * Arguments in this deprecated family also bind by position only. KernelNative names the
	 * parameters differently, for example url and path for the first two slots.
	 */
	@Deprecated
	public abstract String v6webdavOptions(String host, String query, String method, long timeout, int retries, int retryDelay);

	@Deprecated
	public abstract String v6webdavPut(String host, String query, String method, long timeout, int retries, int retryDelay);

	@Deprecated
	public abstract String v6webdavGet(String host, String query, String method, String deviceId, long timeout, int retries, int retryDelay);

	@Deprecated
	public abstract String v6webdavDelete(String host, String query, String method, long timeout, int retries, int retryDelay);

	@Deprecated
	public abstract String v6webdavMkCol(String host, String query, String method, long timeout, int retries, int retryDelay);

	@Deprecated
	public abstract String v6webdavPropFind(String host, String query, String method, long timeout, int retries, int retryDelay);

	public abstract void caPemFilePath(String path);


	public abstract String syncLogsSchedule(String scheduleMask, int minLevel, int maxLevel, long timeout);

	public abstract String syncLogs(boolean async, String scheduleMask, int minLevel, int maxLevel, long timeout);

    public abstract String subscribeTopicsNative(String subscribe, long timeout);

    public abstract String unsubscribeTopicsNative(String unsubscribe, long timeout);

    public abstract String pushNativeTopics(long timeout);

    public abstract String pushNativeTokens(long timeout);

    public abstract String pushNativeTokenAdd(String addToken, long timeout);

    public abstract String pushNativeTokensRemove(String removeTokens, long timeout);

	public abstract String dssCertificates(String pin, long timeout);

	//sign
	public abstract String dssSign(String path, String data, String tag, String extra, String userdata, String options,
									 String signType, String legacy, long timeout);

	public abstract String dssSigns(long timeout);

	public abstract String dssRemove(long index, long timeout);

	public abstract String v10fileConnectorFileGet(String pathServer, String pathLocal, String options,
												   String extra, long timeout);

	public abstract String v10fileConnectorFileGetMeta(String pathServer, String pathLocal, long timeout);

	public abstract String v10fileConnectorFilePut(String pathServer, String pathLocal, String options,
												   String extra, long timeout);

	public abstract String v10fileConnectorFileDel(String pathServer, String pathLocal, long timeout);

	public abstract String v10fileConnectorDirectoryGet(String pathServer, String pathLocal, long timeout);

	public abstract boolean v10fileConnectorCheckPassword(String path, String password);

	public abstract void setDownloadPath(String path);

	public abstract void setUseDownload(boolean useDownload);

	public abstract boolean v10fileConnectorDecryptToFile(String src, String dst, String tag);

	public abstract byte[] v10fileConnectorDecryptToByteArray(String src, String tag);

	public abstract boolean v10fileConnectorDecryptByteArrayToFile(byte[] src, String dst, String tag);

	public abstract byte[] v10fileConnectorDecryptByteArrayToByteArray(byte[] src, String tag);

	public abstract boolean v10fileConnectorCryptFromByteArray(byte[] src, String dst, String tag);

	public abstract boolean v10fileConnectorCryptToFile(String src, String dst, String tag);

	public abstract byte[] v10fileConnectorCryptToByteArray(String src, String tag);

	public abstract byte[] v10fileConnectorCryptFromByteArrayToByteArray(byte[] src, String tag);

	public abstract String getAllTransactions(String path, long timeout);

	public abstract String deleteTransaction(String path, String txuuid, long timeout);

    public abstract String getTablesName(String path, String authData, String cookie, long timeout);

	public abstract String dropCache(String path, String user, String password, long timeout);

	public abstract String readCookie();


	/**
	 * The async forms drop the timeout parameter and return a FutureWrapper instead of a String.
	 */
	public abstract FutureWrapper tableStreamAsync(String host, boolean useJson, String table, String columns, String filter,
									String sort,
									int offset, int limit, String deviceId, String cookie);

	public abstract FutureWrapper retryTableStreamAsync(String host, boolean useJson, String streamId, String cookie,
				int offset, int limit, String deviceId);

	public abstract FutureWrapper deltaStreamAsync(String host, boolean useJson, String columns, String filter,
			String sort, int offset, int limit, String deviceId, String cookie);

	public abstract FutureWrapper requestAsync(String host, String method, String resource, String data,
							 String contentType, int retries, int retryDelay, String deviceId, String cookie);

	/**
	 * Like the other async forms, this takes no timeout. Otherwise it keeps the argument order of
	 * v6RetryRequest.
	 */
	public abstract FutureWrapper retryRequestAsync(String deviceId, String cookie, int retries, int retryDelay, String method);

	public abstract void unAuth();
}
