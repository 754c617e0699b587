/*
 * Lets React Native enqueue an authenticated audiobook archive download through Android's
 * DownloadManager and then poll its progress. Enqueuing saves the file as the given name plus
 * "-zip" in the app's external Documents directory, records the DownloadManager id in an in-memory
 * map keyed by that name, and starts DownloadService. Polling looks up the id, reads status,
 * reason and byte count from the DownloadManager row, and turns the codes into strings through the
 * two maps. A finished download leaves the map, and the service stops once the map is empty. A
 * name not in the map is judged only by whether its file exists on disk.
 */
package com.tortabex

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class DownloadSystemModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Maps audiobook file name to DownloadManager id. Enqueuing the same name again overwrites the
     * earlier id, so only the latest download is tracked. Entries leave on success in
     * queryDownloadStatus or on an enqueue failure.
     */
    private val downloadQueueMap = mutableMapOf<String, Long>()
    private val dm = ContextCompat.getSystemService(reactContext, DownloadManager::class.java)!!
    /**
     * Turns COLUMN_STATUS codes into the status string sent to JS; a code not listed here gives a
     * null status.
     */
    private val statusMapping: Map<Int, String> = mapOf(
        DownloadManager.STATUS_SUCCESSFUL to "downloaded",
        DownloadManager.STATUS_RUNNING to "downloading",
        DownloadManager.STATUS_PENDING to "queued",
        DownloadManager.STATUS_PAUSED to "paused",
        DownloadManager.STATUS_FAILED to "failed"
    )
    /**
     * COLUMN_REASON holds an ERROR_* code for failed downloads and a PAUSED_* code for paused
     * ones, so both sets share this map; any unlisted code yields an empty message.
     */
    private val interruptReasonsMapping: Map<Int, String> = mapOf(
        DownloadManager.ERROR_CANNOT_RESUME to "unknown download error",
        DownloadManager.ERROR_FILE_ERROR to "unknown file IO error",
        DownloadManager.ERROR_DEVICE_NOT_FOUND to "device not found",
        DownloadManager.ERROR_INSUFFICIENT_SPACE to "not enough space on device",
        DownloadManager.ERROR_UNKNOWN to "unknown error",
        DownloadManager.ERROR_TOO_MANY_REDIRECTS to "too many redirects",
        DownloadManager.ERROR_FILE_ALREADY_EXISTS to "file to download already exists",
        DownloadManager.ERROR_HTTP_DATA_ERROR to "downloaded data was corrupted?",
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE to "unhandled http code",
        DownloadManager.PAUSED_UNKNOWN to "unknown pause",
        DownloadManager.PAUSED_QUEUED_FOR_WIFI to "queued for wifi",
        DownloadManager.PAUSED_WAITING_FOR_NETWORK to "waiting for network availability",
        DownloadManager.PAUSED_WAITING_TO_RETRY to "waiting to retry download",
    )

    @ReactMethod
    fun enqueueAudiobookDownload(downloadUrl: String, token: String, audiobookFileName: String, promise: Promise) {
        // -1 means enqueue has not returned an id yet, so the catch removes a download only if one
        // was actually queued.
        var downloadId: Long = -1
        try {
            // queryDownloadStatus builds this same path to detect a finished file when the name is
            // no longer tracked.
            val fileUri = Uri.fromFile(File(reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "$audiobookFileName-zip"))

            val downloadUri = Uri.parse(downloadUrl)
            // The token is sent unchanged as the Authorization header, so the caller passes the
            // full header value. The notification is hidden, so progress is visible only through
            // queryDownloadStatus.
            val request = DownloadManager.Request(downloadUri)
                .addRequestHeader("Content-Type", "application/json")
                .addRequestHeader("X-Botm-Platform", "android")
                .addRequestHeader("Authorization", token)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true)
                .setDestinationUri(fileUri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)

            // enqueue returns at once; the transfer itself runs in the system download service.
            downloadId = dm.enqueue(request)
            downloadQueueMap[audiobookFileName] = downloadId
            // DownloadService keeps the CPU awake while downloads run.
            reactContext.startService(Intent(reactContext, DownloadService::class.java))

            // true only means the download was queued, not that it finished.
            promise.resolve(true)
        } catch (e: Exception) {
            if (downloadId > -1) {
                dm.remove(downloadId)
            }
            downloadQueueMap.remove(audiobookFileName)
            promise.reject("Error at downloadFile:", e)
        }
    }

    @ReactMethod
    fun queryDownloadStatus(audiobookFileName: String, promise: Promise) {
        var cursor: Cursor? = null
        try {
            // An untracked name was either never enqueued by this module instance or was already
            // reported done. If the file exists, a downloaded result is returned with null
            // bytesReceived and interruptCode 0. Otherwise the call rejects.
            if(!downloadQueueMap.containsKey(audiobookFileName)){
                if(File(reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!, "$audiobookFileName-zip").exists()){
                    return promise.resolve(Arguments.makeNativeMap(mapOf(
                        "fileName" to audiobookFileName,
                        "bytesReceived" to null,
                        "downloaded" to true,
                        "status" to "downloaded",
                        "interruptCode" to 0,
                        "interruptMessage" to "",
                    )))
                } else {
                    throw Exception("Unable to find audiobook download info")
                }
            }

            // The !! holds because the key was checked just above.
            val downloadId = downloadQueueMap[audiobookFileName]!!
            val query = DownloadManager.Query().setFilterById(downloadId)

            cursor = dm.query(query)
            // If DownloadManager has no row for this id, the column reads throw and the call
            // rejects.
            cursor.moveToFirst()
            val statusCode: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val interruptCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
            // Numbers go to JS as doubles, which is why interruptCode is converted below as well.
            val bytesReceived = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val downloaded: Boolean = statusMapping[statusCode] == "downloaded"

            // Only success removes the entry, so a failed download stays tracked and keeps
            // reporting "failed" on later queries.
            if(downloaded){
                downloadQueueMap.remove(audiobookFileName)
                // Stopping the service runs its onDestroy, which releases the wake lock.
                if (downloadQueueMap.isEmpty()) reactContext.stopService(Intent(reactContext, DownloadService::class.java))
            }

            cursor.close()
            promise.resolve(Arguments.makeNativeMap(mapOf(
                "fileName" to audiobookFileName,
                "bytesReceived" to bytesReceived,
                "downloaded" to downloaded,
                "status" to statusMapping[statusCode],
                "interruptCode" to interruptCode.toDouble(),
                "interruptMessage" to (interruptReasonsMapping[interruptCode] ?: ""),
            )))
        } catch (e: Exception){
            cursor?.close()
            promise.reject("Error at checkDownloadProgress", e)
        }
    }

    override fun getName(): String {
        // JS reaches this module as NativeModules.DownloadSystem.
        return "DownloadSystem"
    }
}
