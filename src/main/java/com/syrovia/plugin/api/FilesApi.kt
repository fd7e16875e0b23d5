package com.syrovia.plugin.api

import android.content.Context

import com.syrovia.plugin.kernel.Kernel
import com.syrovia.plugin.models.BaseStatus

import java.util.concurrent.ExecutorService

/**
 * Each method only builds a Call. The kernel is not touched until result() runs on that call, so
 * creating a call never reads, writes or sends a file.
 */
class FilesApi(state : HyperHiveState,
               kernel : Kernel,
               context: Context,
               util: Util,
               executorService: ExecutorService
)
    : HyperHiveAPIScope(state, kernel, context, util, executorService)
{
    /**
     * Gets a file from the server into a local file.
     * @param local path to the file where to store downloaded file.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param key the key used to encrypt file.
     * @param gson the class of the model class where all server side response fields are mapped using Google Gson.
     * @return response json mapped into the [gson] class.
     */
    @JvmOverloads
    fun <T : BaseStatus> fileGet(local: String, remote: String, mount: String, gson: Class<T>, key: String = "") : Call<T> {
        // Arguments are captured here, but the download itself happens inside result().
        // idProgressListener is read from this call only when result() runs, so a listener must be
        // attached before then to see progress.
        return object : HyperHiveCall<T>(){
            override fun result(): T {
                // The kernel returns a JSON string, which util maps into the requested gson class.
                return util.getStatusFromJson(kernel.v10fileConnectorFileGet(local, remote, mount, key, this.idProgressListener), gson)
            }
        }
    }

    /**
     * Gets a file from the server into a local file.
     * @param local path to the file where to store downloaded file.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param key the key used to encrypt file.
     * @return response json mapped into the simple [BaseStatus] class.
     */
    @JvmOverloads
    fun fileGet(local: String, remote: String, mount: String, key: String = "") : Call<BaseStatus> {
        // Delegates with BaseStatus, so the result is mapped only into the base status class. Use
        // the generic overload with a subclass to map further response fields.
        return fileGet(local, remote, mount, BaseStatus::class.java, key)
    }

    /**
     * Gets file metadata from the server.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param gson the class of the model class where all server side response fields are mapped using Google Gson.
     * @return response json mapped into the [gson] class.
     */
    fun <T : BaseStatus> fileGetMeta(remote: String, mount: String, gson: Class<T>) : Call<T> {
        return object : HyperHiveCall<T>(){
            override fun result(): T {
                // Metadata takes no key, unlike get and put, so nothing is forwarded for
                // encryption.
                return util.getStatusFromJson(kernel.v10fileConnectorFileGetMeta(remote, mount, this.idProgressListener), gson)
            }
        }
    }

    /**
     * Gets file metadata from the server.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @return response json mapped into the simple [BaseStatus] class.
     */
    fun fileGetMeta(remote: String, mount: String) : Call<BaseStatus> {
        return fileGetMeta(remote, mount, BaseStatus::class.java)

    }

    /**
     * Puts a local file to the server
     * @param local local path to the file.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param key the key used to encrypt file.
     * @param gson the class of the model class where all server side response fields are mapped using Google Gson.
     * @return response json mapped into the [gson] class.
     */
    @JvmOverloads
    fun <T : BaseStatus> filePut(local: String, remote: String, mount: String, gson: Class<T>, key: String = "") : Call<T> {
        return object : HyperHiveCall<T>(){
            override fun result(): T {
                // The key is forwarded to the kernel unchanged. This layer applies no encryption
                // of its own.
                return util.getStatusFromJson(kernel.v10fileConnectorFilePut(local, remote, mount, key, idProgressListener), gson)
            }
        }
    }

    /**
     * Puts a local file to the server
     * @param local local path to the file.
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param key the key used to encrypt file.
     * @return response json mapped into the simple [BaseStatus] class.
     */
    @JvmOverloads
    fun filePut(local: String, remote: String, mount: String, key: String = "") : Call<BaseStatus> {
        // Argument order differs from the generic overload: there gson sits before key, so this
        // delegation must keep the class in the fourth position and the key last.
        return filePut(local, remote, mount, BaseStatus::class.java, key)
    }

    /**
     * delete file
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @param gson the class of the model class where all server side response fields are mapped using Google Gson.
     * @return response json mapped into the [gson] class.
     */
    fun <T : BaseStatus> fileDelete(remote: String, mount: String, gson: Class<T>) : Call<T> {
        return object : HyperHiveCall<T>(){
            override fun result(): T {
                // Same deferred pattern: the remote file is removed only when result() runs, not
                // when the call is created.
                return util.getStatusFromJson(kernel.v10fileConnectorFileDel(remote, mount, idProgressListener), gson)
            }
        }
    }

    /**
     * delete file
     * @param remote server side path to the file.
     * @param mount the name of the file mount.
     * @return response json mapped into the simple [BaseStatus] class.
     */
    fun fileDelete(remote: String, mount: String) : Call<BaseStatus> {
        return fileDelete(remote, mount, BaseStatus::class.java)
    }

    /**
     * list files in a directory
     * @param remote server side path to the directory.
     * @param mount the name of the file mount.
     * @param gson the class of the model class where all server side response fields are mapped using Google Gson.
     */
    fun <T : BaseStatus> directoryGet(remote: String, mount: String, gson: Class<T>) : Call<T> {
        return object : HyperHiveCall<T>(){
            override fun result(): T {
                return util.getStatusFromJson(kernel.v10fileConnectorDirectoryGet(remote, mount, idProgressListener), gson)
            }
        }
    }

    /**
     * list files in a directory
     * @param remote server side path to the directory.
     * @param mount the name of the file mount.
     */
    fun directoryGet(remote: String, mount: String) : Call<BaseStatus> {
        return directoryGet(remote, mount, BaseStatus::class.java)

    }
    /**
     * @param from path to encrypted file.
     * @param to path to resulting decrypted file.
     * @param key for decrypting the file.
     * @return true on success.
     */
    fun fileDecrypt(from: String, to: String, key: String): Call<Boolean> {
        return object : HyperHiveCall<Boolean>(){
            override fun result(): Boolean {
                // Unlike the server calls, the crypto calls return the kernel value directly, with
                // no JSON mapping and no progress listener passed.
                return kernel.v10fileConnectorDecryptToFile(from, to, key)
            }
        }
    }

    /**
     * @param from path to encrypted file.
     * @param key for decrypting the file.
     * @return decrypted byte array.
     */
    fun fileDecrypt(from: String, key: String): Call<ByteArray> {
        return object : HyperHiveCall<ByteArray>(){
            override fun result(): ByteArray {
                // The whole decrypted content is returned in memory. The overload that takes a
                // "to" path avoids holding it all in one array.
                return kernel.v10fileConnectorDecryptToByteArray(from, key)
            }
        }
    }

    /**
     * @param from array in RAM to be decrypted.
     * @param to path to resulting decrypted file.
     * @param key for decrypting the file.
     * @return true on success.
     */
    fun fileDecrypt(from: ByteArray, to: String, key: String): Call<Boolean> {
        return object : HyperHiveCall<Boolean>(){
            override fun result(): Boolean {
                return kernel.v10fileConnectorDecryptByteArrayToFile(from, to, key)
            }
        }
    }

    /**
     * @param path to test file
     * @param key to be tested
     * @return is the decrypt-test successful or not
     */
    fun fileCheckKey(path: String, key: String): Call<Boolean> {
        return object : HyperHiveCall<Boolean>(){
            override fun result(): Boolean {
                // The kernel Boolean is the only outcome here; there is no status object to
                // inspect for a reason.
                return kernel.v10fileConnectorCheckPassword(path, key)
            }
        }
    }

    /**
     * @param from array in RAM to be decrypted.
     * @param key for decrypting the file.
     * @return array of decrypted content.
     */
    fun fileDecrypt(from: ByteArray, key: String): Call<ByteArray> {
        return object : HyperHiveCall<ByteArray>(){
            override fun result(): ByteArray {
                return kernel.v10fileConnectorDecryptByteArrayToByteArray(from, key)
            }
        }
    }

    /**
     * @param from path to file to be encrypted.
     * @param to path to resulting encrypted file.
     * @param key for encrypting the file.
     * @return true on success.
     */
    fun fileEncrypt(from: String, to: String, key: String): Call<Boolean> {
        return object : HyperHiveCall<Boolean>(){
            override fun result(): Boolean {
                // The String overloads differ only in how many strings they take. Three strings
                // means encrypt into the file at "to"; two strings means return the bytes.
                // Dropping or adding one argument silently picks the other behaviour.
                return kernel.v10fileConnectorCryptToFile(from, to, key )
            }
        }
    }

    /**
     * @param from array in RAM to be encrypted.
     * @param to path to resulting encrypted file.
     * @param key for encrypting the file.
     * @return true on success.
     */
    fun fileEncrypt(from: ByteArray, to: String, key: String): Call<Boolean> {
        return object : HyperHiveCall<Boolean>(){
            override fun result(): Boolean {
                return kernel.v10fileConnectorCryptFromByteArray(from, to, key)
            }
        }
    }

    /**
     * @param from path to file to be encrypted.
     * @param key for encrypting the file.
     * @return array of resulting encrypted content.
     */
    fun fileEncrypt(from: String, key: String): Call<ByteArray> {
        return object : HyperHiveCall<ByteArray>(){
            override fun result(): ByteArray {
                return kernel.v10fileConnectorCryptToByteArray(from, key)
            }
        }
    }

    /**
     * @param from array in RAM to be encrypted.
     * @param key for encrypting the file.
     * @return array of resulting encrypted content.
     */
    fun fileEncrypt(from: ByteArray, key: String): Call<ByteArray> {
        return object : HyperHiveCall<ByteArray>(){
            override fun result(): ByteArray {
                // Both input and output are held fully in memory at once.
                return kernel.v10fileConnectorCryptFromByteArrayToByteArray(from, key)
            }
        }
    }

}
