/*
 * Decrypts XChaCha20-Poly1305 payloads laid out as a 24-byte nonce followed by ciphertext, using
 * libsodium through LazySodium. One method decrypts Base64 text with a caller-supplied key into a
 * UTF-8 string, and three audio methods fetch bytes from a URL, a byte array or a raw resource and
 * decrypt them with the fixed AUDIO_KEY. The audio methods share decryptBytes, while
 * decryptResponse repeats the same steps inline. Every public method is a suspend function that
 * moves its work off the caller's thread and reports failure by logging and returning an empty
 * string or null rather than throwing.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import android.util.Base64
import android.util.Log
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CryptoHelper {

    /**
     * Built on first access and then reused by every method; if the native library cannot load,
     * this stays null and each public method returns its failure value instead of crashing.
     */
    private val lazySodium: LazySodiumAndroid? by lazy {
        try {
            LazySodiumAndroid(SodiumAndroid())
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "Native library failed to load: ${e.message}")
            null
        } catch (e: Exception) {
            Log.e(TAG, "LazySodium init error: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "CryptoHelper"
        private const val NONCE_SIZE = 24

        /**
         * Decoded once on first use and shared by all three audio methods; the response path never
         * uses it and takes its key as a parameter.
         */
        private val AUDIO_KEY: ByteArray by lazy {
            Base64.decode(
                "Silwtky9mkz/IKWra3PVc3Vs0k2lZxeBZdJQUBcT0mM=",
                Base64.DEFAULT
            )
        }
    }

    /**
     * Returns "" for a missing library, bad Base64, short input or failed authentication, so
     * callers cannot tell these cases apart from a message whose plaintext is empty.
     */
    suspend fun decryptResponse(encryptedBase64: String, secretKey: ByteArray): String {
        return withContext(Dispatchers.Default) {
            val ls = lazySodium
            if (ls == null) {
                Log.e(TAG, "decryptResponse: LazySodium not available")
                return@withContext ""
            }
            try {
                val data = Base64.decode(encryptedBase64, Base64.DEFAULT)

                // Input of exactly 24 bytes holds only a nonce and no ciphertext, so it is
                // rejected here before libsodium is called.
                if (data.size <= NONCE_SIZE) {
                    Log.e(TAG, "decryptResponse: Encrypted data is too small")
                    return@withContext ""
                }

                val nonce = data.copyOfRange(0, NONCE_SIZE)
                val ciphertext = data.copyOfRange(NONCE_SIZE, data.size)

                // The buffer is sized to the whole ciphertext, but the plaintext is shorter by the
                // 16-byte Poly1305 tag. For example, 45 input bytes give 21 ciphertext bytes and 5
                // plaintext bytes, so resultSize[0] becomes 5 and the result is trimmed to that
                // length.
                val decrypted = ByteArray(ciphertext.size)
                val resultSize = longArrayOf(0)

                // No associated data is passed (null with length 0), so only the nonce, key and
                // ciphertext are authenticated.
                val success = ls.cryptoAeadXChaCha20Poly1305IetfDecrypt(
                    decrypted,
                    resultSize,
                    null,
                    ciphertext,
                    ciphertext.size.toLong(),
                    null,
                    0,
                    nonce,
                    secretKey
                )

                if (success) {
                    String(decrypted.copyOf(resultSize[0].toInt()), Charsets.UTF_8)
                } else {
                    Log.e(TAG, "decryptResponse: Decryption failed")
                    ""
                }
            } catch (e: Exception) {
                Log.e(TAG, "decryptResponse error: ${e.message}")
                ""
            }
        }
    }

    suspend fun decryptAudioFromUrl(urlString: String): ByteArray? {
        // The download runs on IO, and decryption is then moved to Default because it is CPU-bound
        // work.
        return withContext(Dispatchers.IO) {
            val ls = lazySodium
            if (ls == null) {
                Log.e(TAG, "decryptAudioFromUrl: LazySodium not available")
                return@withContext null
            }
            try {
                val url = URL(urlString)
                val connection = url.openConnection().apply {
                    connectTimeout = 30_000
                    readTimeout = 30_000
                }
                // The entire response body is read into memory before decryption, since
                // authentication needs the whole ciphertext.
                val encryptedBytes = connection.getInputStream().use { it.readBytes() }

                withContext(Dispatchers.Default) {
                    decryptBytes(ls, encryptedBytes, AUDIO_KEY, "decryptAudioFromUrl")
                }
            } catch (e: Exception) {
                Log.e(TAG, "decryptAudioFromUrl error: ${e.message}")
                null
            }
        }
    }

    suspend fun decryptAudioFromByteArray(encryptedBytes: ByteArray): ByteArray? =
        withContext(Dispatchers.Default) {
            val ls = lazySodium
            if (ls == null) {
                Log.e(TAG, "decryptAudioFromByteArray: LazySodium not available")
                return@withContext null
            }
            decryptBytes(ls, encryptedBytes, AUDIO_KEY, "decryptAudioFromByteArray")
        }

    suspend fun decryptAudioFromRaw(context: Context, rawResId: Int): ByteArray? =
        withContext(Dispatchers.IO) {
            val ls = lazySodium
            if (ls == null) {
                Log.e(TAG, "decryptAudioFromRaw: LazySodium not available")
                return@withContext null
            }
            try {
                val encryptedBytes = context.resources
                    .openRawResource(rawResId).use { it.readBytes() }

                decryptBytes(ls, encryptedBytes, AUDIO_KEY, "decryptAudioFromRaw")
            } catch (e: Exception) {
                Log.e(TAG, "decryptAudioFromRaw error: ${e.message}")
                null
            }
        }

    // Input layout: 24-byte nonce followed by the XChaCha20-Poly1305 ciphertext.
    private fun decryptBytes(
        sodium: LazySodiumAndroid,
        encryptedBytes: ByteArray,
        key: ByteArray,
        caller: String
    ): ByteArray? {
        if (encryptedBytes.size <= NONCE_SIZE) {
            Log.e(TAG, "$caller: Encrypted data is too small (${encryptedBytes.size} bytes)")
            return null
        }

        val nonce = encryptedBytes.copyOfRange(0, NONCE_SIZE)
        val ciphertext = encryptedBytes.copyOfRange(NONCE_SIZE, encryptedBytes.size)
        val decrypted = ByteArray(ciphertext.size)
        val resultSize = longArrayOf(0)

        val success = sodium.cryptoAeadXChaCha20Poly1305IetfDecrypt(
            decrypted,
            resultSize,
            null,
            ciphertext,
            ciphertext.size.toLong(),
            null,
            0,
            nonce,
            key
        )

        return if (success) {
            Log.d(TAG, "$caller: Decrypted successfully (${resultSize[0]} bytes)")
            // The buffer is trimmed to the length libsodium reports, which drops the unused tail
            // bytes left over from the tag.
            decrypted.copyOf(resultSize[0].toInt())
        } else {
            Log.e(TAG, "$caller: Decryption failed")
            null
        }
    }
}
