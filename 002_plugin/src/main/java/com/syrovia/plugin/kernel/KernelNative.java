package com.syrovia.plugin.kernel;

import com.syrovia.plugin.api.ProgressCallListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Final singleton. Every Kernel operation is a native method resolved from the hhive library,
 * except the progress-listener registry, which lives in Java here.
 */
public final class KernelNative extends Kernel {
    /**
     * Assigned only in the static initializer. getInstance returns this field and never creates an
     * instance itself.
     */
    private static KernelNative instance;
    /**
     * Static, so ids are unique across the process. incrementAndGet makes the first id 1, so 0 is
     * never issued. Ids are never reused: three adds give 1, 2 and 3 even if listeners are removed
     * in between.
     */
    private static final AtomicLong idCounter = new AtomicLong( 0 );

    static {
        // If loadLibrary fails it throws UnsatisfiedLinkError, which is an Error and not an
        // Exception. That error passes through this catch and fails class initialization, and
        // every later access to KernelNative then throws NoClassDefFoundError.
        try {
            // The instance is built before the library loads. That works because JNI links native
            // methods on their first call, not when the object is constructed.
            instance = new KernelNative();
            System.loadLibrary( "hhive" );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so the instance built in the static initializer is the only one.
     */
    private KernelNative() {
    }

    @Override
    public native String auth( String host, String login, String password, String deviceid, String appId, String hhiveApp,
                               String appVersion, String deviceModel, final String pushToken, long timeout );

    @Override
    public native String authWithChangePassword( String host, String login, String password, String newPassword,
                                          String deviceid, String appId, String hhiveApp, String appVersion,
                                          String devicemodel, String pushid, String cookieMode, long timeout );

    /**
     * Plain read of the field set during class initialization. Class initialization completes
     * before this can run, so callers always see the assigned value.
     */
    public static KernelNative getInstance() {
        return instance;
    }

    @Override
    public native String connectionStatus( String host, long timeout );

    @Override
    public native void setLogEnabled( boolean enabled );

    @Override
    public native void setLogLevel( int logLevel );

    @Override
    public native boolean initLogging( String path );

    @Override
    public native void logTrace( String message );

    @Override
    public native void logWarning( String message );

    @Override
    public native void logFatal( String message );

    @Override
    public native String getCoreVersion( int flag );

    @Override
    public native String query( String sql, String fields, long timeout );

    @Override
    public native boolean openBase( String dbname, String password );

    @Override
    public native boolean reKeyBase( String dbname, String password );

    @Override
    public native boolean closeBase( String dbname );

    @Override
    public native boolean clearDatabaseResource( String dbname, String resourceId );

    @Override
    public native boolean setSslChecks( boolean check );

    @Override
    public native String v6Resources( String host, String path, String method, long timeout );

    @Override
    public native String v6TableStream( String host, boolean useJson, String table, String columns, String filter,
                                 String sort, long timeout, int offset, int limit, String deviceId, String cookie );

    @Override
    public native String v6RetryTableStream( String host, boolean useJson, String streamId, String cookie, long timeout,
                                      int offset, int limit, String deviceId );

    @Override
    public native String v6DeltaStream( String host, boolean useJson, String columns, String filter, String sort,
                                 long timeout, int offset, int limit, String deviceId, String cookie );

    @Override
    public native String v6Request( String host, String method, String resource, String data, String contentType,
                             long timeout, int retries, int retryDelay, String deviceId, String cookie );

    @Override
    public native String v6RetryRequest( String deviceId, String cookie, long timeout, int retries, int retryDelay, String method);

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

    @Override
    public native void caPemFilePath( String path );

    @Override
    public native String v6State();

    @Override
    public native boolean v6SetState( String stateJson );

    @Override
    public native String v6webdavPut( String url, String path, String data, long timeout, int retries, int retryDelay );

    @Override
    public native String v6webdavGet( String url, String path, String deviceid, String cookie, long timeout, int retries, int retryDelay );

    @Override
    public native String v6webdavDelete( String url, String path, String deviceid, long timeout, int retries, int retryDelay );

    @Override
    public native String v6webdavMkCol( String url, String path, String data, long timeout, int retries, int retryDelay );

    @Override
    public native String v6webdavPropFind( String url, String path, String data, long timeout, int retries, int retryDelay );

    @Override
    public native String v6webdavOptions( String url, String path, String data, long timeout, int retries, int retryDelay );

    @Override
    public native String v6head( String url, String auth, String method, long timeout, int retries, int retryDelay );

    @Override
    public native String syncLogsSchedule( String scheduleMask, int minLevel, int maxLevel, long timeout );

    @Override
    public native String syncLogs( boolean async, String scheduleMask, int minLevel, int maxLevel, long timeout );

    @Override
    public native String subscribeTopicsNative( String subscribe, long timeout );

    @Override
    public native String unsubscribeTopicsNative( String unsubscribe, long timeout );

    @Override
    public native String pushNativeTopics( long timeout );

    @Override
    public native String pushNativeTokens( long timeout );

    @Override
    public native String pushNativeTokenAdd( String addToken, long timeout );

    @Override
    public native String pushNativeTokensRemove( String removeTokens, long timeout );

    //sign
    @Override
    public native String dssCertificates( String pin, long timeout );

    @Override
    public native String dssSign( String path, String data, String tag, String extra, String userdata, String options,
                             String signType, String legacy, long timeout );

    @Override
    public native String dssSigns( long timeout );

    @Override
    public native String dssRemove( long index, long timeout );

    /**
     * Routes a progress update to the listener registered under id and passes its answer back. It
     * returns false when nothing is registered under that id, for example after removeListener or
     * for id 0, which is never issued.
     */
    @Override
    public final boolean onChangeProgress( String percent, long id ) {
        ProgressCallListener progressCallListener = progressListenerMap.get( id );
        if ( progressCallListener != null )
            return progressCallListener.onChangeProgress( percent, id );
        return false;
    }


    @Override
    public long addListener( ProgressCallListener progressCallListener ) {

        // The id is drawn before the put. If the put throws, that id is consumed and never handed
        // out.
        final long id = idCounter.incrementAndGet();
        // ConcurrentHashMap rejects null values, so a null listener throws NullPointerException
        // here. Registering the same listener twice gives two ids, and each must be removed
        // separately.
        this.progressListenerMap.put( id, progressCallListener );

        return id;
    }

    /**
     * Using ConcurrentHashMap lets add, remove and progress lookups run on different threads
     * without extra locking. It accepts no null keys or values. The field is declared after the
     * methods that use it, but it is initialized while the constructor runs inside the static
     * block, so it is set before getInstance can return.
     */
    private final Map<Long, ProgressCallListener> progressListenerMap = new ConcurrentHashMap<>();

    @Override
    public void removeListener( long id ) {
        // Removing an id that is not registered, or was already removed, does nothing. Later
        // progress updates for that id return false.
        this.progressListenerMap.remove( id );
    }

    @Override
    public native String v10fileConnectorFileGet( String pathServer, String pathLocal, String options, String extra,
                                           long timeout );

    @Override
    public native String v10fileConnectorFileGetMeta( String pathServer, String pathLocal, long timeout );

    @Override
    public native String v10fileConnectorFilePut( String pathServer, String pathLocal, String options, String extra,
                                           long timeout );

    @Override
    public native String v10fileConnectorFileDel( String pathServer, String pathLocal, long timeout );

    @Override
    public native String v10fileConnectorDirectoryGet( String pathServer, String pathLocal, long timeout );

    @Override
    public native boolean v10fileConnectorCheckPassword( String path, String password );

    @Override
    public native void setDownloadPath( String path );

    @Override
    public native void setUseDownload( boolean useDownload );

    @Override
    public native boolean v10fileConnectorDecryptToFile( String src, String dst, String tag );

    @Override
    public native byte[] v10fileConnectorDecryptToByteArray( String src, String tag );

    @Override
    public native boolean v10fileConnectorDecryptByteArrayToFile( byte[] src, String dst, String tag );

    @Override
    public native byte[] v10fileConnectorDecryptByteArrayToByteArray( byte[] src, String tag );

    @Override
    public native boolean v10fileConnectorCryptFromByteArray( byte[] src, String dst, String tag );

    @Override
    public native boolean v10fileConnectorCryptToFile( String src, String dst, String tag );

    @Override
    public native byte[] v10fileConnectorCryptToByteArray( String src, String tag );

    @Override
    public native byte[] v10fileConnectorCryptFromByteArrayToByteArray( byte[] src, String tag );

    @Override
    public native String getAllTransactions( String path, long timeout );

    @Override
    public native String deleteTransaction( String path, String txuuid, long timeout );

    @Override
    public native String readCookie();

    @Override
    public native String getTablesName( String path, String authData, String cookie, long timeout );

    @Override
    public native String dropCache( String path, String user, String password, long timeout );

    @Override
    public native void unAuth();

    /**
     * Native async variants. The FutureWrapper each one returns is created on the native side.
     */
    @Override
    public native FutureWrapper tableStreamAsync( String host, boolean useJson, String table, String columns,
                                           String filter, String sort, int offset, int limit, String deviceId, String cookie );

    @Override
    public native FutureWrapper retryTableStreamAsync( String host, boolean useJson, String streamId, String cookie,
                                                int offset, int limit, String deviceId );

    @Override
    public native FutureWrapper deltaStreamAsync( String host, boolean useJson, String columns, String filter,
                                           String sort, int offset, int limit, String deviceId, String cookie );

    @Override
    public native FutureWrapper requestAsync( String host, String method, String resource, String data,
                                       String contentType, int retries, int retryDelay, String deviceId, String cookie );

    @Override
    public native FutureWrapper retryRequestAsync( String deviceId, String cookie, int retries, int retryDelay, String method);
}
