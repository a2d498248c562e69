/*
 * Plays one audio clip at a time through a single MediaPlayer kept in a process-wide object.
 * Public calls start coroutines: decryption and file reads run on IO, and every MediaPlayer state
 * change runs on the single worker thread behind mediaDispatcher, so the player, its temp file,
 * the flags and the saved position are only touched from that thread. Decrypted bytes are written
 * to a temp file for the player to read, and completion, error and reset delete that file. One
 * completion-listener slot is notified on the main thread when a clip ends or when a play request
 * fails. Downloaded clips live under filesDir per dialect and are unzipped from a dialect ZIP when
 * first played or when prefetched.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaPlayerManager {
    private const val TAG = "MediaPlayerManager"
    private const val SPEAKER_TAG = "speakerissue"
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Playback position in milliseconds, saved by pauseInternal and sought to by resumeInternal;
     * resetInternal sets it back to 0.
     */
    private var currentPosition: Int = 0
    /**
     * True from the moment a player is prepared until resetInternal runs; it guards stop() in
     * resetInternal and start() in resumeInternal.
     */
    private var isPrepared: Boolean = false
    // The decrypted temp file the current player reads; resetInternal deletes it.
    private var playingFile: File? = null
    private val cryptoHelper = CryptoHelper()
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the scope, so later play
     * calls can still launch in it.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Dialects already prefetched at least once in this process.
    private val prefetchingDialects = mutableSetOf<String>()

    // Dedicated single-thread dispatcher on which MediaPlayer state changes run.
    private val mediaDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { r -> Thread(r, "MediaPlayerManager-Worker") }.asCoroutineDispatcher()
    /**
     * A single slot; each set replaces the previous listener, and it is read when a clip ends or a
     * play request fails.
     */
    private var onCompletionListener: (() -> Unit)? = null

    private fun logSpeaker(message: String) {
        Log.d(SPEAKER_TAG, message)
    }

    fun setOnCompletionListener(listener: (() -> Unit)?) {
        onCompletionListener = listener
        Log.d(TAG, "onCompletionListener set")
    }

    private fun clearOnCompletionListener() {
        onCompletionListener = null
        Log.d(TAG, "onCompletionListener cleared")
    }

    // MediaPlayer calls its listeners on the main thread. This moves their work onto
    // mediaDispatcher and skips it once [player] is no longer the current one.
    private fun onWorkerIfCurrent(player: MediaPlayer, block: () -> Unit) {
        // The identity check drops events from a player that a newer clip has already replaced, so
        // a late callback cannot reset the new player.
        ioScope.launch(mediaDispatcher) { if (mediaPlayer === player) block() }
    }

    // Dispatch a listener invocation onto the Main thread without blocking us.
    private fun notifyCompletionOnMain(listener: (() -> Unit)?) {
        listener ?: return
        // The listener is captured as a value before the launch, so later changes to the slot do
        // not change which listener this call runs.
        ioScope.launch(Dispatchers.Main) { listener() }
    }

    fun playUrl(url: String) {
        // An exception from decryption is caught below, and the listener is still notified, so a
        // caller waiting for completion is not left hanging.
        ioScope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "Playing URL: $url")
                // Decryption runs on IO; only the MediaPlayer work runs on the worker thread.
                val decrypted = cryptoHelper.decryptAudioFromUrl(url)
                withContext(mediaDispatcher) {
                    if (decrypted != null) {
                        playInMemoryInternal(decrypted)
                    } else {
                        Log.e(TAG, "Failed to decrypt audio from URL: $url")
                        notifyCompletionOnMain(onCompletionListener)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in playUrl: ${e.message}", e)
                notifyCompletionOnMain(onCompletionListener)
            }
        }
    }

    // Internal: callers must already be on mediaDispatcher.
    //
    // [useVoiceCommunication] selects voice-communication usage with speech
    // content; otherwise media usage with music content is used.
    private fun playInMemoryInternal(audioData: ByteArray, useVoiceCommunication: Boolean = false) {
        try {
            Log.d(TAG, "Playing in-memory audio, data size: ${audioData.size}")
            logSpeaker("playInMemory start; bytes=${audioData.size}; useVoiceCommunication=$useVoiceCommunication")
            // The listener is captured before the reset and written back afterwards, so the
            // caller's listener carries over to the new clip.
            val listener = onCompletionListener
            // Stops and releases any previous clip and deletes its temp file before the new one
            // starts; playingFile is assigned only after this call, so only the old file is
            // deleted.
            resetInternal()
            onCompletionListener = listener
            Log.d(TAG, "onCompletionListener restored: ${onCompletionListener != null}")

            // MediaPlayer is given a file path, so the bytes are written to a temp file first; it
            // is deleted on completion, error or reset.
            val tempFile = Files.createTempFile(null, ".mp3").toFile()
            playingFile = tempFile
            tempFile.writeBytes(audioData)

            // It is mediaPlayer from the start, so a failure below still releases it.
            val mp = MediaPlayer().also { mediaPlayer = it }.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(
                            if (useVoiceCommunication) AudioAttributes.USAGE_VOICE_COMMUNICATION
                            else AudioAttributes.USAGE_MEDIA
                        )
                        .setContentType(
                            if (useVoiceCommunication) AudioAttributes.CONTENT_TYPE_SPEECH
                            else AudioAttributes.CONTENT_TYPE_MUSIC
                        )
                        .build()
                )
                setDataSource(tempFile.absolutePath)
                logSpeaker("dataSource set to ${tempFile.absolutePath}")
                prepare()
                // Set before start() so resetInternal will stop this player.
                isPrepared = true
                start()
                Log.d(TAG, "MediaPlayer started")
                logSpeaker("MediaPlayer prepared and started")
                // On completion the listener is captured, its slot is emptied so the next clip
                // does not reuse it unless it is set again, the player is released, and only then
                // is the captured listener called on Main.
                setOnCompletionListener { done -> onWorkerIfCurrent(done) {
                    Log.d(TAG, "MediaPlayer onCompletion triggered")
                    logSpeaker("onCompletion triggered; deleting temp file ${tempFile.name}")
                    tempFile.delete()
                    val l = onCompletionListener
                    clearOnCompletionListener()
                    resetInternal()
                    notifyCompletionOnMain(l)
                } }
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener. Unlike the completion path, the listener slot is kept here.
                setOnErrorListener { failed, what, extra ->
                    Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                    Log.e(SPEAKER_TAG, "MediaPlayer error what=$what extra=$extra")
                    onWorkerIfCurrent(failed) {
                        tempFile.delete()
                        val l = onCompletionListener
                        resetInternal()
                        notifyCompletionOnMain(l)
                    }
                    true
                }
            }
            mediaPlayer = mp
        } catch (e: Exception) {
            val errorMsg = "Error playing in-memory audio: ${e.message}"
            Log.e(TAG, errorMsg, e)
            Log.e(SPEAKER_TAG, "Exception in playInMemory: ${e.message}", e)
            // Releases a half-built player and deletes the temp file, then notifies the listener
            // so the failure reads like an ended clip.
            resetInternal()
            notifyCompletionOnMain(onCompletionListener)
        }
    }

    fun playRaw(context: Context, rawResId: Int) {
        ioScope.launch(mediaDispatcher) { playRawInternal(context, rawResId) }
    }

    private fun playRawInternal(context: Context, rawResId: Int) {
        try {
            Log.d(TAG, "Playing raw audio, resource ID: $rawResId")
            logSpeaker("playRaw resource=$rawResId")
            resetInternal()
            // MediaPlayer.create returns a player that is already prepared, which is why
            // isPrepared is set here without a prepare() call.
            val mp = MediaPlayer.create(context, rawResId).apply {
                isPrepared = true
                // With looping on, the clip repeats until pause or reset.
                isLooping = true
                start()
                logSpeaker("MediaPlayer started for raw resource $rawResId")
                setOnCompletionListener { done -> onWorkerIfCurrent(done) {
                    logSpeaker("onCompletion raw resource $rawResId")
                    val l = onCompletionListener
                    resetInternal()
                    notifyCompletionOnMain(l)
                } }
                setOnErrorListener { failed, what, extra ->
                    Log.e(SPEAKER_TAG, "Raw playback error what=$what extra=$extra")
                    onWorkerIfCurrent(failed) {
                        val l = onCompletionListener
                        resetInternal()
                        notifyCompletionOnMain(l)
                    }
                    true
                }
            }
            mediaPlayer = mp
        } catch (e: Exception) {
            val errorMsg = "Error playing raw audio, resource ID: $rawResId, message: ${e.message}"
            Log.e(TAG, errorMsg, e)
            Log.e(SPEAKER_TAG, "Exception playRaw $rawResId: ${e.message}", e)
            // This catch notifies the listener but, unlike playInMemoryInternal, does not call
            // resetInternal.
            notifyCompletionOnMain(onCompletionListener)
        }
    }

    /**
     * Decrypts a bundled raw resource on IO, then plays the bytes in memory with media usage on
     * the worker thread.
     */
    fun playRawDecrypted(context: Context, rawResId: Int) {
        ioScope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "Initiating decryption of raw audio, resource ID: $rawResId")
                val decrypted = cryptoHelper.decryptAudioFromRaw(context, rawResId)
                withContext(mediaDispatcher) {
                    if (decrypted != null) {
                        playInMemoryInternal(decrypted)
                    } else {
                        Log.e(TAG, "Failed to decrypt raw audio resource: $rawResId")
                        notifyCompletionOnMain(onCompletionListener)
                    }
                }
            } catch (e: Exception) {
                val errorMsg = "Error in playRawDecrypted, resource ID: $rawResId, message: ${e.message}"
                Log.e(TAG, errorMsg, e)
                notifyCompletionOnMain(onCompletionListener)
            }
        }
    }

    // [useVoiceCommunication] is forwarded to [playInMemoryInternal]. [onStarted] runs on Main
    // once the clip is playing; a clip that never starts reports only through the completion
    // listener.
    fun playDownloadedDecrypted(
        context: Context,
        dialectId: String,
        fileName: String,
        scope: CoroutineScope,
        useVoiceCommunication: Boolean = false,
        onStarted: (() -> Unit)? = null,
    ) {
        // Runs in the caller's scope rather than in ioScope, so this request follows the caller's
        // lifetime.
        scope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "Playing downloaded decrypted audio, dialect: $dialectId, file: $fileName")
                logSpeaker("playDownloadedDecrypted dialect=$dialectId file=$fileName useVoiceCommunication=$useVoiceCommunication")
                // For dialect "en" and file "hello" this is filesDir/en/hello.raw.
                val audioFile = File(context.filesDir, "$dialectId/$fileName.raw")

                // If not found, unzip the language ZIP (filesDir/dialectId.zip) if present.
                if (!audioFile.exists()) {
                    try {
                        // An unzip failure is only logged; the second exists check below decides
                        // whether playback can go on.
                        unzipLanguageZipIfNeeded(context, dialectId)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to unzip language ZIP for dialect $dialectId: ${e.message}", e)
                        Log.e(SPEAKER_TAG, "Unzip failed for $dialectId: ${e.message}", e)
                    }
                }

                if (!audioFile.exists()) {
                    Log.e(TAG, "Downloaded audio file not found: ${audioFile.absolutePath}")
                    Log.e(SPEAKER_TAG, "Audio still missing after unzip: ${audioFile.absolutePath}")
                    notifyCompletionOnMain(onCompletionListener)
                    return@launch
                }

                // Reads the whole encrypted file into memory before decrypting it.
                val decrypted = cryptoHelper.decryptAudioFromByteArray(audioFile.readBytes())
                withContext(mediaDispatcher) {
                    if (decrypted != null) {
                        Log.d(TAG, "Decrypted audio ready, setting up MediaPlayer with listener: ${onCompletionListener != null}")
                        logSpeaker("decryption success for ${audioFile.name}; launching playInMemory")
                        playInMemoryInternal(decrypted, useVoiceCommunication)
                        // playInMemoryInternal sets mediaPlayer to null on any failure, so a
                        // non-null player here means the clip started and onStarted can run.
                        if (mediaPlayer != null) notifyCompletionOnMain(onStarted)
                    } else {
                        Log.e(TAG, "Failed to decrypt downloaded audio: ${audioFile.absolutePath}")
                        Log.e(SPEAKER_TAG, "Decryption returned null for ${audioFile.name}")
                        notifyCompletionOnMain(onCompletionListener)
                    }
                }
            } catch (e: Exception) {
                val errorMsg = "Error in playDownloadedDecrypted, file: $fileName, dialect: $dialectId, message: ${e.message}"
                Log.e(TAG, errorMsg, e)
                Log.e(SPEAKER_TAG, "Exception in playDownloadedDecrypted: ${e.message}", e)
                notifyCompletionOnMain(onCompletionListener)
            }
        }
    }

    /**
     * Each dialect is prefetched at most once per process, even if the unzip fails; runCatching
     * swallows the error, and a later play call attempts the unzip again itself. An empty id is
     * ignored.
     */
    fun prefetchDialectIfNeeded(context: Context, dialectId: String, scope: CoroutineScope) {
        if (dialectId.isEmpty()) return
        // The check and the add happen under one lock, so two callers cannot both launch a
        // prefetch for the same dialect.
        synchronized(prefetchingDialects) {
            if (prefetchingDialects.contains(dialectId)) return
            prefetchingDialects.add(dialectId)
        }
        scope.launch(Dispatchers.IO) {
            runCatching { unzipLanguageZipIfNeeded(context, dialectId) }
        }
    }

    fun isDialectReady(context: Context, dialectId: String): Boolean {
        // An empty id counts as ready. Otherwise only a non-empty directory is required; neither
        // the ZIP nor the .ok marker is checked.
        if (dialectId.isEmpty()) return true
        val dir = File(context.filesDir, dialectId)
        return dir.exists() && (dir.listFiles()?.isNotEmpty() == true)
    }

    // If a language ZIP exists at filesDir/dialectId.zip, unzip it into filesDir/dialectId
    // and delete the ZIP afterwards. Returns the resulting directory (may not exist if no ZIP).
    // Synchronized, so a play and a prefetch of the same dialect never extract at the same time.
    @Synchronized
    @Throws(IOException::class)
    private fun unzipLanguageZipIfNeeded(context: Context, dialectId: String): File {
        // For dialect "en" the ZIP is filesDir/en.zip and the target is filesDir/en.
        val zipFile = File(context.filesDir, "$dialectId.zip")
        val targetDir = File(context.filesDir, dialectId)

        // If dir already present and non-empty, ensure ZIP removed (if present) and return. A ZIP
        // is deleted only after a whole extraction, so a ZIP beside a directory without the
        // bundled ".ok" marker means an extraction stopped partway; it is extracted again below.
        if (targetDir.exists() && targetDir.listFiles()?.isNotEmpty() == true &&
            (!zipFile.exists() || File(targetDir, ".ok").exists())) {
            if (zipFile.exists()) zipFile.delete()
            return targetDir
        }

        // With no ZIP and no usable directory, targetDir is returned even though it may not exist;
        // callers check the files themselves.
        if (!zipFile.exists()) return targetDir

        targetDir.mkdirs()

        ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val entryName = entry.name
                val outFile = File(targetDir, entryName)
                // Skip entries that would resolve outside targetDir
                if (!outFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                    zis.closeEntry()
                    entry = zis.nextEntry
                    continue
                }
                if (entry.isDirectory) {
                    outFile.mkdirs()
                } else {
                    outFile.parentFile?.mkdirs()
                    // An existing file with the same name is overwritten, which lets a stopped
                    // extraction be repeated over its partial output.
                    FileOutputStream(outFile).use { out ->
                        zis.copyTo(out)
                    }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }

        // Cleanup ZIP after successful extraction
        zipFile.delete()

        return targetDir
    }

    fun pause() {
        ioScope.launch(mediaDispatcher) { pauseInternal() }
    }

    private fun pauseInternal() {
        mediaPlayer?.let { mp ->
            if (mp.isPlaying) {
                // Saves the position before pausing so that resumeInternal can seek back to it.
                currentPosition = mp.currentPosition
                mp.pause()
                logSpeaker("pause at position=$currentPosition")
            }
        }
    }

    fun resume() {
        ioScope.launch(mediaDispatcher) { resumeInternal() }
    }

    private fun resumeInternal() {
        mediaPlayer?.let { mp ->
            if (isPrepared && !mp.isPlaying) {
                mp.seekTo(currentPosition)
                mp.start()
                logSpeaker("resume from position=$currentPosition")
            }
        }
    }

    fun reset() {
        ioScope.launch(mediaDispatcher) { resetInternal() }
    }

    fun resetAndClearListener() {
        ioScope.launch(mediaDispatcher) {
            // Unlike reset, this also drops the listener, so the next clip reports to no one
            // unless a new listener is set.
            clearOnCompletionListener()
            resetInternal()
        }
    }

    private fun resetInternal() {
        mediaPlayer?.let { mp ->
            if (isPrepared) {
                try {
                    // stop() may throw if the player is already stopped or in an error state; the
                    // exception is caught so reset and release still run.
                    mp.stop()
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "stop() threw during reset (already stopped/idle): ${e.message}")
                }
            }
            mp.reset()
            // After release the player object cannot be used again, which is why mediaPlayer is
            // set to null below.
            mp.release()
            logSpeaker("reset and released; wasPrepared=$isPrepared")
        }
        // The player, its temp file, the prepared flag and position are always cleared, but the
        // completion listener is kept; resetAndClearListener clears it too.
        playingFile?.delete()
        playingFile = null
        mediaPlayer = null
        isPrepared = false
        currentPosition = 0
        logSpeaker("state cleared; listenerPreserved=${onCompletionListener != null}")
    }

}
