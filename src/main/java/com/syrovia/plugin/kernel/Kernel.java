package com.syrovia.plugin.kernel;

import androidx.annotation.NonNull;

import com.syrovia.plugin.api.ProgressCallListener;
import com.syrovia.plugin.api.ProgressCallPublisher;

/**
 * Contract for all core calls, implemented by KernelNative as native methods. It implements both
 * ProgressCallListener and ProgressCallPublisher, so the same object keeps the registered
 * listeners and receives the progress updates meant for them.
 */
public abstract class Kernel implements ProgressCallListener, ProgressCallPublisher {
    public abstract boolean initLogging           (String                   mobsDir                                                ) ;
    public abstract void    setLogLevel           (int                      level                                                  ) ;
    public abstract void    logTrace              (String                   message                                                ) ;
    public abstract void    logWarning            (String                   message                                                ) ;
    public abstract void    logFatal              (String                   message                                                ) ;
    public abstract String  getCoreVersion        (int                      versionType                                            ) ;
    public abstract boolean setSslChecks          (boolean                  enable                                                 ) ;
    public abstract boolean openBase              (String                   fileName                             , String key      ) ;
    public abstract boolean closeBase             (String                   fileName                                               ) ;
    public abstract String  readCookie            (                                                                                ) ;
    /**
     * Arguments are positional. KernelNative names them hiveName and sql.
     */
    public abstract String  query                 (String                   resource                             , String statement, long callId  ) ;
    /**
     * KernelNative names these two arguments hiveName and resourceName, in that order.
     */
    public abstract boolean clearDatabaseResource (String                   resourceName, String tableName                         ) ;
    public abstract void    unAuth                (                                                                                ) ;

    public abstract String  auth                  (String serverName, String login, String password, String clientType, String clientId, String clientBundle, String platformCode, String androidId, String cookie, long callId                                 ) ;
    public abstract String  v6Resources           (String ident, String nativeToken, long callId                                         ) ;
    /**
     * v6RetryTableStream takes a tag in place of ident and has no distinct or timestamp.
     * v6DeltaStream has no distinct and takes deltaAkId where this takes resourceName.
     */
    public abstract String  v6TableStream         (String ident, boolean once, String from, String delay, String distinct, String tag, long callId, int retryCount, int retryIntervalSec, String resourceName, String timestamp) ;
    public abstract String  v6Request             (@NonNull String ident, @NonNull String method, @NonNull String contentType,    @NonNull String accept, @NonNull String bodyBase64, long callId,  int retryCount, int retryIntervalSec, @NonNull String clientToken, @NonNull String clientIdent) ;
    public abstract String  v6RetryRequest        (@NonNull String tag, @NonNull String ident, long callId, int retryCount, int retryIntervalSec, @NonNull String clientToken) ;
    public abstract String  v6RetryTableStream    (String tag, boolean once, String from, String delay, long callId, int retryCount, int retryIntervalSec, String resourceName  ) ;
    public abstract String  v6DeltaStream         (String ident, boolean once, String from, String delay, String tag, long callId, int retryCount, int retryIntervalSec, String deltaAkId, String timestamp) ;
    public abstract String  v6State               (                                                                                ) ;
    public abstract boolean v6SetState            (String jsonText                                                                 ) ;
    /**
     * Deprecated but still abstract, so every Kernel subclass must still implement these WebDav
     * calls.
     */
    @Deprecated
    public abstract String  v6webdavPut           (String requestId, String ident, String destPath, long callId, int retryCount, int retryIntervalSec   ) ;
    @Deprecated
    public abstract String  v6webdavGet           (String requestId, String ident, String sourcePath, String destPath, long callId, int retryCount, int retryIntervalSec) ;

    @Deprecated
    public abstract String  v6webdavDelete        (String requestId, String ident, String path, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavMkCol         (String requestId, String ident, String path, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavPropFind      (String requestId, String ident, String path, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavOptions       (String requestId, String ident, String path, long callId, int retryCount, int retryIntervalSec ) ;

    /**
     * Same argument list as the deprecated WebDav path calls, but not deprecated.
     */
    public abstract String  v6head                (String requestId, String ident, String path, long callId, int retryCount, int retryIntervalSec                             ) ;
    public abstract String  syncLogsSchedule(String controlServerIdent, int enableFlag, int mbufHiveFlags, long callId     ) ;
    /**
     * completeSend is a boolean, while the flag arguments here and in syncLogsSchedule are ints.
     */
    public abstract String  syncLogs        (boolean completeSend, String controlServerIdent, int tailSize, int mbufHiveFlags, long callId ) ;

    public abstract String subscribeTopicsNative  (String topicList, long callId      ) ;
    public abstract String unsubscribeTopicsNative(String topicList, long callId) ;
    public abstract String pushNativeTopics        (                      long callId    ) ;
    public abstract String pushNativeTokens        (                      long callId) ;
    public abstract String pushNativeTokenAdd      (String token, long callId) ;
    public abstract String pushNativeTokensRemove  (String token, long callId) ;

    public abstract String dssCertificates        (String ident        , long callId ) ;
    public abstract String dssSign                (String ident, String certificateId, String pin, String purpose, String documentPath, String signingType, String contentType, String tag, long callId) ;
    public abstract String dssSigns               (long callId ) ;
    public abstract String dssRemove              (long signRequestId, long callId) ;

    public abstract String v10fileConnectorFileGet      (String ident, String path, String range, long callId) ;
    public abstract String v10fileConnectorFileGetMeta  (String ident, String path, long callId              ) ;
    public abstract String v10fileConnectorFilePut      (String ident, String path, String filePath, long callId) ;
    public abstract String v10fileConnectorFileDel      (String ident, String path, long callId    ) ;
    public abstract String v10fileConnectorDirectoryGet (String ident, String path, long callId) ;
    public abstract String getAllTransactions(String server, long callId) ;
    public abstract String deleteTransaction(String server, String transactionGuid, long callId) ;
    public abstract String getTablesName(String login, String password, String server, long callId) ;
    public abstract String dropCache(String login, String password, String server, long callId) ;

	public abstract void setLogEnabled(boolean enabled);

	public abstract boolean reKeyBase(String dbname, String password);

	public abstract String connectionStatus(String host, long timeout);

	public abstract String authWithChangePassword(String host, String login, String password, String newPassword,
										   String deviceid, String appId,
			String hhiveApp, String appVersion, String devicemodel, String pushid,
			String cookieMode, long timeout);

	public abstract String  v6Resources(String host, String path, String method, long timeout);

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

	public abstract void caPemFilePath(String path);

	public abstract String v10fileConnectorFileGet(String pathServer, String pathLocal, String options,
												   String extra, long timeout);

	public abstract String v10fileConnectorFilePut(String pathServer, String pathLocal, String options,
												   String extra, long timeout);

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
}
