/*
 * Tests the DownloadSystem module end to end against a loopback HTTP server. Enqueueing starts
 * DownloadService, the ShadowDownloadManager fetches the file, and the test polls the status as
 * the JS does until the download ends. The server notes the Authorization header it received and
 * answers the same zip for /book1. Any other path gets the server's default 404. A finished
 * download is then unzipped through the FileSystem module.
 */
package com.tortabex

import android.os.Environment
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class DownloadSystemTest {
  private val app = RuntimeEnvironment.getApplication()
  private val downloads = jsModule<DownloadSystemModule>("DownloadSystem")
  private val docs = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
  private val book = zip("1.mp3" to "chapter one")
  private var authorization: String? = null
  /**
   * Port 0 lets the system pick a free port, which url reads back; the server is stopped after
   * each test.
   */
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
    createContext("/book1") { exchange ->
      authorization = exchange.requestHeaders.getFirst("Authorization")
      exchange.sendResponseHeaders(200, book.size.toLong())
      exchange.responseBody.use { it.write(book) }
    }
    start()
  }
  private val url = "http://127.0.0.1:${server.address.port}"

  @After
  fun stopServer() = server.stop(0)

  /** Polls queryDownloadStatus, as the JS does, until the download has ended. */
  private fun statusOnceEnded(name: String): Map<*, *> {
    // Up to 500 polls 20 ms apart, about 10 seconds, before the download counts as hung.
    repeat(500) {
      val status = settle { downloads.queryDownloadStatus(name, it) }.value as Map<*, *>
      if (status["status"] == "downloaded" || status["status"] == "failed") return status
      Thread.sleep(20)
    }
    throw AssertionError("$name never ended")
  }

  @Test
  fun enqueuedDownloadEndsInDocumentsAndUnzips() {
    assertEquals(true, settle { downloads.enqueueAudiobookDownload("$url/book1", "Bearer t0k3n", "book1", it) }.value)
    assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    val status = statusOnceEnded("book1")
    assertEquals(true, status["downloaded"])
    // The byte count comes back as a Double, so the expected size is converted before comparing.
    assertEquals(book.size.toDouble(), status["bytesReceived"])
    assertEquals("Bearer t0k3n", authorization)
    assertEquals(DownloadService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    val zipFile = File(docs, "book1-zip")
    assertTrue(book.contentEquals(zipFile.readBytes()))
    val fileSystem = jsModule<FileSystem>("FileSystem")
    assertEquals(true, settle { fileSystem.unzip(zipFile.path, "$docs/book1", it) }.value)
    assertEquals("chapter one", File(docs, "book1/1.mp3").readText())
  }

  @Test
  fun downloadAnswered404Fails() {
    settle { downloads.enqueueAudiobookDownload("$url/missing", "Bearer t0k3n", "book2", it) }
    val status = statusOnceEnded("book2")
    assertEquals(false, status["downloaded"])
    // 1002 is DownloadManager.ERROR_UNHANDLED_HTTP_CODE, which the shadow sets for any answer
    // outside 200..299.
    assertEquals(1002.0, status["interruptCode"])
    assertEquals("unhandled http code", status["interruptMessage"])
    // After a failure no stop of DownloadService is recorded, unlike the successful case above.
    assertTrue(shadowOf(app).nextStoppedService == null)
  }

  @Test
  fun nameNeverQueuedIsDownloadedWhenItsFileExistsElseRejects() {
    // A file named name-zip already in Documents makes the status downloaded even though nothing
    // with that name was enqueued.
    File(docs, "book3-zip").writeBytes(book)
    assertEquals("downloaded", (settle { downloads.queryDownloadStatus("book3", it) }.value as Map<*, *>)["status"])
    assertTrue(settle { downloads.queryDownloadStatus("book4", it) }.error != null)
  }

  @Test
  fun downloadServiceHoldsPartialWakeLockUntilDestroyed() {
    // The wake lock taken on the first start must survive a second start and be released only by
    // destroy.
    val service = Robolectric.buildService(DownloadService::class.java).create().startCommand(0, 1)
    val wakeLock = ShadowPowerManager.getLatestWakeLock()
    assertTrue(wakeLock.isHeld)
    service.startCommand(0, 2)
    service.destroy()
    assertFalse(wakeLock.isHeld)
  }
}
