/*
 * Models a remote file or directory that has a local counterpart and a key. A Builder sets the
 * remote path, mount, local path, key and depth, or fromJSON restores them. The built object can
 * check existence, load stat-like metadata, list or search entries, move content between remote
 * and local, and encrypt or decrypt it to a path or a byte array. Each operation returns an
 * FMPResult, and listings and searches return further FMPFile objects that can be handled the same
 * way.
 */
package com.syrovia.plugin.model.contract

import com.google.gson.Gson
import com.syrovia.plugin.api.HyperHive
import com.syrovia.plugin.model.FMPResult

interface FMPFile: FMPObject {
    enum class Type {
        FILE,
        DIRECTORY
    }

    val name: String
    val type: Type
    val remotePath: String
    val mount: String
    val localPath: String
    val key: String
    val depth: Int

    fun isExist(): FMPResult<Boolean>
    fun loadMeta(): FMPResult<Meta>
    fun checkKey(): FMPResult<Boolean>
    fun ls(): FMPResult<List<FMPFile>>
    fun download(): FMPResult<Boolean>
    /**
     * Plain-text search with a case flag; the overload below takes a Regex for pattern matching
     * instead.
     */
    fun search(search: String, ignore_case: Boolean): FMPResult<List<FMPFile>>
    fun search(regex: Regex): FMPResult<List<FMPFile>>
    fun deleteRemote(): FMPResult<Boolean>
    fun deleteLocal(): FMPResult<Boolean>
    fun upload(): FMPResult<Boolean>
    fun encryptToFile(path: String): FMPResult<Boolean>
    fun encryptToByte(): FMPResult<ByteArray>
    fun decryptToFile(path: String): FMPResult<Boolean>
    fun decryptToByte(): FMPResult<ByteArray>

    interface Builder : FMPObject.Builder {
        fun remotePath(path: String): Builder
        fun mount(mount: String): Builder
        fun isDirectory(isDirectory: Boolean): Builder
        fun depth(depth: Int): Builder
        fun localPath(path: String): Builder
        fun key(key: String): Builder

        override fun build(): FMPFile

        override fun fromJSON(json: String, gson: Gson): FMPFile
    }

    interface Companion : FMPObject.Companion {
        override fun from(hyperHive: HyperHive): Builder
    }

    override fun copy(): Builder

    /**
     * Field names follow a POSIX stat record. Every field defaults to 0L, so Meta() is all zeros
     * and Kotlin generates a no-arg constructor; Gson uses it, and any field missing from the JSON
     * stays 0.
     */
    data class Meta(
        val mode: Long = 0L,
        val inode: Long = 0L,
        val dev: Long = 0L,
        val nlink: Long = 0L,
        val uid: Long = 0L,
        val gid: Long = 0L,
        val size: Long = 0L,
        val atime: Long = 0L,
        val mtime: Long = 0L,
        val ctime: Long = 0L,
        val blocks: Long = 0L,
        val blksize: Long = 0L,
        val rdev: Long = 0L
    )
}
