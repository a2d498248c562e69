/*
 * Hosts the app's Compose navigation graph and the dialogs shown over it, plus helpers that open
 * links and share the app. AppNavigation picks its start route from a saved first-fetch flag. Its
 * LaunchedEffects react to intent extras, update info, the invalid-port flag and incoming
 * notifications, and each one either navigates from the root or sets a DialogState on the view
 * model. Every dialog's close handler sets that state back to None. The bottom bar creates a
 * banner container view and keeps it in shared state, where a separate effect loads an ad into it
 * or removes the ad.
 */
package com.jaltevik.children_police

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.ui.screens.dialogs.ForceUpdateDialog
import com.jaltevik.children_police.ui.screens.dialogs.MediaDialog
import com.jaltevik.children_police.ui.screens.dialogs.PremiumActionDialog
import com.jaltevik.children_police.ui.screens.dialogs.RateDialog
import com.jaltevik.children_police.ui.screens.dialogs.ReportDialog
import com.jaltevik.children_police.ui.screens.dialogs.SubscribeDialog
import com.jaltevik.children_police.ui.screens.dialogs.ToastDialog
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.NotificationSafety
import com.jaltevik.children_police.utils.ToastType
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.AdsManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import com.jaltevik.children_police.utils.managers.SubscribeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Navigates to the route, clearing the back stack up to and including the start destination.
private fun NavHostController.navigateFromRoot(startDestinationRoute: String, route: String) {
    // Because the start destination itself is popped, pressing back on the new route leaves the
    // graph instead of returning to home or languages. launchSingleTop keeps repeated calls from
    // stacking a second copy of the same route.
    navigate(route) {
        popUpTo(startDestinationRoute) { inclusive = true }
        launchSingleTop = true
    }
}

/**
 * Calls FirebaseAnalytics.getInstance on every access instead of caching the result; getInstance
 * returns the shared instance for the app.
 */
val Activity.firebaseAnalytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(this)

/**
 * The link is opened only if NotificationSafety accepts it; otherwise a push_rejected event is
 * logged and nothing opens. The "link" analytics event is logged only after startActivity returns.
 * Any exception, such as no app being able to handle the URI, is caught and printed, so callers
 * never see a failure.
 */
fun Activity.openLinkInBrowser(link: String) {
    try {
        if (!NotificationSafety.isSafeExternalUrl(link)) {
            Firebase.analytics.logEvent("push_rejected", Bundle().apply {
                putString("reason", "unsafe_url_open_attempt")
            })
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(intent)
        Firebase.analytics.logEvent("Notification", Bundle().apply {
            putString("noti_type", "link")
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
/**
 * True only when every payload field is empty. pushToFeedback and pushToShare are checked with
 * isNullOrEmpty; the other fields are read with isEmpty, so their types are non-null.
 */
fun FCMNotification.isEmpty(): Boolean {
    return link.isEmpty() && pushToApp.isEmpty() &&
            pushToImage.isEmpty() && pushToVideo.isEmpty() &&
            pushToRate.isEmpty() && RateInApp.isEmpty() &&
            pushToPurchase.isEmpty() && pushToFeedback.isNullOrEmpty() &&
            pushToShare.isNullOrEmpty()
}

/**
 * notification is only a fallback: a pendingNotification stored on the activity takes precedence
 * over it.
 */
@Composable
fun AppNavigation(
    viewModel: MainViewModel,
    activity: MainActivity,
    notification: FCMNotification?,
    onRateClick: () -> Unit,
    setNavController: (NavController) -> Unit,
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val updateResponse by viewModel.updateResponse.collectAsState()
    val invalidPort by viewModel.invalidPort.collectAsState()
    var isForceUpdateDismissable by remember { mutableStateOf(true) }
    // Set once the update dialog was shown, so a dismissable update is not shown again on the
    // next route change.
    var isForceUpdateShown by remember { mutableStateOf(false) }
    // remember reads the flag once for the lifetime of this composition. If the key was stored
    // with another type, getBoolean throws ClassCastException and the code falls back to true,
    // which starts the app on the language screen.
    val firstFetch = remember {
        try {
            PrefsManager.preferences.getBoolean("FIRST_FETCH", true)
        } catch (e: ClassCastException) {
            true
        }
    }
    // For example, a missing FIRST_FETCH key gives true, so the start route is "languages". Later
    // navigations pop back to this same route.
    val startDestinationRoute = if (firstFetch) "languages" else "home"

    // The state is a pair of flags, read as subscribed and subscribed-for-action.
    val subscriptionState by SubscribeManager.subscriptionState.collectAsState()
    val isSubscribed = subscriptionState.first
    val isSubscribedAction = subscriptionState.second
    // For example, (false, false) shows the banner, while (true, false) or (false, true) hides it.
    val showBannerBase = !isSubscribed && !isSubscribedAction
    val currentEntry by navController.currentBackStackEntryAsState()
    // No banner on the prepare and call screens.
    val shouldShowBanner = run {
        val currentRoute = currentEntry?.destination?.route
        showBannerBase && currentRoute !in setOf("prepare", "call")
    }
    // rememberNavController keeps returning the same controller, so it is passed out once.
    LaunchedEffect(navController) { setNavController(navController) }

    val dialogState by viewModel.dialogState.collectAsState()
    var versionName by remember { mutableStateOf("") }
    // Opens the time screen when launched from a good-behaviour notification.
    LaunchedEffect(currentEntry?.destination?.route, activity.intent) {
        // The extra is checked again on every route change. Navigation waits until a back stack
        // entry exists.
        if (currentEntry != null && activity.intent?.hasExtra("BEHAVIOUR_NOTIFICATION") == true) {
            // Reading navController.graph throws before the graph is set. Returning here leaves
            // the extra in place, so the next route change retries.
            val graphReady = runCatching { navController.graph }.isSuccess
            if (!graphReady) {
                Log.w("AppNavigation", "Graph not ready yet, deferring behaviour notification nav")
                return@LaunchedEffect
            }
            Firebase.analytics.logEvent("Click", Bundle().apply { putString("action", "notification_good_behaviour") })
            // Missing extras fall back to "boy" and "bath".
            val gender = activity.intent?.getStringExtra("gender") ?: "boy"
            val action = activity.intent?.getStringExtra("action") ?: "bath"
            viewModel.setSelectedGender(gender)
            viewModel.setSelectedType("good")
            viewModel.setSelectedAction(action)
            navController.navigateFromRoot(startDestinationRoute, "time")
            // Removing the extra stops later route changes from sending the user to time again.
            // The intent object itself stays the same, so this removal does not restart the
            // effect.
            activity.intent?.removeExtra("BEHAVIOUR_NOTIFICATION")
        }
    }
    // The flag is reset in the toast's close handler, so a later true value shows the dialog
    // again.
    LaunchedEffect(invalidPort) {
        if (invalidPort) viewModel.setDialogState(DialogState.InvalidPort)
    }

    // Runs for each new update response and again on every route change, so the update check and
    // the language check repeat as the user navigates.
    LaunchedEffect(updateResponse, currentEntry?.destination?.route) {
        updateResponse?.let { response ->
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28; older devices widen the int versionCode.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            // A code that does not parse becomes 0, so it never exceeds a positive installed code.
            // A minSdkVersion that does not parse becomes 0 and passes the device check.
            val updateVersionCode = response.versionCode.toLongOrNull() ?: 0L
            val minSdkVersion = response.minSdkVersion.toIntOrNull() ?: 0
            versionName = response.versionName
            val dismissable = response.dismissable
            // For example, installed 40, offered 42 and minSdk 24 on API 30 gives true. The same
            // offer on API 23 gives false.
            val shouldForceUpdate =
                versionCode < updateVersionCode && minSdkVersion <= Build.VERSION.SDK_INT
            // A non-dismissable update is shown again on every rerun. A dismissable one is shown
            // only once, because isForceUpdateShown stays true for this composition.
            if (shouldForceUpdate && (!dismissable || !isForceUpdateShown)) {
                isForceUpdateShown = true
                isForceUpdateDismissable = dismissable
                viewModel.setDialogState(DialogState.ForceUpdate)
            }
        }

        // Sends the user to language selection when the selected language is not among the available dialects.
        val isSelectedLanguageListed = FlowData.decryptedData?.dialects?.map { it.id }
            ?.contains(viewModel.selectedLanguage.value) == true
        // If decryptedData or its dialects are null, isSelectedLanguageListed is false, but no
        // redirect happens. The redirect needs a loaded dialect list that lacks the selected
        // language.
        if (!isSelectedLanguageListed && FlowData.decryptedData?.dialects != null) {
            try {
                // Skipped until a back stack entry exists. Exceptions from navigation are caught
                // and printed so the effect does not crash.
                navController.takeIf { currentEntry != null }?.navigateFromRoot(
                    startDestinationRoute, "languages"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // Holds the view built by the AndroidView factory below. The DisposableEffect clears it when
    // AppNavigation leaves composition.
    var bannerContainer by remember { mutableStateOf<LinearLayoutCompat?>(null) }
    DisposableEffect(Unit) { onDispose { bannerContainer = null } }
    // When the banner is hidden, AndroidView leaves composition, but bannerContainer still holds
    // the old view, so removeBannerView runs on that view. With a null container nothing happens
    // until the factory sets one, and that change reruns this effect.
    LaunchedEffect(shouldShowBanner, bannerContainer) {
        val container = bannerContainer ?: return@LaunchedEffect
        if (shouldShowBanner) {
            launch(Dispatchers.Main) { loadAppNavigationBanner(activity, container) }
        } else AdsManager.removeBannerView(container)
    }

    // Keys on the notification's hashCode, so an equal notification arriving again does not rerun
    // the routing. A null notification gives a null key and does nothing.
    val latestNotification = activity.pendingNotification ?: notification
    LaunchedEffect(latestNotification?.hashCode()) {
        latestNotification?.let { notif ->
            when (val route = viewModel.resolveNotificationRoute(notif)) {
                is MainViewModel.NotificationRoute.ShowDialog -> {
                    viewModel.setDialogState(route.state)
                    Firebase.analytics.logEvent("Notification", Bundle().apply { putString("noti_type", route.notiType) })
                }
                is MainViewModel.NotificationRoute.OpenExternal -> {
                    Firebase.analytics.logEvent("Notification", Bundle().apply { putString("noti_type", route.notiType) })
                    activity.openLinkInBrowser(route.url)
                }
                MainViewModel.NotificationRoute.ShareApp -> {
                    Firebase.analytics.logEvent("Notification", Bundle().apply { putString("noti_type", "pushToShare") })
                    shareApp(activity)
                }
                is MainViewModel.NotificationRoute.Rejected -> {
                    Firebase.analytics.logEvent("push_rejected", Bundle().apply { putString("reason", route.reason) })
                }
            }
            // Cleared after handling so a recomposition does not fall back to the same pending
            // notification. The parameter keeps the same hashCode and does not retrigger.
            activity.pendingNotification = null
        }
    }

    // Only one dialog shows at a time, chosen by dialogState. Rate's feedback path switches to
    // Report, and SubscribeAction closes before opening Subscribe with source "actionScreen".
    when (val state = dialogState) {
        is DialogState.Image -> MediaDialog("image", state.url, state.appID) { viewModel.setDialogState(DialogState.None) }
        is DialogState.Video -> MediaDialog("video", state.url, state.appID) { viewModel.setDialogState(DialogState.None) }
        is DialogState.Subscribe -> SubscribeDialog(src = state.src, activity = activity, onPurchaseSuccess = { viewModel.setDialogState(DialogState.None) }) { viewModel.setDialogState(DialogState.None) }
        is DialogState.Rate -> RateDialog(state.src, onFeedback = { viewModel.setDialogState(DialogState.Report) }, onRateClick = { onRateClick(); viewModel.setDialogState(DialogState.None) }) { viewModel.setDialogState(DialogState.None) }
        is DialogState.Report -> ReportDialog({ viewModel.setDialogState(DialogState.None) }, { viewModel.setDialogState(DialogState.None) })
        is DialogState.SubscribeAction -> PremiumActionDialog(
            onSubscribeClick = {
                viewModel.setDialogState(DialogState.None)
                viewModel.setDialogState(DialogState.Subscribe("actionScreen"))
            },
            onDismiss = { viewModel.setDialogState(DialogState.None) },
        )
        is DialogState.ForceUpdate -> ForceUpdateDialog(isForceUpdateDismissable, versionName, { viewModel.setDialogState(DialogState.None) })
        is DialogState.InvalidPort -> ToastDialog(ToastType.WARNING.value, stringResource(R.string.alert_title), stringResource(R.string.server_error_try_again)) {
            viewModel.setDialogState(DialogState.None)
            // Resetting the flag lets the InvalidPort effect fire again the next time it becomes
            // true.
            viewModel._invalidPort.value = false
        }
        DialogState.None -> Unit
    }

    // The bottom bar holds only the banner. Its height is 90dp on tablets and 60dp elsewhere, and
    // the NavHost below takes the Scaffold's bottom padding.
    Scaffold(
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (shouldShowBanner) {
                    // The factory stores each new container in bannerContainer. update stores it
                    // again if a different view instance arrives, which restarts the banner
                    // effect.
                    AndroidView(
                        factory = { viewCtx -> LinearLayoutCompat(viewCtx).apply { orientation = LinearLayoutCompat.VERTICAL }.also { bannerContainer = it } },
                        modifier = Modifier.fillMaxWidth().height(if (isTablet()) 90.dp else 60.dp),
                        update = { if (bannerContainer !== it) bannerContainer = it },
                    )
                }
            }
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // A background drawn under every route, stretched to fill the box.
            Image(
                painter = painterResource(id = R.drawable.bg_all),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            NavHost(
                navController = navController,
                startDestination = startDestinationRoute,
                modifier = Modifier.fillMaxSize().padding(bottom = paddingValues.calculateBottomPadding()),
            ) {
                // These route strings must match those used elsewhere: "languages", "home" and
                // "time" in navigateFromRoot, and "prepare" and "call" in the banner exclusion
                // set.
                composable("home", content = homeComposable(navController, activity))
                composable("gender", content = genderSelectionComposable(navController, viewModel))
                composable("type", content = childTypeComposable(navController, viewModel))
                composable("action", content = actionSelectionComposable(navController, viewModel))
                composable("time", content = timeSelectionComposable(navController, activity, viewModel))
                composable("prepare", content = prepareCallComposable(navController, viewModel))
                composable("call", content = callComposable(navController, activity, viewModel))
                composable("custom_call", content = customCallComposable(navController, viewModel))
                composable("settings", content = settingsComposable(navController, viewModel, activity))
                composable("languages", content = languagesComposable(navController, viewModel))
            }
        }
    }
}

/**
 * Formats the store URL into the share_app_body string and offers it as plain text through a
 * chooser titled by share_app_chooser_title.
 */
fun shareApp(context: Context) {
    val storeUrl = "https://play.google.com/store/apps/details?id=com.jaltevik.children_police"
    val shareText = context.getString(R.string.share_app_body, storeUrl)
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_subject))
        putExtra(Intent.EXTRA_TEXT, shareText)
    }
    context.startActivity(
        Intent.createChooser(shareIntent, context.getString(R.string.share_app_chooser_title))
    )
    // The analytics extension is defined on Activity, so the click is logged only when the context
    // is an Activity.
    if (context is Activity) {
        context.firebaseAnalytics.logEvent("click_share_app", null)
    }
}
