/*
 * Serves as the app's entry screen. On resume it loads content data, through the view model when
 * the network is up and otherwise from a cached or bundled JSON file. A push-notification payload
 * arrives with the launching intent in onCreate or through onNewIntent. It is kept in observable
 * state for the Compose navigation, and the extra is removed from the intent. After the first
 * frame it gathers ad consent and schedules local notifications, and the UI can ask it to start
 * the in-app review flow; the companion builds the intents that reopen this activity from
 * notifications.
 */
package com.jaltevik.children_police

import android.Manifest
import android.app.ComponentCaller
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.fcm.LocalRandomNotifications
import com.jaltevik.children_police.ui.theme.ChildrenPoliceTheme
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isNetworkAvailable
import com.jaltevik.children_police.utils.managers.ConsentManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import com.jaltevik.children_police.utils.setStatusBarColor
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * The view model is scoped to this activity, so it outlives configuration changes and keeps
     * the loaded data.
     */
    internal val mainViewModel: MainViewModel by viewModels()
    /**
     * Backed by Compose state, so assigning it in onNewIntent recomposes AppNavigation with the
     * new notification without recreating the activity.
     */
    var pendingNotification by mutableStateOf<FCMNotification?>(null)
    /**
     * Registered as a field initializer because result launchers must exist before the activity
     * starts; the grant result is not acted on.
     */
    private val pushNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> }
    /**
     * Created only on the first review request.
     */
    private val reviewManager: ReviewManager by lazy { ReviewManagerFactory.create(this) }
    /**
     * Time of the last load started in onResume; starting at zero makes the first resume always
     * load.
     */
    private var lastDataRefreshAtMs = 0L

    private lateinit var navController: NavController
    /**
     * Called back from the navigation composable; navController must not be read before this has
     * run.
     */
    fun setNavController(controller: NavController) {
        navController = controller
    }

    override fun onResume() {
        super.onResume()
        val now = System.currentTimeMillis()
        // Throttle check: with the two-minute window, a resume 90 s after the last load returns
        // early, while one at 130 s reloads.
        if (now - lastDataRefreshAtMs < DATA_REFRESH_STALE_MS) {
            return
        }
        // Stamped before loading starts, so a failed load also suppresses retries until the window
        // passes.
        lastDataRefreshAtMs = now
        val assetFile = File(filesDir, "data.json")

        if (isNetworkAvailable(this)) {
            // Online path: the view model receives the target file along with this context and
            // does the loading itself.
            mainViewModel.getData(assetFile, this)
        } else {
            lifecycleScope.launch {
                try {
                    // A missing or zero-length file counts as no cache.
                    val useCache = withContext(Dispatchers.IO) {
                        assetFile.exists() && assetFile.length() > 0
                    }
                    val jsonString: String = withContext(Dispatchers.IO) {
                        if (useCache) {
                            assetFile.readText()
                        } else {
                            // Файл ещё не скачан, сеть отсутствует — берём данные из assets.
                            assets.open("data.json").bufferedReader().use { it.readText() }
                        }
                    }
                    // Cached and bundled JSON go to different view-model methods, so each source
                    // is handled by its own parser.
                    if (useCache) {
                        mainViewModel.loadLocalData(jsonString)
                    } else {
                        mainViewModel.parseLocalData(jsonString)
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here; the error is logged and any data already in
                    // the view model stays as it was.
                    Log.d("FSDa", "onResume: Error reading data", e)
                }
            }
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions skip
        // the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                pushNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
    }

    /**
     * Works asynchronously through two chained tasks: first request the review info, then launch
     * the flow with it.
     */
    internal fun startReviewFlow() {
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { flowTask ->
                    if (flowTask.isSuccessful) {
                        // The flow task succeeding only means the flow finished, not that the user
                        // rated, yet it is recorded as done.
                        PrefsManager.set("REVIEW_DONE", true)
                    }
                }
            } else if (task.exception is ReviewException) {
                // Only failures of type ReviewException log their error code; any other failure is
                // dropped silently.
                val reviewException = task.exception as ReviewException
                val errorCode = reviewException.errorCode
                firebaseAnalytics.logEvent(
                    "review_flow_error",
                    Bundle().apply { putInt("error_code", errorCode) }
                )
            }
        }
    }
    override fun onNewIntent(intent: Intent, caller: ComponentCaller) {
        super.onNewIntent(intent, caller)

        // Replaces any earlier pending notification, and becomes null when the new intent carries
        // none.
        pendingNotification =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NOTIFICATION, FCMNotification::class.java)
            } else {
                intent.getParcelableExtra(NOTIFICATION)
            }
        // Removing the extra keeps a later read of the same intent from replaying the
        // notification.
        intent.removeExtra(NOTIFICATION)
    }

    private fun initializeConsentAndAds() {
        ConsentManager.gatherConsent(this) { canRequestAds ->
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        AnalyticsLogger.logOpen("splash")

        // Достаём уведомление из интента до setContent.
        val fcmIntent = getIntent()
        pendingNotification =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fcmIntent?.getParcelableExtra(NOTIFICATION, FCMNotification::class.java)
            } else {
                @Suppress("DEPRECATION")
                fcmIntent?.getParcelableExtra(NOTIFICATION)
            }
        // Cleared for the same reason as in onNewIntent, so a recreated activity does not show it
        // twice.
        fcmIntent?.removeExtra(NOTIFICATION)

        setContent {
            // Runs inside composition, so the transparent status bar is applied again whenever
            // this root content recomposes.
            setStatusBarColor(window, Color.Transparent.toArgb(), true)
            ChildrenPoliceTheme {
                AppNavigation(
                    viewModel = mainViewModel,
                    activity = this@MainActivity,
                    notification = pendingNotification,
                    onRateClick = { startReviewFlow() },
                    setNavController = { setNavController(it) },
                )
            }
        }

        // Posting to the decor view defers consent and scheduling until after the first layout
        // pass, off the startup path.
        window.decorView.post {
            initializeConsentAndAds()
            // Runs on the Default dispatcher in the lifecycle scope, so scheduling is cancelled if
            // the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Default) {
                LocalRandomNotifications(this@MainActivity).scheduleNotifications()
            }
        }

        requestNotificationPermission()
    }

    companion object {
        const val NOTIFICATION = "NOTIFICATION"
        const val BEHAVIOUR_NOTIFICATION = "BEHAVIOUR_NOTIFICATION"
        /**
         * 2 × 60 × 1000 = 120000 ms, the minimum gap between data loads on resume.
         */
        private const val DATA_REFRESH_STALE_MS = 2 * 60 * 1000L

        fun getNotificationIntent(context: Context, notification: FCMNotification): Intent =
            Intent(context, MainActivity::class.java).apply {
                // NEW_TASK lets the intent be started from a non-activity context such as a
                // service or receiver.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(NOTIFICATION, notification)
            }

        fun getBehaviourNotificationIntent(context: Context): Intent =
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Carries only a boolean marker under BEHAVIOUR_NOTIFICATION instead of a
                // notification payload.
                putExtra(BEHAVIOUR_NOTIFICATION, true)
            }
    }
}
