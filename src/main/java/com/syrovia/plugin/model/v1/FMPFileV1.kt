/*
 * Represents one remote file or directory on a mount, paired with a local path and a key, and
 * returns every remote, local or crypto operation as an FMPResult instead of throwing. Instances
 * come from the private Builder, reached through the companion's from(), while ls() builds child
 * instances directly, extending both paths by the entry name. download and both search overloads
 * recurse through ls(), passing depth minus one at each level: 0 stops at this entry, and a
 * negative depth (the builder default -1) never reaches 0, so the whole tree is walked. Remote
 * calls go through hyperHive.filesApi, and their raw JSON is parsed with gson into the private
 * GSON classes.
 */
package com.syrovia.plugin.model.v1

import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.Const
import com.syrovia.plugin.model.FMPCommonObject
import com.syrovia.plugin.model.FMPResult
import com.syrovia.plugin.model.contract.FMPFile
import com.syrovia.plugin.models.BaseStatus
import java.io.File
import java.util.LinkedList

/**
 * The constructor is private, so only Builder.build() and fromJSON create instances; each field is
 * copied from the builder once and can afterwards change only inside this class, which fetch and
 * appendFileToContent rely on.
 */
class FMPFileV1 private constructor(builder: Builder) : FMPCommonObject(builder.hyperHive), FMPFile {

    /**
     * Companion object
     */
    companion object : FMPFile.Companion {
        /**
         * Returns a fresh builder whose defaults are empty paths, empty mount and key, type FILE
         * and depth -1.
         */
        override fun from(hyperHive: HyperHive): FMPFile.Builder = Builder(hyperHive)
    }

    /**
     * @return [String] : directory name or file name
     */
    override val name: String get() = remotePath.substringAfterLast('/')

    override var remotePath: String = builder.remote
        private set
    override var mount: String = builder.mount
        private set
    override var type: FMPFile.Type = builder.type
        private set
    /**
     * Only the top-level value drives recursion; fetch and search pass depth - 1 explicitly to
     * children, so a child's stored depth is not what limits the walk.
     */
    override var depth: Int = builder.depth
        private set
    /**
     * fetch overwrites this with the download target, so after download() each fetched child holds
     * the local path it was written to.
     */
    override var localPath: String = builder.local
        private set
    /**
     * The same key goes to filePut, fileGet, the check, encrypt and decrypt calls, and is copied
     * to every child built by ls().
     */
    override var key: String = builder.key
        private set

    /**
     * Writes a debug message when debugging is enabled.
     */
    private fun logDebug(message: String) {
        if (Const.DEBUG) {
            Log.d(javaClass.simpleName, message)
        }
    }

    /**
     * Logs the exception when debugging is enabled and wraps it into a failed result.
     */
    private fun <T> failure(message: String, exception: Exception): FMPResult<T> {
        if (Const.DEBUG) {
            Log.e(javaClass.simpleName, message, exception)
        }
        // The failed result has null raw, the exception's toString() as error, success false and a
        // null value; the type parameter lets this one helper serve every result type.
        return FMPResult(null, exception.toString(), false, null)
    }

    /**
     * Download file or directory
     * @return [Boolean]
     */
    override fun download(): FMPResult<Boolean> =
        try {
            logDebug("download() : $remotePath : $localPath.")
            // Starts the recursive fetch at the stored local path with the stored depth, so the
            // caller sets both through the builder beforehand.
            fetch(localPath, depth = depth)
        } catch (exc: Exception) {
            failure("download()", exc)
        }

    override fun search(search: String, ignore_case: Boolean): FMPResult<List<FMPFile>> =
        try {
            logDebug("search() : $remotePath : $ignore_case : $search.")
            // A listing that fails at any level only contributes no children, so the search still
            // reports success with whatever matches were gathered.
            FMPResult("search() : $remotePath : $ignore_case : $search.", null, true,
                search(search, depth, ignore_case, LinkedList()))
        } catch (exc: Exception) { failure("search()", exc) }

    override fun search(regex: Regex): FMPResult<List<FMPFile>> =
        try {
            logDebug("search() : $remotePath : $regex.")
            // containsMatchIn is unanchored, so the pattern may match anywhere in an entry name
            // unless it uses ^ or $ itself.
            FMPResult("search() : $remotePath : $regex.", null, true, search(regex, depth, LinkedList()))
        } catch (exc: Exception) { failure("search()", exc) }

    /**
     * Delete file from remote path; directories are not supported
     * @return [Boolean]
     */
    override fun deleteRemote(): FMPResult<Boolean> =
        try {
            logDebug("deleteRemote() : $remotePath.")
            // Directories are refused here without any remote call.
            if (type == FMPFile.Type.FILE) {
                val
                    result = hyperHive.filesApi.fileDelete(remotePath, mount).execute().fmpCall()
                // The error is the first server error or null when there is none, and the value
                // mirrors isOk().
                FMPResult(result.raw, result.errors?.firstOrNull()?.toString(), result.isOk(), result.isOk())
            } else
                FMPResult("File is a directory.", "Deleting remote directory is not supported yet.", false, null)
        } catch (exc: Exception) {
            failure("deleteRemote()", exc)
        }

    override fun deleteLocal(): FMPResult<Boolean> =
        try {
            logDebug("deleteLocal() : $localPath : $name.")
            if (type == FMPFile.Type.FILE) {
                val
                    // File.delete returns false for a missing file instead of throwing, and that
                    // one boolean becomes both success and value.
                    deleted = File(localPath).delete()
                FMPResult("Tried to delete file from FS.", null, deleted, deleted)
            } else {
                val
                    // deleteRecursively returns false if any part could not be removed, which can
                    // happen after some contents are already gone.
                    deleted = File(localPath).deleteRecursively()
                FMPResult("Tried to delete directory from FS.", null, deleted, deleted)
            }
        } catch (exc: Exception) { failure("deleteLocal()", exc) }


    /**
     * Returns all files which are in this directory including directories
     * @return [List] of [FMPFileV1]
     */
    override fun ls(): FMPResult<List<FMPFileV1>> =
        try {
            logDebug("$remotePath.")
            if (type == FMPFile.Type.DIRECTORY) {
                val
                    result = hyperHive.filesApi.directoryGet(remotePath, mount).execute().fmpCall()
                val
                    // The raw JSON body is parsed again into GSONStructure, whose result.raw holds
                    // the entry names for directories and files.
                    structure = gson.fromJson(result.raw, GSONStructure::class.java)
                val
                    // Capacity is the sum of both lists, treating a missing list as 0; entries
                    // skipped for bad names leave the list shorter.
                    files =
                    ArrayList<FMPFileV1>((structure.result.raw.directories?.size ?: 0) + (structure.result.raw.files?.size
                        ?: 0))
                // Directories are appended before files, so the returned list holds all
                // directories first, then all files, each in server order.
                structure.result.raw.directories?.forEach {
                    appendFileToContent(files, it, FMPFile.Type.DIRECTORY)
                }
                structure.result.raw.files?.forEach {
                    appendFileToContent(files, it, FMPFile.Type.FILE)
                }

                // The built list is returned even when isOk() is false.
                FMPResult(result.raw, result.errors?.firstOrNull()?.toString(), result.isOk(), files)
            } else
                FMPResult(null, "File is not a directory. Cannot show content of a file.", false, null)
        } catch (exc: Exception) {
            failure("", exc)
        }

    /**
     * Upload file.
     * @return [Boolean]
     */
    override fun upload(): FMPResult<Boolean> =
        try {
            logDebug("upload() : $localPath : $remotePath.")
            val
                file = File(localPath)
            // isFile is false both for directories and for a missing local path, so both get the
            // directory message.
            if (file.isFile) {
                val
                    result = hyperHive.filesApi.filePut(localPath, remotePath, mount, key).execute().fmpCall()
                // Here a missing server error becomes "" rather than null as in deleteRemote.
                FMPResult(result.raw, result.errors?.firstOrNull()?.toString() ?: "", result.isOk(), result.isOk())
            } else
                FMPResult(null, "File is a directory. Directory upload is not supported yet.", false, null)
        } catch (exc: Exception) {
            failure("upload()", exc)
        }

    /**
     * Return if exists or not
     * @return [Boolean]
     */
    override fun isExist(): FMPResult<Boolean> =
        try {
            // Any failure of loadMeta, whether network, parse or a missing entry, is reported as
            // not existing.
            val
                meta = loadMeta()
            FMPResult(meta.raw, meta.error, meta.success, meta.success)
        } catch (exc: Exception) {
            failure("isExist()", exc)
        }

    override fun loadMeta(): FMPResult<FMPFile.Meta> =
        try {
            logDebug("loadMeta() : $remotePath.")
            val
                result = hyperHive.filesApi.fileGetMeta(remotePath, mount).execute().fmpCall()
            val
                // Maps the JSON path result.raw.stat onto the GSONMeta classes; the time fields
                // come from the *_ns keys, so Meta times are nanoseconds.
                parsed = gson.fromJson(result.raw, GSONMeta::class.java)
            parsed
                .result
                .raw
                .stat
                .let { meta ->
                    FMPResult(result.raw, result.errors?.firstOrNull()?.toString(), result.isOk(),
                        FMPFile.Meta(mode = meta.mode, inode = meta.inode, dev = meta.dev, nlink = meta.nlink,
                            uid = meta.uid, gid = meta.gid, size = meta.size, atime = meta.atime,
                            mtime = meta.mtime, ctime = meta.ctime, blocks = meta.blocks, blksize = meta.blksize,
                            rdev = meta.rdev))
                }
        } catch (exc: Exception) { failure("loadMeta()", exc) }

    override fun checkKey(): FMPResult<Boolean> =
        try {
            logDebug("checkKey() : $localPath.")
            val
                // Works on the local file and key only; execute() returns a Boolean here rather
                // than a response passed through fmpCall().
                result = hyperHive.filesApi.fileCheckKey(localPath, key).execute()
            FMPResult("Checked local file key.", null, result, result)
        } catch (exc: Exception) { failure("checkKey()", exc) }

    override fun encryptToFile(path: String): FMPResult<Boolean> =
        try {
            logDebug("encryptToFile() : $path.")
            val
                // Reads the local file and writes the encrypted output to path.
                result = hyperHive.filesApi.fileEncrypt(localPath, path, key).execute()
            FMPResult("Encrypted file to new file.", null, result, result)
        } catch (exc: Exception) { failure("encryptToFile()", exc) }

    override fun encryptToByte(): FMPResult<ByteArray> =
        try {
            logDebug("encryptToByte().")
            val
                result = hyperHive.filesApi.fileEncrypt(localPath, key).execute()
            // An empty array is reported as failure, yet is still returned as the value.
            FMPResult("Encrypted file to byte array.", null, result.isNotEmpty(), result)
        } catch (exc: Exception) { failure("encryptToByte()", exc) }

    override fun decryptToFile(path: String): FMPResult<Boolean> =
        try {
            logDebug("decryptToFile().")
            val
                result = hyperHive.filesApi.fileDecrypt(localPath, path, key).execute()
            FMPResult("Decrypted file to new file.", null, result, result)
        } catch (exc: Exception) { failure("decryptToFile()", exc) }

    override fun decryptToByte(): FMPResult<ByteArray> =
        try {
            logDebug("decryptToByte().")
            val
                result = hyperHive.filesApi.fileDecrypt(localPath, key).execute()
            FMPResult("Decrypted file to byte array.", null, result.isNotEmpty(), result)
        } catch (exc: Exception) { failure("decryptToByte()", exc) }


    /**
     * Make a builder holding the values of this object
     * @return [FMPFile.Builder]
     */
    override fun copy(): FMPFile.Builder = Builder(hyperHive).remotePath(remotePath).depth(depth)
        .isDirectory(type == FMPFile.Type.DIRECTORY).key(key).localPath(localPath).mount(mount)

    /**
     * Download file / directory to path.
     * @param local : [String]
     * @param depth : [Int]
     */
    private fun fetch(local: String, depth: Int): FMPResult<Boolean> {
        // Reassigning localPath keeps each entry pointing at its download target, including
        // children reached by recursion.
        localPath = local
        return if (type == FMPFile.Type.FILE) {
            // Creates the missing parent directories before fileGet writes to local.
            File(local.substringBeforeLast('/')).mkdirs()
            val
                result = hyperHive.filesApi.fileGet(local, remotePath, mount, key).execute().fmpCall()
            FMPResult(result.raw, result.errors?.firstOrNull()?.toString() ?: "", result.isOk(), result.isOk())
        } else {
            var
                success = true
            // The directory is created locally even at depth 0, so depth 0 leaves an empty local
            // directory.
            File(local).mkdirs()
            // Example: depth 1 lists this directory and fetches each child with depth 0, so its
            // files are downloaded and its subdirectories are created empty.
            if (depth != 0) {
                // A failed listing fails the download; every entry is fetched even after one fails.
                val content = ls()
                success = content.success
                // Each child from ls() already has its name appended to both paths; fetch is
                // placed left of && so short-circuit evaluation never skips it.
                content.result?.forEach { file ->
                    success = file.fetch("$local/${file.name}", depth - 1).success && success
                }
            }
            // Error is "" even when success is false.
            FMPResult("Downloaded a directory.", "", success, success)
        }
    }

    /**
     * Search filename in this directory
     * @param search : [Regex]
     * @param depth : [Int]
     * @param result : [MutableList]<[FMPFile]>
     * @return [List]
     */
    private fun search(search: Regex, depth: Int, result: MutableList<FMPFile>): MutableList<FMPFile> {
        // Only the last path segment is tested, and this entry itself is tested too, so the
        // starting directory can appear in the results.
        if (search.containsMatchIn(remotePath.substringAfterLast('/')))
            result.add(this)
        if (depth != 0)
            // On a FILE, ls() returns a null value, so recursion ends at files regardless of
            // depth.
            ls().result?.forEach { it.search(search, depth - 1, result) }
        return result
    }

    private fun search(search: String, depth: Int, ignore_case: Boolean, result: MutableList<FMPFile>): MutableList<FMPFile> {
        // An empty search string is contained in every name, so it matches every entry visited.
        if (remotePath.substringAfterLast('/').contains(search, ignore_case))
            result.add(this)
        if (depth != 0)
            ls().result?.forEach { it.search(search, depth - 1, ignore_case, result) }
        return result
    }

    /**
     * Rejects ".", ".." and any name holding '/' or the platform separator, so each child path
     * stays exactly one level below this one; "a/b" is skipped.
     */
    private fun isSingleEntryName(filename: String): Boolean =
        filename != "." && filename != ".." && !filename.contains('/') && !filename.contains(File.separatorChar)

    private fun appendFileToContent(files: MutableList<FMPFileV1>, filename: String, type: FMPFile.Type) {
        if (!isSingleEntryName(filename)) {
            logDebug("Skipping directory entry with invalid name : $filename.")
            return
        }
        val
            // A default instance is built and then its private setters are used directly, so the
            // builder's trailing-slash trimming is bypassed.
            f =
            Builder(hyperHive).build()
                as FMPFileV1
        // Example: remotePath "/data" with filename "x.txt" gives "/data/x.txt", and localPath is
        // extended the same way.
        f.remotePath = remotePath + '/' + filename
        f.localPath = localPath + '/' + filename
        f.type = type
        f.mount = mount
        f.key = key
        // The child gets this entry's depth unchanged, not depth - 1.
        f.depth = depth
        files.add(f)
    }

    /**
     * Builder
     * @property hyperHive [HyperHive]
     * @property remote [String]
     * @property type [FMPFile.Type]
     * @property mount [String]
     * @property key [String]
     */
    private class Builder(@Transient val hyperHive: HyperHive) : FMPFile.Builder {

        var remote: String = ""
        var mount: String = ""
        var type: FMPFile.Type = FMPFile.Type.FILE
        /**
         * -1 is the default so an unset depth never reaches 0 and walks the full tree.
         */
        var depth: Int = -1
        var local: String = ""
        var key: String = ""

        override fun remotePath(path: String): FMPFile.Builder {
            // trimEnd removes every trailing '/', so "/a/b//" becomes "/a/b" and "/" becomes "".
            remote = path.trimEnd('/')
            return this
        }

        override fun mount(mount: String): FMPFile.Builder {
            this.mount = mount
            return this
        }

        override fun isDirectory(isDirectory: Boolean): FMPFile.Builder {
            this.type = if (isDirectory) FMPFile.Type.DIRECTORY else FMPFile.Type.FILE
            return this
        }

        override fun depth(depth: Int): FMPFile.Builder {
            this.depth = depth
            return this
        }

        override fun localPath(path: String): FMPFile.Builder {
            local = path.trimEnd('/')
            return this
        }

        override fun key(key: String): FMPFile.Builder {
            this.key = key
            return this
        }

        /**
         * Values are read from the builder in the constructor, so later builder changes do not
         * affect a built object.
         */
        override fun build(): FMPFile = FMPFileV1(this)

        /**
         * Hands hyperHive over so the deserialized object can make remote calls.
         */
        override fun fromJSON(json: String, gson: Gson): FMPFile =
            FMPCommonObject.fromJSON(json, FMPFileV1::class.java, hyperHive, gson)

    }
    /**
     * GSON classes
     */
    private class GSONStructure : BaseStatus() {
        /**
         * A missing "directories" or "files" key leaves the list null, which ls() handles with ?.
         * and ?: 0.
         */
        @SerializedName("result")
        @Expose
        var result: Result = Result()

        inner class Result {
            @SerializedName("raw")
            @Expose
            var raw : Raw = Raw()
        }

        class Raw {
            @SerializedName("directories")
            @Expose
            var directories: List<String>? = null
            @SerializedName("files")
            @Expose
            var files: List<String>? = null
        }
    }
    private class GSONMeta : BaseStatus() {
        @SerializedName("result")
        @Expose
        var result : Result =
            Result()

        inner class Result {
            @SerializedName("raw")
            @Expose
            var raw : Raw =
                Raw()
        }
        inner class Raw {
            @SerializedName("stat")
            @Expose
            var stat : Stat =
                Stat()
        }
        /**
         * Field names follow the POSIX stat st_* names; all values are read as Long.
         */
        class Stat {
            @SerializedName("st_mode")
            @Expose
            var mode : Long = 0L
            @SerializedName("st_ino")
            @Expose
            var inode : Long = 0L
            @SerializedName("st_dev")
            @Expose
            var dev : Long = 0L
            @SerializedName("st_nlink")
            @Expose
            var nlink : Long = 0L
            @SerializedName("st_uid")
            @Expose
            var uid : Long = 0L
            @SerializedName("st_gid")
            @Expose
            var gid : Long = 0L
            @SerializedName("st_size")
            @Expose
            var size : Long = 0L
            @SerializedName("st_atime_ns")
            @Expose
            var atime : Long = 0L
            @SerializedName("st_mtime_ns")
            @Expose
            var mtime : Long = 0L
            @SerializedName("st_ctime_ns")
            @Expose
            var ctime : Long = 0L
            @SerializedName("st_blocks")
            @Expose
            var blocks : Long = 0L
            @SerializedName("st_blksize")
            @Expose
            var blksize : Long = 0L
            @SerializedName("st_rdev")
            @Expose
            var rdev : Long = 0L
        }
    }

}
