// Stand-in for the device's download service: a Robolectric shadow of android.app.DownloadManager,
// registered for every run in robolectric.properties. Robolectric's own shadow never downloads;
// this one fetches each request's URI over HTTP, with its headers, on a background thread.
package com.tortabex.stubs

import android.app.DownloadManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.util.Pair
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@Implements(DownloadManager::class)
class ShadowDownloadManager {
    private class Download {
        @Volatile var status = DownloadManager.STATUS_PENDING
        @Volatile var reason = 0
        @Volatile var bytes = 0L
    }

    private val downloads = ConcurrentHashMap<Long, Download>()
    private val nextId = AtomicLong(1)

    @Implementation
    fun enqueue(request: DownloadManager.Request): Long {
        val id = nextId.getAndIncrement()
        val download = Download()
        downloads[id] = download
        val uri: Uri = ReflectionHelpers.getField(request, "mUri")
        val headers: List<Pair<String, String>> = ReflectionHelpers.getField(request, "mRequestHeaders")
        val destination: Uri = ReflectionHelpers.getField(request, "mDestinationUri")
        thread(isDaemon = true) {
            try {
                val connection = URL(uri.toString()).openConnection() as HttpURLConnection
                headers.forEach { connection.addRequestProperty(it.first, it.second) }
                download.status = DownloadManager.STATUS_RUNNING
                if (connection.responseCode !in 200..299) {
                    download.reason = DownloadManager.ERROR_UNHANDLED_HTTP_CODE
                } else {
                    connection.inputStream.use { input ->
                        FileOutputStream(destination.path!!).use { output ->
                            val buffer = ByteArray(8192)
                            var count = input.read(buffer)
                            while (count >= 0) {
                                output.write(buffer, 0, count)
                                download.bytes += count
                                count = input.read(buffer)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                download.reason = DownloadManager.ERROR_UNKNOWN
            }
            download.status = if (download.reason == 0) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
        }
        return id
    }

    @Implementation
    fun query(query: DownloadManager.Query): Cursor {
        val ids: LongArray? = ReflectionHelpers.getField(query, "mIds")
        val cursor = MatrixCursor(arrayOf(DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        // Only the query's ids are applied. A status filter set on the query is ignored here,
        // while the real DownloadManager also filters rows by status.
        downloads.filterKeys { ids == null || it in ids }
            .forEach { (id, download) -> cursor.addRow(arrayOf<Any>(id, download.status, download.reason, download.bytes)) }
        return cursor
    }

    /**
     * Only forgets the entries and counts the known ones. The real DownloadManager also stops a
     * running download and deletes its downloaded file.
     */
    @Implementation
    fun remove(vararg ids: Long): Int = ids.count { downloads.remove(it) != null }
}
