/*
 * Gives React Native access to file operations. It can report free space, check, list, read and
 * delete paths, create app-private directories, resolve the app's external Documents directory,
 * and extract zip archives. Each method settles the promise it receives, with a rejection carrying
 * the caught exception. Only unzip works off the calling thread: it runs in a GlobalScope
 * coroutine on the Default dispatcher, so its promise settles after the method has returned. The
 * methods share no state.
 */
package com.tortabex

import android.content.Context
import android.os.Environment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileSystem(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun df(path: String, promise: Promise) {
        try {
            // The path argument is not read. The result is the usable bytes on the volume holding
            // the external Documents directory, sent as a double for JS.
            val externalFilesDir = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            promise.resolve(externalFilesDir!!.usableSpace.toDouble())
        } catch (e: Exception){
            promise.reject("Error at df:", e)
        }
    }

    @ReactMethod
    fun fileExists(path: String, promise: Promise) {
        try {
            // A missing path resolves false rather than rejecting.
            promise.resolve(File(path).exists())
        } catch (e: Exception){
            promise.reject("Error at fileExists:", e)
        }
    }

    @ReactMethod
    fun delete(filePath: String, promise: Promise) {
        try {
            val fileToDelete = File(filePath)

            if(fileToDelete.exists()){
                // Directories are deleted with their contents. deleteRecursively returns false if
                // any part could not be removed, and some contents may already be gone by then.
                promise.resolve(if (fileToDelete.isDirectory) fileToDelete.deleteRecursively() else fileToDelete.delete())
            } else {
                println("file to delete does not exist")
                promise.resolve(false)
            }
        } catch (e: Exception){
            promise.reject("Error at delete:", e)
        }
    }

    @ReactMethod
    fun makeDir(dirPath: String, promise: Promise) {
        var success: Boolean? = null

        try {
            // getDir resolves a private app directory whose name gets an "app_" prefix. dirPath
            // must be a plain name, since a path separator makes getDir throw and the call reject.
            // getDir also makes the directory when it is missing, so whether it existed is read
            // first, at the same path in the app's data dir.
            val existed = File(reactContext.dataDir, "app_$dirPath").exists()
            val dirToMake = reactContext.getDir(dirPath, Context.MODE_PRIVATE)

            // success is true only when the directory was newly made and now exists. An existing
            // directory resolves false instead of rejecting.
            if(!existed) {
                success = dirToMake.exists()
            } else {
                println("$dirPath already exists")
                success = false
            }

            promise.resolve(success)
        } catch (e: Exception) {
            println("Unable to make directory: $e")
            promise.reject("Error at makeDir", e)
        }
    }

    @ReactMethod
    fun ls(dirPath: String, promise: Promise) {
        try {
            // Only bare names are returned, not full paths, one level deep, in whatever order the
            // file system gives. listFiles yields null when the path is not a readable directory.
            val list = File(dirPath).listFiles()?.map { it.name }

            promise.resolve(Arguments.makeNativeArray(list))
        } catch (e: Exception) {
            println("Unable to find: $dirPath")
            promise.reject("Error at ls", e)
        }
    }

    @ReactMethod
    fun documentsDirString(promise: Promise) {
        try {
            // Resolves null when external storage is unavailable; otherwise resolves the Documents
            // directory path, creating its last level if it is missing.
            val externalFilesDir = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            var directoryPath: String? = null

            if(externalFilesDir != null){
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdir()
                }

                directoryPath = externalFilesDir.path
            }

            promise.resolve(directoryPath)
        } catch (e: Exception) {
            promise.reject("Error at documentsDirString", e)
        }
    }

    @ReactMethod
    fun getDocumentsDirectory(promise: Promise) {
        try {
            val externalFilesDir = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            var directoryPath: String? = null

            if(externalFilesDir != null){
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdir()
                }

                directoryPath = externalFilesDir.path
            }

            promise.resolve(directoryPath)
        } catch (e: Exception) {
            promise.reject("Error at getDocumentsDirectory", e)
        }
    }

    @ReactMethod
    fun readFile(path: String, promise: Promise) {
        try {
            // The whole file is read into memory. use closes the stream even when reading throws.
            val bytes = File(path).inputStream().use {
                it.readBytes()
            }

            // Bytes are decoded as UTF-8. Malformed sequences become replacement characters rather
            // than causing an error.
            promise.resolve(String(bytes, Charset.forName("utf8")))
        } catch (e: Exception) {
            println("Unable to read file: $e")
            promise.reject("Error", e)
        }
    }

    @ReactMethod
    fun unzip(zipFilePath: String, destDirectory: String, promise: Promise) {
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // One buffer is reused for every entry, at up to 4096 bytes per read.
                val buffer = ByteArray(4096)
                val destination = File(destDirectory)

                // mkdir makes only the last level. Missing parents are created later by the mkdirs
                // calls for each entry.
                if (!destination.exists()) destination.mkdir()

                ZipInputStream(FileInputStream(zipFilePath)).use { zipStream ->
                    var entry = zipStream.nextEntry

                    while (entry != null) {
                        val entryFile = File(destDirectory, entry.name)
                        // Reject entries whose names resolve outside the destination directory
                        val destPath = destination.canonicalPath
                        val entryPath = entryFile.canonicalPath
                        // For example, with destination /a/b, entry "x/y" resolves to /a/b/x/y and
                        // passes, while "../c" resolves to /a/c and fails. The separator is
                        // appended so that /a/bc is not taken as inside /a/b. A failing entry
                        // aborts the whole extraction.
                        if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
                            throw SecurityException("Zip entry outside of target directory: ${entry.name}")
                        }
                        if (entry.isDirectory) {
                            entryFile.mkdirs()
                        } else {
                            // A file's folders may have no entries of their own.
                            entryFile.parentFile?.mkdirs()
                            // zipStream.read returns -1 at the end of the current entry, so this
                            // loop copies exactly one entry's bytes.
                            BufferedOutputStream(FileOutputStream(entryFile), 8 * 1024).use { os ->
                                var count = zipStream.read(buffer)
                                while (count > 0) {
                                    os.write(buffer, 0, count)
                                    count = zipStream.read(buffer)
                                }
                            }
                        }
                        entry = zipStream.nextEntry
                    }
                }

                // The archive is deleted only after every entry is extracted. On failure it is
                // kept, and any files already written stay in place.
                File(zipFilePath).delete()

                promise.resolve(true)

            } catch (e: Exception){
                promise.reject("Error at unzip", e)
            }
        }
    }

    override fun getName(): String {
        // JS reaches this module as NativeModules.FileSystem.
        return "FileSystem"
    }
}
