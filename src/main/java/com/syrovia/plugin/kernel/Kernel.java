/*
 * Declares every operation the Java side can ask of the native core: logging, keyed bases and SQL,
 * sign-in and the resource scheme, table and delta streams, requests with retries, saved state,
 * push topics and tokens, signing, file connector transfers and byte or file crypto, raw web
 * verbs, and async forms. Most network-facing methods take a long callId and return the core's
 * answer as a String, while setup and local-file methods return boolean, void or byte[]. The core
 * reports progress through onChangeProgress with a long id, which reaches listeners registered
 * with addListener. Callers depend only on these signatures, so KernelNative has to keep each one
 * in step.
 */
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
    /**
     * Returns a success flag, unlike the three log* methods below. Those return void, so a caller
     * cannot tell whether a message was written.
     */
    public abstract boolean initLogging           (String                   path                                                   ) ;
    /**
     * The level is a plain int with no range check in this declaration, so the meaning of each
     * value is set by the implementation.
     */
    public abstract void    setLogLevel           (int                      level                                                  ) ;
    public abstract void    logTrace              (String                   message                                                ) ;
    public abstract void    logWarning            (String                   message                                                ) ;
    public abstract void    logFatal              (String                   message                                                ) ;
    public abstract String  getCoreVersion        (int                      depth                                                  ) ;
    public abstract boolean setSslChecks          (boolean                  enable                                                 ) ;
    /**
     * The key is taken only here. closeBase takes just the file name, so no key is needed to close
     * a base.
     */
    public abstract boolean openBase              (String                   fileName                             , String key      ) ;
    public abstract boolean closeBase             (String                   fileName                                               ) ;
    /**
     * Takes no arguments and no callId, so the cookie it returns is the implementation's current
     * one rather than something tied to a single call.
     */
    public abstract String  readCookie            (                                                                                ) ;
    /**
     * SQL arrives as one text with no slot for bound values, so values must already be embedded as
     * escaped literals, the way PreferenceFromDBHelper builds them.
     */
    public abstract String  query                 (String                   databasePath                         , String sql, long callId        ) ;
    /**
     * KernelNative names these two arguments hiveName and resourceName, in that order.
     */
    public abstract boolean clearDatabaseResource (String                   resourceName, String tableName                         ) ;
    /**
     * Takes nothing and returns void, so the call itself gives no sign of whether a sign-in was
     * active.
     */
    public abstract void    unAuth                (                                                                                ) ;

    /**
     * headers is a single String, so the caller serialises any set of headers before the call.
     * apiVersion takes the same text that VersionAPI.version carries.
     */
    public abstract String  auth                  (String apiVersion, String baseUrl, String login, String password, String deviceId, String environmentSlug, String projectSlug, String versionProject, String headers, long callId                            ) ;
    /**
     * With two Strings and a long, this overload is chosen. The four-argument v6Resources further
     * down inserts a key between databasePath and headers.
     */
    public abstract String  v6Resources           (String databasePath, String headers, long callId                                      ) ;
    /**
     * v6RetryTableStream takes no data, headers or args. v6DeltaStream takes no transactionId.
     */
    public abstract String  v6TableStream         (String resourceName, boolean withCache, String transactionId, String data, String databasePath, String headers, long callId, int retryCount, int retryIntervalSec, String fileName, String args) ;
    public abstract String  v6Request             (@NonNull String resourceName, @NonNull String transactionId, @NonNull String data,    @NonNull String databasePath, @NonNull String headers, long callId,  int retryCount, int retryIntervalSec, @NonNull String fileName, @NonNull String args) ;
    /**
     * Keeps resourceName, transactionId and fileName from v6Request and drops data, databasePath,
     * headers and args.
     */
    public abstract String  v6RetryRequest        (@NonNull String resourceName, @NonNull String transactionId, long callId, int retryCount, int retryIntervalSec, @NonNull String fileName) ;
    /**
     * Unlike v6RetryRequest, this retry still takes databasePath and withCache.
     */
    public abstract String  v6RetryTableStream    (String resourceName, boolean withCache, String transactionId, String databasePath, long callId, int retryCount, int retryIntervalSec, String fileName ) ;
    /**
     * Apart from the missing transactionId, the arguments follow v6TableStream in the same order.
     */
    public abstract String  v6DeltaStream         (String resourceName, boolean withCache, String data, String databasePath, String headers, long callId, int retryCount, int retryIntervalSec, String fileName, String args) ;
    /**
     * v6State returns the state as text, and v6SetState accepts text back as jsonText.
     * PreferenceFromDBHelper stores that text in its key-value table so it can be handed back
     * later.
     */
    public abstract String  v6State               (                                                                                ) ;
    public abstract boolean v6SetState            (String jsonText                                                                 ) ;
    /**
     * Deprecated but still abstract, so every Kernel subclass must still implement these WebDav
     * calls.
     */
    @Deprecated
    public abstract String  v6webdavPut           (String fileName, String resource, String headers, long callId, int retryCount, int retryIntervalSec  ) ;
    /**
     * Unlike v6webdavPut, Get also takes data, placed between resource and headers.
     */
    @Deprecated
    public abstract String  v6webdavGet           (String fileName, String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec     ) ;

    /**
     * Delete, MkCol, PropFind and Options share one signature with no fileName, so calling the
     * wrong one of the four still compiles.
     */
    @Deprecated
    public abstract String  v6webdavDelete        (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavMkCol         (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavPropFind      (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec ) ;
    @Deprecated
    public abstract String  v6webdavOptions       (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec ) ;

    /**
     * Same argument list as the deprecated WebDav path calls, but not deprecated.
     */
    public abstract String  v6head                (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec                            ) ;
    /**
     * Here and in syncLogs, callId comes last, whereas most core calls put it before the retry
     * arguments.
     */
    public abstract String  syncLogsSchedule(String controlServerIdent, int retryCount, int retryIntervalSec, long callId  ) ;
    /**
     * completeSend is a boolean, while the retry arguments here and in syncLogsSchedule are ints.
     */
    public abstract String  syncLogs        (boolean completeSend, String controlServerIdent, int retryCount, int retryIntervalSec, long callId ) ;

    /**
     * Each topic or token list travels as one String, so the caller decides the list format.
     * pushNativeTopics and pushNativeTokens take only a callId.
     */
    public abstract String subscribeTopicsNative  (String topicList, long callId      ) ;
    public abstract String unsubscribeTopicsNative(String topicList, long callId) ;
    public abstract String pushNativeTopics        (                      long callId    ) ;
    public abstract String pushNativeTokens        (                      long callId) ;
    public abstract String pushNativeTokenAdd      (String token, long callId) ;
    public abstract String pushNativeTokensRemove  (String tokenList, long callId) ;

    /**
     * Both this method and dssSign take the password as a plain String. dssSign also takes a
     * certificateId and a certificatePin besides it.
     */
    public abstract String dssCertificates        (String password     , long callId ) ;
    public abstract String dssSign                (String resource, String table, String params, String column, String rowId, String password, String certificateId, String certificatePin, long callId) ;
    public abstract String dssSigns               (long callId ) ;
    /**
     * The target is named by a long signRequestId, while the other ids in this group are Strings.
     */
    public abstract String dssRemove              (long signRequestId, long callId) ;

    /**
     * Get lists fileNameTo before fileNameFrom, while Put lists fileNameFrom before fileNameTo.
     * Because all of them are Strings, swapping the two still compiles.
     */
    public abstract String v10fileConnectorFileGet      (String fileNameTo, String fileNameFrom, String mountName, long callId) ;
    public abstract String v10fileConnectorFileGetMeta  (String fileName, String mountName, long callId      ) ;
    public abstract String v10fileConnectorFilePut      (String fileNameFrom, String fileNameTo, String mountName, long callId) ;
    public abstract String v10fileConnectorFileDel      (String fileName, String mountName, long callId ) ;
    public abstract String v10fileConnectorDirectoryGet (String directoryName, String mountName, long callId) ;
    public abstract String getAllTransactions(String resource, long callId) ;
    public abstract String deleteTransaction(String resource, String transactionId, long callId) ;
    /**
     * getTablesName and dropCache have identical signatures, so the compiler cannot catch one used
     * in place of the other.
     */
    public abstract String getTablesName(String databasePath, String resourceName, String params, long callId) ;
    public abstract String dropCache(String databasePath, String resourceName, String params, long callId) ;

	public abstract void setLogEnabled(boolean enabled);

	/**
	 * Takes the base name and the new password. Unlike openBase, there is no argument for the
	 * current key.
	 */
	public abstract boolean reKeyBase(String dbname, String password);

	/**
	 * timeout is a long and the result is a String, not a boolean, so callers must read the text
	 * to learn the status.
	 */
	public abstract String connectionStatus(String host, long timeout);

	/**
	 * auth's arguments, with newPassword and newPasswordAgain inserted right after password and
	 * everything else in the same order.
	 */
	public abstract String authWithChangePassword(String apiVersion, String baseUrl, String login, String password,
										   String newPassword, String newPasswordAgain,
			String deviceId, String environmentSlug, String projectSlug, String versionProject,
			String headers, long callId);

	/**
	 * Overload resolution picks by argument count. For example, v6Resources("main.db", "k", "{}",
	 * 5L) binds here, while v6Resources("main.db", "{}", 5L) binds to the three-argument form.
	 */
	public abstract String  v6Resources(String databasePath, String key, String headers, long callId);

	/**
	 * Every web* method uses the order host, method, data, retries, retryDelay, timeout, with
	 * timeout last. v6Request puts its callId before the retries. An int literal widens silently
	 * to long, so calling webGet(h, m, d, 30000, 3, 1) with the slots mixed up still compiles.
	 */
	public abstract String webPost(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webGet(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webDel(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webPut(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webHead(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webPatch(String host, String method, String data, int retries, int retryDelay, long timeout);

	public abstract String webOptions(String host, String method, String data, int retries, int retryDelay, long timeout);

	/**
	 * webTrace and the other seven web* methods share one signature, so the verb is chosen only by
	 * which method is called.
	 */
	public abstract String webTrace(String host, String method, String data, int retries, int retryDelay, long timeout);

	/**
	 * Returns void, so this call gives no result to check whether the path was accepted.
	 */
	public abstract void caPemFilePath(String path);

	/**
	 * Overload with a key after mount. Its parameters are named local and remote, while the
	 * three-argument Get uses fileNameTo and fileNameFrom in that order.
	 */
	public abstract String v10fileConnectorFileGet(String local, String remote, String mount,
												   String key, long callId);

	/**
	 * Overload with a key after mount. Here local precedes remote, matching the three-argument
	 * Put's fileNameFrom before fileNameTo.
	 */
	public abstract String v10fileConnectorFilePut(String local, String remote, String mount,
												   String key, long callId);

	/**
	 * Returns only a boolean, so a caller learns whether the password matched but nothing more.
	 */
	public abstract boolean v10fileConnectorCheckPassword(String path, String password);

	/**
	 * The path and the on/off switch of setUseDownload are set by separate calls, in either order.
	 */
	public abstract void setDownloadPath(String path);

	public abstract void setUseDownload(boolean useDownload);

	/**
	 * The eight crypto helpers cover every pairing of file path or byte array as source, and file
	 * or byte array as target, for decrypt and for encrypt. Those that write to dst return
	 * boolean, and those that produce bytes return byte[].
	 */
	public abstract boolean v10fileConnectorDecryptToFile(String src, String dst, String key);

	public abstract byte[] v10fileConnectorDecryptToByteArray(String src, String key);

	public abstract boolean v10fileConnectorDecryptByteArrayToFile(byte[] src, String dst, String key);

	public abstract byte[] v10fileConnectorDecryptByteArrayToByteArray(byte[] src, String key);

	/**
	 * Takes byte[] src and String dst, the same shape as v10fileConnectorDecryptByteArrayToFile.
	 * Its name omits the ToFile that the decrypt counterpart carries.
	 */
	public abstract boolean v10fileConnectorCryptFromByteArray(byte[] src, String dst, String key);

	public abstract boolean v10fileConnectorCryptToFile(String src, String dst, String key);

	public abstract byte[] v10fileConnectorCryptToByteArray(String src, String key);

	public abstract byte[] v10fileConnectorCryptFromByteArrayToByteArray(byte[] src, String key);

	/**
	 * The async forms drop the callId parameter and return a FutureWrapper instead of a String.
	 */
	public abstract FutureWrapper tableStreamAsync(String host, boolean useJson, String table, String columns, String filter,
									String sort,
									int offset, int limit, String deviceId, String cookie);

	/**
	 * Unlike tableStreamAsync, this puts cookie before offset and limit and ends with deviceId.
	 */
	public abstract FutureWrapper retryTableStreamAsync(String host, boolean useJson, String streamId, String cookie,
				int offset, int limit, String deviceId);

	/**
	 * Same order as tableStreamAsync with the table argument removed.
	 */
	public abstract FutureWrapper deltaStreamAsync(String host, boolean useJson, String columns, String filter,
			String sort, int offset, int limit, String deviceId, String cookie);

	/**
	 * The async forms take deviceId and cookie as arguments, where the synchronous v6 calls take a
	 * headers String. retries and retryDelay are ints, as in the web* methods.
	 */
	public abstract FutureWrapper requestAsync(String host, String method, String resource, String data,
							 String contentType, int retries, int retryDelay, String deviceId, String cookie);

	/**
	 * Like the other async forms, this takes no callId. Otherwise it keeps the argument order of
	 * v6RetryRequest.
	 */
	public abstract FutureWrapper retryRequestAsync(String deviceId, String cookie, int retries, int retryDelay, String method);
}
