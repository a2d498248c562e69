/*
 * Downloads a zip for one dialect into the app's files directory, reports progress, then extracts
 * it into a folder named after the dialect and deletes the archive. Each startDownloading call
 * runs on an IO coroutine and delivers every callback on the main thread. The fields currentCall,
 * job and progressCallback are shared between that coroutine and cancel(), and the coroutine's
 * finally block resets the call and the callback. A new download waits for a cancelled one to
 * finish its clean-up before it starts.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.ensureActive
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

class LanguageDownloader(
    private val context: Context,
    private val dialectId: String
) {
    companion object {
        private const val BUFFER_SIZE = 8 * 1024
        private const val CALL_TIMEOUT_MINUTES = 5L
    }

    /**
     * The 30-second limits apply to each connect, read or write step, while callTimeout caps the
     * whole call, including reading the body, at five minutes.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(CALL_TIMEOUT_MINUTES, TimeUnit.MINUTES)
        .build()

    /**
     * cancel() reads these from another thread, and the download coroutine clears them in its
     * finally block.
     */
    private var currentCall: Call? = null
    private var job: Job? = null
    private var progressCallback: ((Float) -> Unit)? = null

    fun startDownloading(
        url: String,
        onProgress: (Float) -> Unit,
        onUnzipStart: () -> Unit,
        onComplete: () -> Unit,
        onError: (String) -> Unit
    ) {
        // While a download is still running, a second call is ignored, and none of its callbacks
        // ever run.
        if (job?.isActive == true) return
        val cancelledJob = job

        job = CoroutineScope(Dispatchers.IO).launch {
            // A cancelled download first ends its clean-up, which deletes its zip and clears the
            // call and the callback, so none of that touches this one.
            cancelledJob?.join()
            progressCallback = onProgress
            try {
                val outputFile = File(context.filesDir, "$dialectId.zip")
                val request = Request.Builder().url(url).build()
                currentCall = client.newCall(request)

                // cancel() aborts this blocking call, so execute or a later read throws, and the
                // catch block below handles it.
                currentCall!!.execute().use { response ->
                    if (!response.isSuccessful) {
                        withContext(Dispatchers.Main) { onError("http_${response.code}") }
                        return@launch
                    }

                    val body = response.body ?: run {
                        withContext(Dispatchers.Main) { onError("empty_response_body") }
                        return@launch
                    }

                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported.
                    val totalBytes = body.contentLength()
                    var totalBytesRead = 0L

                    val input = body.byteStream()
                    outputFile.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var read: Int
                        var lastProgress = -1

                        while (input.read(buffer).also { read = it } != -1) {
                            // After job.cancel() the loop stops here with a CancellationException,
                            // which the catch block also receives, so the partial zip gets
                            // deleted.
                            ensureActive()
                            output.write(buffer, 0, read)
                            totalBytesRead += read

                            if (totalBytes > 0) {
                                // Progress goes out only when the whole percent changes. For
                                // example, 8192 bytes read of 200000 gives 819200 / 200000 = 4, so
                                // the callback gets 0.04.
                                val percent = ((totalBytesRead * 100) / totalBytes).toInt()
                                if (percent != lastProgress) {
                                    withContext(Dispatchers.Main) { progressCallback?.invoke(percent / 100f) }
                                    lastProgress = percent
                                }
                            }
                        }
                        output.flush()
                    }
                    input.close()

                    withContext(Dispatchers.Main) { onUnzipStart() }
                    unzipDownloadedZip(outputFile)
                    withContext(Dispatchers.Main) { onComplete() }
                }
            } catch (e: Exception) {
                // Any failure, including a cancellation, removes the partial archive so that the
                // next attempt starts from nothing.
                File(context.filesDir, "$dialectId.zip").delete()
                e.printStackTrace()
                withContext(Dispatchers.Main) { onError(e.message ?: "unknown_error") }
            } finally {
                currentCall = null
                progressCallback = null
            }
        }
    }

    fun cancel() {
        currentCall?.cancel()
        job?.cancel()
    }

    private fun unzipDownloadedZip(zipFile: File) {
        if (!zipFile.exists()) return

        // The files go into a folder next to the zip, named after the dialect.
        val destinationDir = File(context.filesDir, dialectId)
        if (!destinationDir.exists()) {
            destinationDir.mkdirs()
        }
        // The trailing separator stops a sibling folder from passing the prefix check. For
        // example, ".../files/en2/a" does not start with ".../files/en/".
        val destinationPath = destinationDir.canonicalPath + File.separator

        ZipInputStream(zipFile.inputStream().buffered(BUFFER_SIZE)).use { zipIn ->
            var entry = zipIn.nextEntry
            while (entry != null) {
                val newFile = File(destinationDir, entry.name)
                if (!newFile.canonicalPath.startsWith(destinationPath)) {
                    // Entries that would resolve outside the destination directory are skipped
                } else if (entry.isDirectory) {
                    newFile.mkdirs()
                } else {
                    newFile.parentFile?.mkdirs()
                    FileOutputStream(newFile).use { out ->
                        zipIn.copyTo(out)
                    }
                }
                zipIn.closeEntry()
                entry = zipIn.nextEntry
            }
        }

        // The archive is removed only after every entry has been extracted, and the function
        // returns early if it is missing.
        zipFile.delete()
    }
}
