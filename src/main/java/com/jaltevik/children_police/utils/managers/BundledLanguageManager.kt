/*
 * Copies each bundled dialect ZIP from raw resources into the app's files directory and extracts
 * it into a folder named after the dialect. A `.ok` marker is written only after a full
 * extraction. Both suspend entry points switch to the IO dispatcher and funnel into one helper.
 * That helper copies the ZIP when it is absent, unpacks it when the marker is absent, and retries
 * once from a fresh copy if unpacking fails. Readiness is judged solely by the marker, so an
 * interrupted extraction is simply redone on the next call. IO errors reaching the helper delete
 * the ZIP and folder and yield false.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import android.util.Log
import com.jaltevik.children_police.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ensures that dialects in [bundledDialects] are copied from `res/raw/`
 * into `filesDir` and unpacked there.
 *
 * To add a new dialect, add it to the map and drop the matching ZIP into `res/raw/`.
 */
object BundledLanguageManager {
    private const val TAG = "BundledLanguageManager"

    /** dialectId  →  R.raw resource id of the bundled ZIP. */
    internal val bundledDialects: Map<String, Int> = mapOf(
        "glf1"     to R.raw.glf1,
        "moro"     to R.raw.morocco,
        "sham"    to R.raw.sham,
        "egyp"     to R.raw.egypt,
    )

    /** Returns true when [dialectId] has a bundled ZIP asset. */
    fun isBundled(dialectId: String): Boolean =
        dialectId in bundledDialects

    /**
     * Copies the ZIP from `res/raw/` into `filesDir` if missing,
     * unpacks it, and verifies the result.
     *
     * @return the set of [dialectId]s that are ready to use.
     */
    suspend fun ensureBundledAssets(context: Context): Set<String> =
        withContext(Dispatchers.IO) {
            // Collects only dialects that end up with a marker; a failing dialect is skipped
            // rather than aborting the loop.
            val ready = mutableSetOf<String>()
            for ((dialectId, rawRes) in bundledDialects) {
                if (ensureDialectInternal(context, dialectId, rawRes)) {
                    ready.add(dialectId)
                }
            }
            ready
        }

    /**
     * Public entry-point: ensures a specific dialect is ready.
     */
    suspend fun ensureDialect(context: Context, dialectId: String): Boolean =
        withContext(Dispatchers.IO) {
            // Unknown ids return false without touching the disk.
            val rawRes = bundledDialects[dialectId] ?: return@withContext false
            ensureDialectInternal(context, dialectId, rawRes)
        }

    // ── private helpers ──────────────────────────────────────────────

    private fun ensureDialectInternal(
        context: Context,
        dialectId: String,
        rawRes: Int,
    ): Boolean {

        // The ZIP copy and the unpacked folder sit side by side in filesDir, both keyed by
        // dialectId, e.g. glf1.zip and glf1/.
        val zipFile = File(context.filesDir, "$dialectId.zip")
        val outputDir = File(context.filesDir, dialectId)

        try {
            // An existing ZIP is reused as is; only its unpack result is checked.
            if (!zipFile.exists()) {
                if (!copyRawToFile(context, rawRes, zipFile)) {
                    Log.e(TAG, "copyRawToFile failed for $dialectId, aborting this dialect")
                    return false
                }
            }

            if (!isDialectReady(outputDir)) {
                // On the first unzip failure both artifacts are deleted, treating the cached ZIP
                // as possibly corrupt, and the ZIP is then re-copied from resources.
                if (!safeUnzip(zipFile, outputDir)) {
                    zipFile.delete()
                    outputDir.deleteRecursively()

                    if (!copyRawToFile(context, rawRes, zipFile)) {
                        Log.e(TAG, "Re-copy failed for $dialectId, aborting this dialect")
                        return false
                    }
                    // The result of this second attempt is not checked here; the marker check at
                    // the return decides success.
                    safeUnzip(zipFile, outputDir)
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO error preparing bundled dialect $dialectId: ${e.message}", e)
            cleanupPartial(zipFile, outputDir)
            return false
        }

        // Returns marker presence, so a failed second unzip still yields false.
        return isDialectReady(outputDir)
    }

    private fun copyRawToFile(context: Context, rawRes: Int, dest: File): Boolean {
        return try {
            // The result of creating the parent is unchecked; a missing directory surfaces as an
            // IOException from the output stream.
            dest.parentFile?.mkdirs()
            context.resources.openRawResource(rawRes).use { input ->
                FileOutputStream(dest).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            Log.e(TAG, "copyRawToFile IO error for ${dest.name}: ${e.message}", e)
            // Removes any partial copy so a truncated ZIP is not reused as existing on the next
            // call.
            dest.delete()
            false
        }
    }

    private fun safeUnzip(zipFile: File, outputDir: File): Boolean {
        if (!zipFile.exists()) return false

        try {
            outputDir.mkdirs()
            // The marker is removed before extraction so an interrupted unzip leaves the dialect
            // not ready.
            File(outputDir, ".ok").delete()

            ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zis ->
                var entry: ZipEntry? = zis.nextEntry
                while (entry != null) {
                    val target = File(outputDir, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        // Overwrites any existing file; copyTo stops at the end of the current
                        // entry because ZipInputStream reports end of stream there.
                        FileOutputStream(target).use { output ->
                            zis.copyTo(output)
                        }
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
            // The marker is written last, only after every entry has been extracted.
            File(outputDir, ".ok").writeText("ok")
            return true
        } catch (e: IOException) {
            Log.e(TAG, "safeUnzip IO error for ${zipFile.name}: ${e.message}", e)
            // Discards the whole folder, including files from earlier runs, so no half-written
            // state survives.
            outputDir.deleteRecursively()
            return false
        }
    }

    private fun cleanupPartial(zipFile: File, outputDir: File) {
        zipFile.delete()
        outputDir.deleteRecursively()
    }

    /** A dialect is ready when the marker file `.ok` exists in its directory. */
    private fun isDialectReady(outputDir: File): Boolean =
        File(outputDir, ".ok").exists()
}
