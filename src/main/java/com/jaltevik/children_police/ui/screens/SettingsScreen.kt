/*
 * Builds the settings screen: a header with a back arrow and title, then grouped option cards
 * whose taps log a Firebase Analytics event before they navigate or call back to the caller.
 * SettingsScreen wraps each incoming callback with its logging step and passes the wrapped lambdas
 * to SettingsList. SettingsList lays the groups out as two side-by-side columns when isTablet() is
 * true, and as one lazy column otherwise. Each option becomes a SettingsItem, which SettingsCard
 * draws as one clickable row. The only stored state read is the SUBSCRIBED flag in
 * PrefsManager.preferences, which decides whether the subscription group appears at all.
 */
package com.jaltevik.children_police.ui.screens

import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.theme.LightColorScheme as lightColorScheme
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager

/**
 * Entry composable for the settings destination. Each of the five click parameters is called only
 * after its matching analytics event has been logged. The language option is handled here instead:
 * it navigates navController to the "languages" route, so the caller never receives that tap. The
 * header row is forced left-to-right and the option list right-to-left, whatever the device locale
 * is.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    onSubscribeClick: () -> Unit,
    onRateClick: () -> Unit,
    onReportClick: () -> Unit,
    onShareClick: () -> Unit,
    onCustomCallClick: () -> Unit,
) {
    val context = LocalContext.current

    // Keyed on Unit, so the block runs once when this screen enters composition and is not
    // repeated on recomposition. It runs again only if the screen leaves composition and is later
    // composed anew.
    LaunchedEffect(Unit) {
        // Records that the screen was opened, tagged with the name "settings"; this is separate
        // from the per-option "Settings" events logged in the click lambdas below.
        AnalyticsLogger.logOpen("settings")
    }
    // The system bar insets pad only the top and the two sides. The status bar never covers the
    // header, but the bottom edge gets no inset padding, so the list can extend under a navigation
    // bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                WindowInsets.systemBars
                    .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                    .asPaddingValues()
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Forcing left-to-right here keeps the back arrow at the left edge and the balancing
        // spacer at the right, even though the list below is mirrored.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Holds three children: the icon, a weighted title box and a spacer. The spacer is
            // exactly as wide as the icon (dimens.medium4), so the weighted box gets equal insets
            // on both sides. The title is therefore centered on the full row width, not just on
            // the space after the arrow.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = MaterialTheme.dimens.medium2, start = MaterialTheme.dimens.medium2, end = MaterialTheme.dimens.medium2),
                verticalAlignment = Alignment.Top
            ) {
                // Tapping the arrow calls navigateUp, which leaves this destination. No analytics
                // event is logged for it, unlike the list options.
                Image(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium4)
                        .clickable { navController.navigateUp() }
                )
                // weight(1f) gives this box all width left after the icon and the spacer; its
                // Center alignment places the title in the middle of that width.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // White headlineMedium text with a black shadow offset 3 px right and 3 px
                    // down and blurred by 4 px. The explicit fontSize equals the size already in
                    // the copied style; if the two ever differ, the explicit argument takes
                    // precedence.
                    Text(
                        text = stringResource(R.string.settings_title),
                        color = Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                }
                // This spacer must stay the same size as the back icon, or the title drifts off
                // center.
                Spacer(modifier = Modifier.size(MaterialTheme.dimens.medium4))
            }
        }
        // Right-to-left direction mirrors everything inside SettingsList. Start alignment means
        // the right edge, and Row children run from right to left. So on tablets the first column
        // appears on the right, and each card shows its icon on the right and its arrow on the
        // left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // Every lambda follows the same order: build a Bundle whose "open" key names the
            // option, log it as a "Settings" event, then act. The custom call option also logs a
            // "Click" event, with "action" and "from" keys, before calling onCustomCallClick, so
            // one tap produces two events. Logging always comes before the action, so the event is
            // recorded even if the callback throws.
            SettingsList(
                onChangeLanguageClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "languages")
                    Firebase.analytics.logEvent("Settings", bundle)
                    navController.navigate("languages")
                },
                onSubscribeClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "subscribe")
                    Firebase.analytics.logEvent("Settings", bundle)
                    onSubscribeClick()
                },
                onRateClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "rate")
                    Firebase.analytics.logEvent("Settings", bundle)
                    onRateClick()
                },
                onShareClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "share")
                    Firebase.analytics.logEvent("Settings", bundle)
                    onShareClick()
                },
                onReportClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "report")
                    Firebase.analytics.logEvent("Settings", bundle)
                    onReportClick()
                },
                onCustomCallClick = {
                    val bundle = Bundle()
                    bundle.putString("open", "custom_call")
                    Firebase.analytics.logEvent("Settings", bundle)
                    val clickBundle = Bundle()
                    clickBundle.putString("action", "custom_call_open_from_settings")
                    clickBundle.putString("from", "settings")
                    Firebase.analytics.logEvent("Click", clickBundle)
                    onCustomCallClick()
                },
            )
        }
    }
}

/**
 * Renders the option groups. Each group is a header label followed by a translucent rounded panel
 * that holds one or more SettingsCard rows. Both layouts show the same six options, grouped
 * differently. Tablets split them into two columns and put Report problem under its own Help
 * header. Phones place Report problem as the third row of the Contact group.
 */
@Composable
fun SettingsList(
    onChangeLanguageClick: () -> Unit,
    onSubscribeClick: () -> Unit,
    onRateClick: () -> Unit,
    onShareClick: () -> Unit,
    onReportClick: () -> Unit,
    onCustomCallClick: () -> Unit,
) {
    // The branch is chosen from isTablet() each time SettingsList composes. The two branches share
    // no code or state, so an option added to one layout must also be added to the other.
    if (isTablet()) {
        // Two-column layout for tablets
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // First Column
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A stored value of another type counts as not subscribed
                val isSubscribed = try {
                    // A missing key returns the default false, so the subscription group shows
                    // until something stores true under SUBSCRIBED. The value is read during
                    // composition and is not observed; a change to the preference appears only
                    // when this body composes again.
                    PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
                } catch (e: ClassCastException) {
                    false
                }

                // ---- SUBSCRIBE SECTION ----
                if (!isSubscribed) {
                    // Every group header follows one pattern: two copies of the same string
                    // stacked in a Box. The two padding calls add up to 16 + 5 = 21 dp above the
                    // label, 5 dp below and 12 dp on each side.
                    Box(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The black, shadowed copy is drawn first. Its padding moves it 2 dp away
                        // from the start edge (leftward under right-to-left) and 1 dp down, so it
                        // shows as a dark outline behind the top copy.
                        Text(
                            text = stringResource(R.string.subscriptions),
                            modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                            style = MaterialTheme.typography.headlineMedium.copy(
                                color = Color.Black,
                                fontSize = 14.sp,
                                shadow = Shadow(
                                    color = Color.Black,
                                    offset = Offset(3f, 3f),
                                    blurRadius = 4f
                                )
                            )
                        )
                        // Drawn last, so it sits on top; it has no padding, so it stays at the
                        // Box's top-start corner, above the offset black copy.
                        Text(
                            text = stringResource(R.string.subscriptions),
                            style = MaterialTheme.typography.headlineMedium.copy(
                                color = lightColorScheme.primary,
                                fontSize = 14.sp,
                            )
                        )
                    }
                    // The panel clips to 12 dp rounded corners before painting white at 10 %
                    // alpha, so both the fill and the ripples of the rows inside stay within the
                    // rounded shape. In the tablet column the header and this panel are separate
                    // children, so the column's 8 dp spacing also sits between them.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp)) // شكل المجموعة
                            .background(Color.White.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(horizontalAlignment = Alignment.Start) {
                            // Holds one SettingsItem, the premium option wired to
                            // onSubscribeClick. An extra entry would render as another row through
                            // the forEach below, but with no divider, because this loop draws
                            // none.
                            val subscribeItems = listOf(
                                SettingsItem(
                                    title = stringResource(R.string.premium_version),
                                    icon = R.drawable.ic_asubscribe,
                                    onClick = onSubscribeClick
                                )
                            )

                            subscribeItems.forEach { item ->
                                SettingsCard(item = item)
                            }
                        }
                    }
                }

// ---- LANGUAGE SECTION ----
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Same two-layer label as the subscription header, with the dialect string.
                    Text(
                        text = stringResource(R.string.dialect),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.dialect),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
                // Panel for the language group; unlike the subscription group, it is always shown
                // whatever SUBSCRIBED holds.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)) // شكل المجموعة
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // onChangeLanguageClick is the lambda from SettingsScreen that logs
                        // "languages" and then navigates to the languages route.
                        val languageItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.change_dialect),
                                icon = R.drawable.ic_language,
                                onClick = onChangeLanguageClick
                            )
                        )

                        languageItems.forEach { item ->
                            SettingsCard(item = item)
                        }
                    }
                }

// ---- Customize Call SECTION ----
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Header for the call customization group, built with the same
                    // black-under-primary pattern.
                    Text(
                        text = stringResource(R.string.customize_call),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.customize_call),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)) // شكل المجموعة
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Single row wired to onCustomCallClick; one tap here logs both the
                        // "Settings" and the "Click" events in SettingsScreen.
                        val customCallItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.call_bg_ringtone),
                                icon = R.drawable.ic_customize_call,
                                onClick = onCustomCallClick
                            )
                        )

                        customCallItems.forEach { item ->
                            SettingsCard(item = item)
                        }
                    }
                }
            }

            // Second Column
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // ---- CONTACT SECTION ----
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The second column starts with the Contact header; under right-to-left this
                    // column sits on the left half of the screen.
                    Text(
                        text = stringResource(R.string.contact_us),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.contact_us),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)) // شكل المجموعة
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Two rows, rate then share. Report problem is not here on tablets; it has
                        // its own Help group further down this column.
                        val contactItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.rate_app),
                                icon = R.drawable.ic_rate,
                                onClick = onRateClick
                            ),
                            SettingsItem(
                                title = stringResource(R.string.share_app),
                                icon = R.drawable.ic_settings_share,
                                onClick = onShareClick
                            ),
                        )

                        // The index drives the divider logic below, so the rows keep their list
                        // order.
                        contactItems.forEachIndexed { index, item ->
                            SettingsCard(item = item)
                            // A divider goes between rows, never after the last one. With two
                            // items, lastIndex is 1, so only index 0 gets a divider, between rate
                            // and share.
                            if (index < contactItems.lastIndex) {
                                // A 0.5 dp Spacer painted white at 10 % alpha serves as the
                                // divider. Its padding is 48 dp at start (the right side here) and
                                // 16 dp at end, so it does not run edge to edge.
                                Spacer(
                                    modifier = Modifier
                                        .padding(start = 48.dp, end = 16.dp)
                                        .fillMaxWidth()
                                        .height(0.5.dp)
                                        .background(Color.White.copy(alpha = 0.1f))
                                )
                            }
                        }
                    }
                }

// ---- Help SECTION ----
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Help header, drawn with the same two stacked copies as the other group
                    // labels.
                    Text(
                        text = stringResource(R.string.help),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.help),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)) // شكل المجموعة
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Only the report option lives in this group on tablets.
                        val helpItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.report_problem),
                                icon = R.drawable.ic_report,
                                onClick = onReportClick
                            )
                        )

                        helpItems.forEachIndexed { index, item ->
                            SettingsCard(item = item)
                            // With one item, lastIndex is 0, so this condition is never true and
                            // no divider is drawn. A second item would get a divider between the
                            // two rows.
                            if (index < helpItems.lastIndex) {
                                Spacer(
                                    modifier = Modifier
                                        .padding(start = 48.dp, end = 16.dp)
                                        .fillMaxWidth()
                                        .height(0.5.dp)
                                        .background(Color.White.copy(alpha = 0.1f))
                                )
                            }
                        }
                    }
                }
            }
        }
    } else {
        // Single column layout for phones
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            // A stored value of another type counts as not subscribed
            val isSubscribed = try {
                // This read runs in the LazyColumn content lambda, outside any item. Its result
                // decides whether the two subscription items exist in the list at all, rather than
                // being hidden.
                PrefsManager.preferences.getBoolean("SUBSCRIBED", false)
            } catch (e: ClassCastException) {
                false
            }
            // ---- SUBSCRIBE ----
            if (!isSubscribed) {
                // Header and panel are separate lazy items, so the list's 8 dp spacing falls
                // between them. When subscribed, both items are omitted, so the list starts at the
                // language header.
                item {
                    Box(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.subscriptions),
                            modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                            style = MaterialTheme.typography.headlineMedium.copy(
                                color = Color.Black,
                                fontSize = 14.sp,
                                shadow = Shadow(
                                    color = Color.Black,
                                    offset = Offset(3f, 3f),
                                    blurRadius = 4f
                                )
                            )
                        )
                        Text(
                            text = stringResource(R.string.subscriptions),
                            style = MaterialTheme.typography.headlineMedium.copy(
                                color = lightColorScheme.primary,
                                fontSize = 14.sp,
                            )
                        )
                    }
                }
                // Panel for the premium option; its SettingsItem is built inside the item, so
                // stringResource resolves only when this item composes.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(horizontalAlignment = Alignment.Start) {
                            // Same single premium entry as the tablet layout, wired to
                            // onSubscribeClick.
                            val subscribeItems = listOf(
                                SettingsItem(
                                    title = stringResource(R.string.premium_version),
                                    icon = R.drawable.ic_asubscribe,
                                    onClick = onSubscribeClick
                                )
                            )

                            subscribeItems.forEach { settingsItem ->
                                SettingsCard(item = settingsItem)
                            }
                        }
                    }
                }
            }
            // ---- LANGUAGE ----
            item {
                // Language header, repeated from the tablet layout because the two branches share
                // no code.
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(R.string.dialect),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.dialect),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
            }
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Single language row; its lambda navigates within SettingsScreen rather
                        // than calling back to the caller.
                        val languageItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.change_dialect),
                                icon = R.drawable.ic_language,
                                onClick = onChangeLanguageClick
                            )
                        )

                        languageItems.forEach { settingsItem ->
                            SettingsCard(item = settingsItem)
                        }
                    }
                }
            }

            // ---- Customize Call ----
            item {
                // Header for call customization in the phone list.
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(R.string.customize_call),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.customize_call),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
            }
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Single row for the call background and ringtone option, wired to
                        // onCustomCallClick.
                        val customCallItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.call_bg_ringtone),
                                icon = R.drawable.ic_customize_call,
                                onClick = onCustomCallClick
                            )
                        )

                        customCallItems.forEach { settingsItem ->
                            SettingsCard(item = settingsItem)
                        }
                    }
                }
            }

            // ---- CONTACT ----
            item {
                // The Contact header on phones also covers the report option, as there is no
                // separate Help group here.
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(R.string.contact_us),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = Color.Black,
                            fontSize = 14.sp,
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        )
                    )
                    Text(
                        text = stringResource(R.string.contact_us),
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = lightColorScheme.primary,
                            fontSize = 14.sp,
                        )
                    )
                }
            }
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // Three rows in order: rate, share, report. The divider check below
                        // depends on this count.
                        val contactItems = listOf(
                            SettingsItem(
                                title = stringResource(R.string.rate_app),
                                icon = R.drawable.ic_rate,
                                onClick = onRateClick
                            ),
                            SettingsItem(
                                title = stringResource(R.string.share_app),
                                icon = R.drawable.ic_settings_share,
                                onClick = onShareClick
                            ),
                            SettingsItem(
                                title = stringResource(R.string.report_problem),
                                icon = R.drawable.ic_report,
                                onClick = onReportClick
                            ),
                        )

                        contactItems.forEachIndexed { index, settingsItem ->
                            SettingsCard(item = settingsItem)
                            // Uses a fixed bound instead of lastIndex. With three items, indices 0
                            // and 1 get a divider and index 2 does not, which matches lastIndex
                            // only while the list holds exactly three entries.
                            if (index < 2) {
                                // Same 0.5 dp divider as the tablet layout, inset 48 dp at start
                                // and 16 dp at end.
                                Spacer(
                                    modifier = Modifier
                                        .padding(start = 48.dp, end = 16.dp)
                                        .fillMaxWidth()
                                        .height(0.5.dp)
                                        .background(Color.White.copy(alpha = 0.1f))
                                )
                            }
                        }
                    }
                }
            }

        }
    }
}

/**
 * Draws one SettingsItem as a full-width tappable row: the icon and a two-layer title at the
 * start, and a small arrow at the end. The item's onClick is invoked as is, so any logging must
 * already be inside that lambda, as SettingsScreen arranges.
 */
@Composable
fun SettingsCard(item: SettingsItem) {
    // clickable comes before padding, so the 12 dp padding lies inside the touch target and the
    // ripple covers the whole row. SpaceBetween, together with the weighted inner row, pushes the
    // arrow to the far end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { item.onClick() }
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the icon and title all the width the arrow does not use, so a long
        // title wraps inside this row instead of pushing the arrow out.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified turns off tinting, so the drawable keeps its own colors.
            // contentDescription is null, which leaves the adjacent title to describe the option.
            Icon(
                painter = painterResource(id = item.icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.Unspecified
            )
            // Fixed 16 dp gap between the 32 dp icon and the title.
            Spacer(modifier = Modifier.width(16.dp))
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                // Black, shadowed copy of the title at 17 sp, moved 2 dp from the start edge and 1
                // dp down, so it shows behind the white copy.
                Text(
                    text = item.title,
                    modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        color = Color.Black,
                        fontSize = 17.sp,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(3f, 3f),
                            blurRadius = 4f
                        )
                    )
                )
                // White copy drawn on top at the same 17 sp; it must keep the same size as the
                // copy beneath, or the outline effect misaligns.
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        color = Color.White,
                        fontSize = 17.sp,
                    )
                )
            }
        }
        // Arrow is 16 dp and tinted with the theme's primary color. Under the right-to-left
        // direction set by SettingsScreen, it sits at the left edge.
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_next),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = lightColorScheme.primary
        )
    }
}
