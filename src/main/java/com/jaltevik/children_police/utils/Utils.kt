/*
 * Top-level Android helpers that style the system bars, read device, network, storage and app
 * facts, and check outgoing links. getInfo is the main consumer: it calls the storage, date,
 * country, language and notification helpers and reads PrefsManager to build one JSON status
 * object. The storage functions each take a fresh StatFs reading of the data directory, and
 * getSize turns byte counts into readable text. toAllowedExternalHttpUrlOrNull stands apart as a
 * filter that returns a link only when it passes every check.
 */
package com.jaltevik.children_police.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.jaltevik.children_police.utils.managers.PrefsManager
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun setStatusBarColor(window: Window, color: Int, isLight: Boolean){
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    // On API 35+ the colour is applied only when the decor view is sent window insets, by painting
    // its background. The padding is reset to zero on each dispatch. When isLight is true the
    // light-status-bar appearance bit is cleared, otherwise it is set, and the mask limits the
    // change to that bit.
    if (SDK_INT >= 35){
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            v.setBackgroundColor(color)
            window.insetsController?.setSystemBarsAppearance(if (isLight) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            v.setPadding(0,0,0,0)
            insets
        }
    }else if (SDK_INT >= 30){
        window.statusBarColor = color
        window.insetsController?.setSystemBarsAppearance(if (isLight) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }else{
        @Suppress("DEPRECATION")
        window.statusBarColor = color
    }
    // This runs on every API level, so the legacy flag always gets the same polarity as the
    // appearance bit chosen above.
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = if (isLight) {
        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    } else {
        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    // Navigation bar icons are always set to the light appearance, whatever isLight is.
    WindowInsetsControllerCompat(window, window.decorView).apply {
        isAppearanceLightNavigationBars = true
    }

    // Re-sets the no-limits flag that was cleared at the start, so only the translucent-status
    // flag stays cleared.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    )
}
fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false

    // Only the transport type is checked, not the internet or validated capability, so a Wi-Fi
    // link with no internet access still returns true.
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
}
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // For example, manufacturer "maker" with model "maker Z1" gives "Maker Z1", while model "Z1"
    // gives "Maker Z1" built from both parts.
    return if (model.startsWith(manufacturer)) {
        capitalize(model)
    } else {
        capitalize(manufacturer) + " " + model
    }
}
fun appVersion(context: Context): String {
    return try {
        // A null versionName becomes the text "null" through toString.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        "1"
    }
}
private fun capitalize(value: String): String {
    if (value.isEmpty()) return value
    // An English locale keeps the uppercasing free of locale-specific rules, such as the Turkish
    // dotted i.
    return value.substring(0, 1).uppercase(Locale("en")) + value.substring(1)
}
fun OSVersion(): String {
    return  Build.VERSION.RELEASE
}
fun AndroidId(context: Context): String {
    return try {
        // A null ID returns "UNKNOWN" and any thrown exception returns "ERROR", so callers receive
        // a string in every case.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "UNKNOWN"
    } catch (e: Exception) {
        "ERROR"
    }
}
fun getAvailableInternalMemorySize(): Long {
    val path: File = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    // Available blocks are those usable by the app, which can be fewer than the free blocks.
    val availableBlocks = stat.availableBlocksLong
    return availableBlocks * blockSize
}
fun getTotalInternalMemorySize(): Long {
    val path: File = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    return totalBlocks * blockSize
}
fun getUsedInternalMemorySize(): Long{
    // The two sizes come from separate StatFs readings, so the result can drift if space changes
    // between the calls.
    return getTotalInternalMemorySize() - getAvailableInternalMemorySize()
}
fun getSize(size: Long): String {
    var s = ""
    val kb = size / 1024.toDouble()
    val mb = kb / 1024
    val gb = mb / 1024
    val tb = gb / 1024

    // The ranges follow on from each other, so exactly one branch runs; for example, 1536 gives kb
    // = 1.5 and the text "1.50 KB". A negative size takes the Bytes branch. String.format uses the
    // default locale, which sets the decimal separator.
    if (size < 1024) {
        s = "$size Bytes"
    } else if (size in 1024..1048575) {
        s = String.format("%.2f", kb) + " KB"
    } else if (size in 1048576..1073741823) {
        s = String.format("%.2f", mb) + " MB"
    } else if (size in 1073741824..1099511627775) {
        s = String.format("%.2f", gb) + " GB"
    } else if (size >= 1099511627776) {
        s = String.format("%.2f", tb) + " TB"
    }

    return s
}
// Uses the APK's last-modified time, falling back to today when the package is missing.
fun getDate(context: Context): String {

    return try {
        val packageInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
        val filePath = packageInfo.sourceDir
        val lastModDate = File(filePath).lastModified()

        // This branch formats with the default locale, while the fallback below uses English.
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        simpleDateFormat.format(Date(lastModDate))
    } catch (throwable: PackageManager.NameNotFoundException) {
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale("en"))
        simpleDateFormat.format(Date())
    }

}
fun languageCode(): String {
    // Always yields "ar" from a fixed tag; the device locale is not consulted.
    return Locale.forLanguageTag("ar").language
}

fun countryCode(context: Context): String {
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    val appCountry = FlowData.decryptedData
        ?.countryCode
        ?.takeIf { it.isNotBlank() }

    // A non-blank country from FlowData takes priority and is returned uppercased.
    if (!appCountry.isNullOrBlank()) {
        val region = appCountry.uppercase(Locale.US)
        Log.e("region", "1: $region")
        return appCountry.uppercase(Locale.US)
    }

    val r2 = telephony.networkCountryIso.uppercase(Locale.US)
    Log.e("region", "2: $r2")

    val r3 = telephony.simCountryIso.uppercase(Locale.US)
    Log.e("region", "3: $r3")

    val r4 = Locale.getDefault().country.uppercase(Locale.US)
    Log.e("region", "4: $r4")

    // The order of fallbacks is network country, then SIM country, then the default locale's
    // country. The earlier reads are only logged.
    return when {
        telephony.networkCountryIso.isNotEmpty() ->
            telephony.networkCountryIso.uppercase(Locale.US)

        telephony.simCountryIso.isNotEmpty() ->
            telephony.simCountryIso.uppercase(Locale.US)

        else ->
            Locale.getDefault().country.uppercase(Locale.US)
    }
}
fun checkNotificationPermission(context: Context): Boolean {
    // On Android 13+ this checks the runtime permission. Earlier versions have no such permission,
    // so it checks whether notifications are enabled.
    return if (SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }else{
        NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
fun getInfo(context: Context): JSONObject{
    val jsonObject = JSONObject()

    // All puts share one try, so an exception part way through returns the object with only the
    // keys added before the failure.
    try {
        val storage = JSONObject().apply {
            put("usedDiskSpace", getSize(getUsedInternalMemorySize()))
            put("freeDiskSpace", getSize(getAvailableInternalMemorySize()))
            put("totalDiskSpace", getSize(getTotalInternalMemorySize()))
        }
        with(jsonObject){
            // These two flags are always reported as false.
            put("isAppLocked", false)
            put("TrackingEnabled", false)
            put("storage", storage)
            put("userCreatedAt", getDate(context))
            put("CountryCode", countryCode(context))
            put("languageCode", languageCode())
            put("isNotificationGranted", if (checkNotificationPermission(context)) "Granted" else "Not Granted")
            // Stored values of another type fall back to the defaults.
            put("Subscribe", try {
                PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
            } catch (e: ClassCastException) {
                false
            })
            put("RemoveAds", try {
                PrefsManager.preferences.getBoolean("REMOVE_ADS", false)
            } catch (e: ClassCastException) {
                false
            })
            put("Language", try {
                PrefsManager.preferences.getString("SELECTED_LANGUAGE", "")!!
            } catch (e: ClassCastException) {
                ""
            })
        }

    }catch (e: Exception){
        e.printStackTrace()
    }

    return jsonObject

}
/**
 * Children are deleted first because File.delete fails on a non-empty directory. Their results are
 * ignored, so the return value reflects only the top file. A null listFiles skips the children.
 */
fun deleteRecursively(file: File): Boolean {
    if (file.isDirectory) {
        file.listFiles()?.forEach { deleteRecursively(it) }
    }
    return file.delete()
}

fun String.toAllowedExternalHttpUrlOrNull(): String? {
    val value = trim()
    // The input is trimmed before any check, and blank values or values longer than 2048
    // characters are rejected.
    if (value.isBlank() || value.length > MAX_EXTERNAL_URL_LENGTH) return null

    val uri = Uri.parse(value)
    return when {
        uri.scheme?.lowercase(Locale.US) !in AllowedExternalUrlSchemes -> null
        uri.userInfo != null -> null
        uri.fragment?.isNotBlank() == true -> null
        uri.host.isNullOrBlank() -> null
        else -> uri.toString()
    }
}

private const val MAX_EXTERNAL_URL_LENGTH = 2048
private val AllowedExternalUrlSchemes = setOf("http", "https")
