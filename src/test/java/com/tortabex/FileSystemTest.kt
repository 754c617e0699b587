/*
 * Tests the FileSystem module's calls one at a time. Each call goes through settle, so the test
 * can check the promise's value or its rejection, and works on files written under the app's
 * external Documents directory. unzip is checked both for extracting nested entries and for
 * refusing an entry whose path climbs out of the destination.
 */
package com.tortabex

import android.os.Environment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileSystemTest {
  private val app = RuntimeEnvironment.getApplication()
  private val fileSystem = jsModule<FileSystem>("FileSystem")
  private val docs = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!

  @Test
  fun dfGivesUsableBytesOfDocuments() {
    // Free space can change between the two reads, so the two figures may differ by up to 1e8
    // bytes.
    assertEquals(docs.usableSpace.toDouble(), settle { fileSystem.df("", it) }.value as Double, 1e8)
  }

  @Test
  fun fileExists() {
    val book = File(docs, "book").apply { writeText("x") }
    assertEquals(true, settle { fileSystem.fileExists(book.path, it) }.value)
    assertEquals(false, settle { fileSystem.fileExists("$book-gone", it) }.value)
  }

  @Test
  fun deleteRemovesFileOrWholeDirectoryAndIsFalseWhenMissing() {
    val file = File(docs, "a.mp3").apply { writeText("x") }
    // dir is book, the parent of chapters, so delete must remove a directory that still has
    // contents.
    val dir = File(docs, "book/chapters").apply { mkdirs(); File(this, "1.mp3").writeText("x") }.parentFile!!
    assertEquals(true, settle { fileSystem.delete(file.path, it) }.value)
    assertEquals(true, settle { fileSystem.delete(dir.path, it) }.value)
    assertFalse(file.exists() || dir.exists())
    assertEquals(false, settle { fileSystem.delete(dir.path, it) }.value)
  }

  @Test
  fun makeDirIsTrueWhenItMadeTheDirAndFalseWhenItWasThere() {
    assertEquals(true, settle { fileSystem.makeDir("books", it) }.value)
    // A plain name ends up as app_books under the data directory, the layout Context.getDir gives.
    // A name with a slash is rejected.
    assertTrue(File(app.dataDir, "app_books").isDirectory)
    assertEquals(false, settle { fileSystem.makeDir("books", it) }.value)
    assertTrue(settle { fileSystem.makeDir("a/b", it) }.error is IllegalArgumentException)
  }

  @Test
  fun lsGivesBareNames() {
    File(docs, "book/chapters").mkdirs()
    File(docs, "book/cover.jpg").writeText("x")
    assertEquals(listOf("chapters", "cover.jpg"), (settle { fileSystem.ls("$docs/book", it) }.value as List<*>).sortedBy { "$it" })
  }

  @Test
  fun documentsDirStringMakesAndGivesDocumentsDir() {
    // The directory is removed first, so the call has to create it and not just report its path.
    docs.deleteRecursively()
    assertEquals(docs.path, settle { fileSystem.documentsDirString(it) }.value)
    assertTrue(docs.isDirectory)
  }

  @Test
  fun getDocumentsDirectoryMakesAndGivesDocumentsDir() {
    docs.deleteRecursively()
    assertEquals(docs.path, settle { fileSystem.getDocumentsDirectory(it) }.value)
    assertTrue(docs.isDirectory)
  }

  @Test
  fun readFileGivesUtf8TextAndRejectsMissingFile() {
    val file = File(docs, "notes.txt").apply { writeText("Capítulo 1 — ✓") }
    assertEquals("Capítulo 1 — ✓", settle { fileSystem.readFile(file.path, it) }.value)
    assertTrue(settle { fileSystem.readFile("$file-gone", it) }.error is java.io.FileNotFoundException)
  }

  @Test
  fun unzipExtractsIntoDestAndDeletesZip() {
    // The entry book1/ is a directory entry. Entries keep their paths under dest, so the file
    // lands at dest/book1/1.mp3.
    val zip = File(docs, "book1-zip").apply { writeBytes(zip("book1/" to "", "book1/1.mp3" to "one", "art/cover.jpg" to "cover")) }
    val dest = File(docs, "book1")
    assertEquals(true, settle { fileSystem.unzip(zip.path, dest.path, it) }.value)
    assertEquals("one", File(dest, "book1/1.mp3").readText())
    assertEquals("cover", File(dest, "art/cover.jpg").readText())
    assertFalse(zip.exists())
  }

  @Test
  fun unzipRejectsEntryOutsideDestAndKeepsZip() {
    // ../x would resolve to Documents/x, one level above dest. The rejection must come before
    // anything is written and must leave the zip in place.
    val zip = File(docs, "evil-zip").apply { writeBytes(zip("../x" to "escaped")) }
    val dest = File(docs, "evil")
    assertTrue(settle { fileSystem.unzip(zip.path, dest.path, it) }.error is SecurityException)
    assertFalse(File(docs, "x").exists())
    assertTrue(zip.exists())
  }
}
