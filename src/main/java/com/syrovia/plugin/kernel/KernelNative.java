/*
 * Concrete Kernel bound to a native library. Apart from progress routing, every method here is a
 * native declaration. The static block builds the single instance and then loads the library, and
 * getInstance returns that instance. Progress routing works through a process-wide id counter and
 * a concurrent map. addListener files a listener under a fresh id, onChangeProgress looks that id
 * up when the core reports, and removeListener drops the entry. Because the class is final and its
 * constructor private, these native bindings cannot be overridden or duplicated.
 */
package com.syrovia.plugin.kernel;

import com.syrovia.plugin.api.ProgressCallListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Binds Kernel to the "hhive" library. Every core call is native, and only the routing of progress
 * listeners is done in Java.
 */
public final class KernelNative extends Kernel {
    /**
     * Static initialisation runs in source order, so idCounter is already set by the time the
     * static block below constructs this instance. If an Exception is caught before the assignment
     * completes, this field stays null.
     */
    private static KernelNative instance;
    /**
     * A concurrent map, so listeners can be added, removed and looked up from different threads
     * without locking.
     */
    private final Map<Long, ProgressCallListener> progressListenerMap = new ConcurrentHashMap<>();
    /**
     * Static, so ids are unique across all calls in the process. The first id handed out is 1, so
     * 0 never names a listener.
     */
    private final static AtomicLong idCounter = new AtomicLong(0);
    /**
     * Returns the single instance that the static block creates.
     */
    public static KernelNative getInstance() {
        // No locking and no lazy creation are needed. The class initialiser has finished before
        // any static method runs, so every thread sees the same value.
        return instance;
    }

    static {
        // If loadLibrary fails it throws UnsatisfiedLinkError, which is an Error and not an
        // Exception. That error passes through this catch and fails class initialization, and
        // every later access to KernelNative then throws NoClassDefFoundError.
        try {
            // The instance is built before the library loads. That works because JNI links native
            // methods on their first call, not when the object is constructed.
            instance = new KernelNative();
            // The name has no prefix or extension. The platform maps it to its own library file
            // name, such as libhhive.so on Android.
            System.loadLibrary("hhive");
        } catch (Exception e) {
            // After printing, class initialisation still completes normally, so getInstance
            // returns whatever instance holds at that point.
            e.printStackTrace();
        }
    }

    /**
     * Private, so the static block is the only place that creates an instance.
     */
    private KernelNative() {
    }

    /**
     * With default JNI name lookup, renaming a native method, this class or its package breaks the
     * binding. Argument order and types must match what the library expects.
     */
    @Override public native void     unAuth                 (                                                                                  ) ;
    @Override public native void     setLogLevel            (int                  level                                                        ) ;
    @Override public native boolean  initLogging            (String               path                                                         ) ;
    @Override public native void     logTrace               (String               message                                                      ) ;
    @Override public native void     logWarning             (String               message                                                      ) ;
    @Override public native void     logFatal               (String               message                                                      ) ;
    @Override public native String   readCookie             (                                                                                  ) ;
    @Override public native String   getCoreVersion         (int                  depth                                                        ) ;
    /**
     * callId reaches the library as a Java long, the same type addListener returns and
     * onChangeProgress receives.
     */
    @Override public native String   query                  (String               databasePath    , String              sql, long callId       ) ;
    @Override public native boolean  openBase               (String               name            , String              key ) ;
    @Override public native boolean  closeBase              (String               name ) ;
    /**
     * Kernel names these parameters resourceName and tableName. Only their positions reach the
     * library.
     */
    @Override public native boolean  clearDatabaseResource  ( String               hiveName         , String              resourceName) ;
    @Override public native boolean  setSslChecks           (boolean              enable) ;
    @Override public native String   auth                   (String apiVersion, String baseUrl, String login, String password, String deviceId, String environmentSlug, String projectSlug, String versionProject, String headers, long callId ) ;
    @Override public native String   v6Resources            (String               databasePath, String headers, long callId                      ) ;
    @Override public native String   v6TableStream         (String               resourceName, boolean withCache, String transactionId, String data, String databasePath, String headers, long callId, int retryCount, int retryIntervalSec, String fileName, String args ) ;
    @Override public native String   v6RetryTableStream    (String               resourceName, boolean withCache, String transactionId, String databasePath, long callId, int retryCount, int retryIntervalSec, String fileName) ;
    @Override public native String   v6DeltaStream         (String               resourceName, boolean withCache, String data, String databasePath, String headers, long callId, int retryCount, int retryIntervalSec, String fileName, String args) ;
    @Override public native String   v6Request             (String               resourceName, String transactionId, String data, String databasePath, String headers, long callId, int retryCount, int retryIntervalSec, String fileName, String args ) ;
    @Override public native String   v6RetryRequest        (String               resourceName, String transactionId, long callId, int retryCount, int retryIntervalSec, String fileName) ;
    @Override public native String   v6State               (                                                                                  ) ;
    @Override public native boolean  v6SetState            (String               jsonText                                                     ) ;
    /**
     * Deprecated here as in Kernel, and still bound to the library.
     */
    @Deprecated @Override public native String   v6webdavPut           (String fileName, String resource, String headers, long callId, int retryCount, int retryIntervalSec) ;
    /**
     * Unlike v6webdavPut, this takes data between resource and headers.
     */
    @Deprecated @Override public native String   v6webdavGet           (String fileName, String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec     ) ;
    @Deprecated @Override public native String   v6webdavDelete        (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec) ;
    @Deprecated @Override public native String   v6webdavMkCol         (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec) ;
    @Deprecated @Override public native String   v6webdavPropFind      (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec) ;
    @Deprecated @Override public native String   v6webdavOptions       (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec) ;

    @Override public native String   v6head                (String resource, String data, String headers, long callId, int retryCount, int retryIntervalSec                      ) ;
    /**
     * callId comes last here and in syncLogs, unlike the v6 calls, where it precedes retryCount.
     */
    @Override public native String   syncLogsSchedule      (String controlServerIdent, int retryCount, int retryIntervalSec, long callId                   ) ;
    @Override public native String   syncLogs              (boolean completeSend, String controlServerIdent, int retryCount, int retryIntervalSec, long callId ) ;
    @Override public native String   subscribeTopicsNative  (String topicList, long callId      ) ;
    @Override public native String   unsubscribeTopicsNative(String topicList, long callId) ;
    @Override public native String   pushNativeTopics        (                      long callId    ) ;
    @Override public native String   pushNativeTokens        (                      long callId) ;
    @Override public native String   pushNativeTokenAdd      (String token, long callId) ;
    /**
     * Tokens and topics travel as single Strings, so the list format is fixed by the library, not
     * checked here.
     */
    @Override public native String   pushNativeTokensRemove(String tokenList, long callId) ;

    @Override public native String   dssCertificates        (String password     , long callId ) ;
    @Override public native String   dssSign                (String resource, String table, String params, String column, String rowId, String password, String certificateId, String certificatePin, long callId) ;
    @Override public native String   dssSigns               (long callId ) ;
    /**
     * The only native in this class that takes two longs. Swapping signRequestId and callId still
     * compiles.
     */
    @Override public native String   dssRemove              (long signRequestId, long callId) ;

    /**
     * Hands the update to the listener registered under this id and returns its answer. An unknown
     * or already removed id gives false.
     */
    @Override
    public final boolean onChangeProgress(String stateString, long id) {
        // A plain read of the concurrent map. If removeListener runs right after this get, the
        // listener still receives this update, because its reference is already held.
        ProgressCallListener progressCallListener = progressListenerMap.get(id);
        if (progressCallListener != null) {
            // The same id is passed on, so a listener registered twice can tell its two
            // registrations apart.
            return progressCallListener.onChangeProgress(stateString, id);
        }
        return false;
    }

    @Override public long addListener(ProgressCallListener progressCallListener) {
        // incrementAndGet gives a fresh id even for concurrent calls. Adding the same listener
        // twice gives two ids, and both stay registered.
        long id = idCounter.incrementAndGet();
        // Every id is fresh, so this put never replaces an earlier listener.
        progressListenerMap.put(id, progressCallListener);
        // The map holds a strong reference, so the listener and anything it references stay
        // reachable until removeListener is called with this id.
        return id;
    }

    /**
     * Unknown ids are ignored. Each addListener must be matched by a removeListener, or its entry
     * stays in the map.
     */
    @Override public void removeListener(long id) {
        // ConcurrentHashMap.remove with an absent key returns null and changes nothing, which is
        // why unknown ids need no check.
        progressListenerMap.remove(id);
    }

    /**
     * As in Kernel, Get names fileNameTo first and Put names fileNameFrom first. The library
     * receives them by position, so only the order matters.
     */
    @Override public native String   v10fileConnectorFileGet      (String fileNameTo, String fileNameFrom, String mountName, long callId ) ;
    @Override public native String   v10fileConnectorFileGetMeta  (String fileName, String mountName, long callId      ) ;
    @Override public native String   v10fileConnectorFilePut      (String fileNameFrom, String fileNameTo, String mountName, long callId ) ;
    @Override public native String   v10fileConnectorFileDel      (String fileName, String mountName, long callId           ) ;
    @Override public native String   v10fileConnectorDirectoryGet (String directoryName, String mountName, long callId      ) ;
    @Override public native String   getAllTransactions(String resource, long callId) ;
    @Override public native String   deleteTransaction(String resource, String transactionId, long callId) ;
    /**
     * getTablesName and dropCache have identical signatures, so only the method name selects the
     * operation.
     */
    @Override public native String   getTablesName(String databasePath, String resourceName, String params, long callId) ;
    @Override public native String   dropCache(String databasePath, String resourceName, String params, long callId) ;

    /**
     * Twelve parameters: auth's ten, with newPassword and newPasswordAgain inserted right after
     * password.
     */
    @Override
    public native String authWithChangePassword( String apiVersion, String baseUrl, String login, String password,
                                          String newPassword, String newPasswordAgain, String deviceId, String environmentSlug,
                                          String projectSlug, String versionProject, String headers, long callId );

    /**
     * Has no callId parameter. The result comes back as text, not a boolean.
     */
    @Override
    public native String connectionStatus( String host, long timeout );

    @Override
    public native void setLogEnabled( boolean enabled );

    /**
     * Takes the base name and the new password only, with no argument for the current key.
     */
    @Override
    public native boolean reKeyBase( String dbname, String password );

    /**
     * Overloaded with the three-argument v6Resources above. For overloaded natives, JNI uses the
     * long symbol name that includes the argument signature, so changing either parameter list
     * changes which symbol is looked up.
     */
    @Override
    public native String v6Resources( String databasePath, String key, String headers, long callId );

    /**
     * The web* natives are declared in a different order from Kernel. That has no effect, since
     * binding goes by name and signature, not by position in the class.
     */
    @Override
    public native String webGet( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webPost( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webTrace( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webHead( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webPut( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webDel( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webPatch( String host, String method, String data, int retries, int retryDelay, long timeout );

    @Override
    public native String webOptions( String host, String method, String data, int retries, int retryDelay, long timeout );

    /**
     * Returns void, so the call gives no result to check.
     */
    @Override
    public native void caPemFilePath( String path );

    /**
     * Overloaded with the three-argument Get, so this binding also uses the signature-qualified
     * JNI name. Here local precedes remote.
     */
    @Override
    public native String v10fileConnectorFileGet( String local, String remote, String mount, String key,
                                           long callId );

    /**
     * Overloaded with the three-argument Put in the same way as Get above, with local before
     * remote.
     */
    @Override
    public native String v10fileConnectorFilePut( String local, String remote, String mount, String key,
                                           long callId );

    /**
     * The result is only a boolean match flag.
     */
    @Override
    public native boolean v10fileConnectorCheckPassword( String path, String password );

    /**
     * setDownloadPath and setUseDownload are separate calls, and the path and the switch are set
     * independently.
     */
    @Override
    public native void setDownloadPath( String path );

    @Override
    public native void setUseDownload( boolean useDownload );

    /**
     * The crypto natives return boolean when writing to dst and byte[] when producing bytes,
     * following the pairing declared in Kernel.
     */
    @Override
    public native boolean v10fileConnectorDecryptToFile( String src, String dst, String key );

    @Override
    public native byte[] v10fileConnectorDecryptToByteArray( String src, String key );

    @Override
    public native boolean v10fileConnectorDecryptByteArrayToFile( byte[] src, String dst, String key );

    @Override
    public native byte[] v10fileConnectorDecryptByteArrayToByteArray( byte[] src, String key );

    /**
     * Same shape as v10fileConnectorDecryptByteArrayToFile: byte[] src and String dst.
     */
    @Override
    public native boolean v10fileConnectorCryptFromByteArray( byte[] src, String dst, String key );

    @Override
    public native boolean v10fileConnectorCryptToFile( String src, String dst, String key );

    @Override
    public native byte[] v10fileConnectorCryptToByteArray( String src, String key );

    @Override
    public native byte[] v10fileConnectorCryptFromByteArrayToByteArray( byte[] src, String key );

    /**
     * Native async variants. The FutureWrapper each one returns is created on the native side.
     */
    @Override
    public native FutureWrapper tableStreamAsync( String host, boolean useJson, String table, String columns,
                                           String filter, String sort, int offset, int limit, String deviceId, String cookie );

    /**
     * FutureWrapper declares no members, so Java code can only hold or pass along the handle this
     * returns.
     */
    @Override
    public native FutureWrapper retryTableStreamAsync( String host, boolean useJson, String streamId, String cookie,
                                                int offset, int limit, String deviceId );

    /**
     * Same order as tableStreamAsync without the table argument.
     */
    @Override
    public native FutureWrapper deltaStreamAsync( String host, boolean useJson, String columns, String filter,
                                           String sort, int offset, int limit, String deviceId, String cookie );

    /**
     * deviceId and cookie are passed explicitly, with no headers String as in the synchronous
     * calls.
     */
    @Override
    public native FutureWrapper requestAsync( String host, String method, String resource, String data,
                                       String contentType, int retries, int retryDelay, String deviceId, String cookie );

    /**
     * Takes no host, resource or data, only the device, cookie, retry settings and method.
     */
    @Override
    public native FutureWrapper retryRequestAsync( String deviceId, String cookie, int retries, int retryDelay, String method);
}
