package com.syrovia.plugin.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrovia.plugin.kernel.Kernel;
import com.syrovia.plugin.models.BaseStatus;

import java.util.concurrent.ExecutorService;

/**
 * File connector scope. Each public method wraps a private ...Now helper that calls the kernel
 * synchronously on whichever thread executes the Call. Results are parsed into BaseStatus unless
 * another tClass is given.
 */
public class FileConnectorApi extends HyperHiveAPIScope{

    FileConnectorApi(@NonNull HyperHiveState state, @NonNull Kernel kernel, @NonNull Context applicationContext, @NonNull Util util, @NonNull ExecutorService executorService){
        super(state, kernel, applicationContext, util, executorService);
    }

    /**
     *  Download file from connector
     * @param fileNameTo The same as v10fileConnectorFileGet
     * @param fileNameFrom The same as v10fileConnectorFileGet
     * @param mountName The same as v10fileConnectorFileGet
     */
    public Call<BaseStatus> fileGet(@NonNull final String fileNameTo, @NonNull final String fileNameFrom, final String mountName){
        // The destination comes first, then the source. filePut takes them the other way round.
        return fileGet(fileNameTo, fileNameFrom, mountName, BaseStatus.class);
    }

    /**
     *  Download file from connector
     * @param fileNameTo The same as v10fileConnectorFileGet
     * @param fileNameFrom The same as v10fileConnectorFileGet
     * @param mountName The same as v10fileConnectorFileGet
     */
    public <T extends BaseStatus> Call<T> fileGet(@NonNull final String fileNameTo, @NonNull final String fileNameFrom, final String mountName, final Class<T> tClass){
        return new HyperHiveCall<T>() {
            @Override
            protected T result() {
                // The progress listener id is read when result() runs, not when the Call is built.
                String res = fileGetNow(fileNameTo, fileNameFrom, mountName, getIdProgressListener());
                return  util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Arguments are forwarded to the kernel in the same order, destination before source.
     */
    private String fileGetNow(String fileNameTo, String fileNameFrom, String mountName, long idProgressListener) {
        return kernel.v10fileConnectorFileGet(fileNameTo, fileNameFrom, mountName, idProgressListener);
    }

    /**
     *  Get metafile from connector
     * @param fileName The same as v10fileConnectorFileGetMeta
     * @param mountName The same as v10fileConnectorFileGetMeta
     */
    public Call<BaseStatus> fileGetMeta(@NonNull final String fileName, final String mountName){
        return fileGetMeta(fileName, mountName, BaseStatus.class);
    }

    /**
     *  Get metafile from connector
     * @param fileName The same as v10fileConnectorFileGetMeta
     * @param mountName The same as v10fileConnectorFileGetMeta
     */
    public <T extends BaseStatus> Call<T> fileGetMeta(@NonNull final String fileName, final String mountName, final Class<T> tClass){
        return new HyperHiveCall<T>() {
            @Override
            protected T result() {
                String res = fileGetMetaNow(fileName, mountName, getIdProgressListener());
                return  util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String fileGetMetaNow(String fileName, String mountName, long idProgressListener) {
        return kernel.v10fileConnectorFileGetMeta(fileName, mountName, idProgressListener);
    }

    /**
    *  Upload file on connector
     * @param fileNameFrom the same as v10fileConnectorFilePut
     * @param fileNameTo the same as v10fileConnectorFilePut
     * @param mountName the same as v10fileConnectorFilePut
     */
    public Call<BaseStatus> filePut(@NonNull final String fileNameFrom, @NonNull final String fileNameTo, @NonNull final String mountName){
        // The source comes first, then the destination, which is the reverse of fileGet. mountName
        // is @NonNull here, while the get, meta, delete and directory methods leave it
        // unannotated.
        return filePut(fileNameFrom, fileNameTo, mountName, BaseStatus.class);
    }

    /**
     *  Upload file on connector
     * @param fileNameFrom the same as v10fileConnectorFilePut
     * @param fileNameTo the same as v10fileConnectorFilePut
     * @param mountName the same as v10fileConnectorFilePut
     */
    public <T extends BaseStatus> Call<T> filePut(@NonNull final String fileNameFrom, @NonNull final String fileNameTo, @NonNull final String mountName, final Class<T> tClass){
        return new HyperHiveCall<T>(kernel, service, state) {
            @Override
            protected T result() {
                String res = filePutNow(fileNameFrom, fileNameTo, mountName, getIdProgressListener());
                return  util.getStatusFromJson(res, tClass);
            }
        };
    }

    /**
     * Arguments are forwarded in the same order, source before destination.
     */
    private String filePutNow(String fileNameFrom, String fileNameTo, String mountName, long idProgressListener) {
        return kernel.v10fileConnectorFilePut(fileNameFrom, fileNameTo, mountName, idProgressListener);
    }

    /**
     *  Delete file on connector
     * @param fileName the same as v10fileConnectorFileDel
     */
    public Call<BaseStatus> fileDelete(@NonNull final String fileName, final String mountName){
        // Defaults the result type to BaseStatus; use the tClass overload to parse into a
        // subclass.
        return fileDelete(fileName, mountName, BaseStatus.class);
    }

    /**
     *  Delete file on connector
     * @param fileName the same as v10fileConnectorFileDel
     */
    public <T extends BaseStatus> Call<T> fileDelete(@NonNull final String fileName, final String mountName, final Class<T> tClass){
        return new HyperHiveCall<T>() {
            @Override
            protected T result() {
                String res = fileDeleteNow(fileName, mountName, getIdProgressListener());
                return  util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String fileDeleteNow(String fileName, String mountName, long idProgressListener) {
        return kernel.v10fileConnectorFileDel(fileName, mountName, idProgressListener);
    }

    /**
     *  Get directory data from connector
     * @param directoryName the same as v10fileConnectorDirectoryGet
     */
    public Call<BaseStatus> directoryGet(@NonNull final String directoryName, final String mountName){
        // Defaults the result type to BaseStatus; the tClass overload parses the same JSON into a
        // subclass.
        return directoryGet(directoryName, mountName, BaseStatus.class);
    }

    /**
     *  Get directory data from connector
     * @param directoryName the same as v10fileConnectorDirectoryGet
     */
    public <T extends BaseStatus> Call<T> directoryGet(@NonNull final String directoryName, final String mountName, final Class<T> tClass){
        return new HyperHiveCall<T>() {
            @Override
            protected T result() {
                String res = directoryGetNow(directoryName, mountName, getIdProgressListener());
                return  util.getStatusFromJson(res, tClass);
            }
        };
    }

    private String directoryGetNow(String directoryName, String mountName, long idProgressListener) {
        return kernel.v10fileConnectorDirectoryGet(directoryName, mountName, idProgressListener);
    }
}
