/*
 * Builds the full-screen report form. It has a back arrow, a title, a free-text box and a report
 * button that sends the text with device details through ReportViewModel. The caller owns the
 * text, loading and network-toast state, and this code reads and writes that state. ReportDialog
 * only forces left-to-right layout and passes every argument on to ReportDialogForm. A click
 * checks the network first, then requests a messaging token, and only when that task finishes does
 * it gather device data and call viewModel.report.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.AppFontFamily
import com.jaltevik.children_police.ui.viewmodel.ReportViewModel
import com.jaltevik.children_police.utils.AndroidId
import com.jaltevik.children_police.utils.LoadingDialog
import com.jaltevik.children_police.utils.OSVersion
import com.jaltevik.children_police.utils.appVersion
import com.jaltevik.children_police.utils.countryCode
import com.jaltevik.children_police.utils.getDeviceName
import com.jaltevik.children_police.utils.getInfo
import com.jaltevik.children_police.utils.isNetworkAvailable
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.util.Calendar

/**
 * The dialog's body with its state and callbacks; ReportDialog hands these on to the form.
 */
@Composable
fun ReportDialog(
    isTablet: Boolean,
    onDismiss: () -> Unit,
    reportText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    viewModel: ReportViewModel,
    showNetworkToast: MutableState<Boolean>
) {
    // Layout is fixed to left-to-right so the back arrow stays on the left in any locale; the text
    // field sets its own right-to-left direction further down.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr
    ) {
        ReportDialogForm(
            isTablet,
            onDismiss,
            reportText,
            isLoading,
            context,
            viewModel,
            showNetworkToast
        )
    }
}

/**
 * Renders the report form. The text, loading and toast flags are MutableState owned by the
 * caller, so writes here recompose both sides.
 */
@Composable
internal fun ReportDialogForm(
    isTablet: Boolean,
    onDismiss: () -> Unit,
    reportText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    viewModel: ReportViewModel,
    showNetworkToast: MutableState<Boolean>
) {

    // The background image is drawn first and fills the box, so everything declared after it is
    // drawn on top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.bg_all),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // SpaceBetween keeps the header and text box at the top and pushes the report button to
        // the bottom. imePadding lifts the whole column above the on-screen keyboard so the button
        // can still be reached while typing.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back),
                        contentDescription = "Back Icon",
                        modifier = Modifier.size(40.dp).clickable {onDismiss()}
                    )

                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.report_problem),
                            color = Color.White,
                            fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium
                        )
                    }

                    // This empty slot is the same 40 dp as the back icon, so the weighted title
                    // box sits in the middle of the row rather than in the space to the right of
                    // the arrow.
                    Spacer(modifier = Modifier.size(40.dp))
                }

                // Tablets get an extra 32 dp of side margin on top of the base 32 dp, 64 dp on
                // each side, but a shorter box: 300 dp against 400 dp on phones.
                Box(
                    modifier = Modifier
                        .padding(start = 32.dp, top = 16.dp, end = 32.dp)
                        .padding(horizontal = if (isTablet) 32.dp else 0.dp)
                        .fillMaxWidth()
                        .height(if (isTablet) 300.dp else 400.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The grey hint is a separate Text under the field and shows only while the
                    // text is empty. The field is drawn after it, so input goes to the field and
                    // the hint disappears with the first character.
                    if (reportText.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.report_hint),
                            modifier = Modifier.fillMaxSize().padding(16.dp),
                            color = Color.Gray,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Right,
                            style = MaterialTheme.typography.headlineMedium.copy(
                                textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                            )
                        )
                    }
                    // Every keystroke writes straight into the caller's reportText, which also
                    // drives the hint above and the button image below. maxLines caps the visible
                    // height at seven lines; it does not limit how much text can be entered.
                    BasicTextField(
                        value = reportText.value,
                        onValueChange = { reportText.value = it },
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = 16.sp,
                            fontFamily = AppFontFamily,
                            textAlign = TextAlign.Right,
                            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                        ),
                        maxLines = 7
                    )
                }
                // The loading overlay is shown whenever the caller's isLoading flag is true.
                if (isLoading.value) {
                    LoadingDialog()
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Only the image changes when the text is empty. The click handler stays active and
            // checks for empty text itself.
            Image(
                painter = painterResource(if (reportText.value.isEmpty()) R.drawable.btn_report_disabeled else R.drawable.btn_report),
                contentDescription = "Report Button",
                modifier = Modifier.padding(bottom = 16.dp).height(68.dp).width(149.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable {

                        // Connectivity is checked before anything else. With no network, the toast
                        // flag is raised even when the text is empty, and nothing is sent.
                        if (isNetworkAvailable(context)) {
                            if (reportText.value.isNotEmpty()) {
                                // The token is fetched asynchronously. reportText.value is
                                // read when the listener runs, so edits made after the click
                                // are what gets sent. getInstance throws where the Messaging
                                // component isn't registered; that counts as a failed fetch.
                                val tokenTask: Task<String?> = try {
                                    FirebaseMessaging.getInstance().token
                                } catch (e: Exception) {
                                    Tasks.forException(e)
                                }
                                tokenTask.addOnCompleteListener(
                                    fun(task: Task<String?>) {
                                        // If the token fetch fails (offline, no Play services),
                                        // the report is still sent, with an empty token.
                                        run {
                                            val token = if (task.isSuccessful()) task.getResult() else ""
                                            // All device fields are collected when the token task
                                            // completes, not when the dialog opens.
                                            val infoObject = getInfo(context)
                                            // A suffix is added to the app's package name, so a
                                            // package a.b is reported as a.b.android.
                                            val packageName = context.packageName + ".android"
                                            val appVersion = appVersion(context)
                                            val deviceName = getDeviceName()
                                            val os = OSVersion()
                                            val country = countryCode(context)
                                            val androidId = AndroidId(context)
                                            // If a value of another type is stored under this key,
                                            // getLong throws ClassCastException; that case is
                                            // treated like a missing value, 0.
                                            val prefValue = try {
                                                PrefsManager.preferences
                                                    .getLong("UNIQUE", 0L)
                                            } catch (e: ClassCastException) {
                                                0L
                                            }
                                            // First report: store a timestamp that makes the device id unique
                                            if (prefValue == 0L) {
                                                // The current time in milliseconds is non-zero, so
                                                // later reports skip this branch and reuse the
                                                // stored value.
                                                val time = Calendar.getInstance().getTimeInMillis()
                                                PrefsManager.set("UNIQUE", time)
                                            }
                                            // The key is read again instead of reusing time, so
                                            // the id is built from what the preferences now hold,
                                            // the same value on every later report.
                                            val pref = try {
                                                PrefsManager.preferences
                                                    .getLong("UNIQUE", 0L)
                                            } catch (e: ClassCastException) {
                                                0L
                                            }
                                            // The device's Android id is combined with the stored
                                            // timestamp; if nothing could be read, the timestamp
                                            // part is 0.
                                            val androidIdFinal = androidId + pref

                                            // Sending and its outcome are left to the view model.
                                            // This handler neither clears the text nor dismisses
                                            // the dialog.
                                            viewModel.report(
                                                infoObject,
                                                packageName,
                                                appVersion,
                                                deviceName,
                                                os,
                                                country,
                                                token!!,
                                                reportText.value,
                                                androidIdFinal
                                            )
                                        }
                                    })
                            }
                        } else {
                            // Only the flag is set here; the caller decides how to show the toast
                            // and when to reset it.
                            showNetworkToast.value = true
                        }

                    }
            )

        }
    }
}
