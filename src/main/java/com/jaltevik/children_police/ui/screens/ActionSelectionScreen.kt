/*
 * Shows a paged grid of call actions, filtered to those that support the currently selected
 * language, and lets the user pick one and continue. Selection state comes from MainViewModel
 * flows; each pager page is drawn by ActionSelectionPage, which receives the filtered list, the
 * view model and the current selections. The Next button only acts once selectedAction is
 * non-empty. It then resets the selected time and goes to "custom_call" until the CUSTOM_CALL_SEEN
 * preference reads true, and to "time" after that. Analytics events are logged when the screen
 * opens and when Next is clicked.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.navigation.NavController
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager

/**
 * The opt-in is needed because HorizontalPager and rememberPagerState are used below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ActionSelectionScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    onSubscribeClick: () -> Unit
) {
    // The Next button depends only on selectedAction here.
    val selectedAction by mainViewModel.selectedAction.collectAsState()
    // The language is read here to filter the options list, so a language change refilters the
    // actions on the next recomposition.
    val selectedLanguage by mainViewModel.selectedLanguage.collectAsState()
    // Gender and type are not used on this screen itself; they are only passed on to every page.
    val selectedGender by mainViewModel.selectedGender.collectAsState()
    val selectedType by mainViewModel.selectedType.collectAsState()
    val context = LocalContext.current
    // One interaction source is remembered for the whole screen, and the same instance is handed
    // to every page.
    val interactionSource = remember { MutableInteractionSource() }

    // Keyed on Unit, so the open event is logged once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("actions")
    }
    // Null when the decrypted data or its actions list is missing. Otherwise it keeps only actions
    // whose supportedDialects contains the selected language, recomputed on each recomposition.
    val options = FlowData.decryptedData?.actions?.filter { model ->
        model.supportedDialects.contains(selectedLanguage)
    }
    // Tablets show one more action per page than phones.
    val itemsPerPage = if (isTablet()) 10 else 9
    // Example: 20 options on a phone gives ceil(20 / 9.0) = 3 pages. Null options give
    // itemsPerPage / itemsPerPage = 1 page. An empty list gives 0 pages, so the pager is empty and
    // no dots are drawn.
    val pageCount =
        kotlin.math.ceil((options?.size ?: itemsPerPage) / itemsPerPage.toDouble()).toInt()
    // The pager reads its page count through this lambda, which returns the pageCount computed
    // above.
    val pagerState = rememberPagerState(pageCount = { pageCount })
    // Everything inside is laid out left-to-right whatever the device locale, so the back icon,
    // header order and swipe direction do not mirror.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Only the top and side system-bar insets are applied; the bottom gets a fixed small3
        // padding instead.
        Column(
            Modifier
                .fillMaxSize()
                .padding(
                    WindowInsets.systemBars
                        .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                        .asPaddingValues()
                )
                .padding(bottom = MaterialTheme.dimens.small3),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This is the header row. The spacer at its end has the same size as the back icon, so
            // the weighted title box stays centred on screen.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(MaterialTheme.dimens.medium2),
                Arrangement.Start,
                Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium4)
                        .clickable {
                            // navigateUp goes back to the previous destination without recording
                            // anything about the selection.
                            navController.navigateUp()
                        })
                // Two texts are stacked here. The black copy, shifted 2dp right and 1dp down and
                // given a blurred shadow, is drawn first, and the white copy on top of it gives
                // the title a dark edge.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // طبقة السواد (خلف النص مع ظل)
                    Text(
                        text = stringResource(R.string.call_reason),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        color = Color.Black,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f), // <-- إزاحة الظل لليمين ولأسفل
                                blurRadius = 4f
                            )
                        )
                    )

                    // النص الأبيض الأساسي
                    Text(
                        text = stringResource(R.string.call_reason),
                        color = Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium
                    )
                }
                // This spacer balances the back icon's width on the left.
                Spacer(Modifier.size(MaterialTheme.dimens.medium4))
            }
            // الصفحة القابلة للتمرير
            val horizontalPadding = if (isTablet()) 120.dp else MaterialTheme.dimens.small2
            // Weight 1f makes the pager fill all height left between the header and the dots and
            // Next button.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = horizontalPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each page index is passed to ActionSelectionPage together with the whole
                // filtered list. The selections are wrapped with rememberUpdatedState, so each
                // page receives State objects holding the latest values.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                ) { pageIndex ->
                    ActionSelectionPage(
                        pageIndex,
                        options,
                        interactionSource,
                        rememberUpdatedState(selectedAction),
                        mainViewModel,
                        onSubscribeClick,
                        context,
                        rememberUpdatedState(selectedGender),
                        rememberUpdatedState(selectedType)
                    )
                }
            }

            // نقاط الفهرسة أسفل الصفحات
            if (pageCount > 1) {
                // Page dots are only shown when there is more than one page to swipe between.
                Row(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(vertical = MaterialTheme.dimens.small2),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot is drawn per pager page. The current page uses the selected
                    // drawable.
                    repeat(pagerState.pageCount) { i ->
                        val painter =
                            if (pagerState.currentPage == i) painterResource(R.drawable.indicator_selected)
                            else painterResource(R.drawable.indicator_unselected)

                        // The current dot is widened to medium3; the others stay small3, which
                        // makes them square.
                        val width =
                            if (pagerState.currentPage == i) MaterialTheme.dimens.medium3 else MaterialTheme.dimens.small3
                        // Both branches give the same height, so only width marks the current
                        // page.
                        val height =
                            if (pagerState.currentPage == i) MaterialTheme.dimens.small3 else MaterialTheme.dimens.small3
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(horizontal = 2.dp)
                                .size(width, height) // تطبيق الحجم الجديد
                        )
                    }
                }
            }
            // The disabled drawable is shown while no action is selected, but the image stays
            // clickable; the check in the click handler makes such taps do nothing.
            Image(
                painter = painterResource(
                    if (selectedAction.isEmpty()) R.drawable.ic_next_disabeled else R.drawable.ic_next
                ),
                contentDescription = "Next Icon",
                modifier = Modifier
                    .height(MaterialTheme.dimens.buttonHeight)
                    .width(154.dp)
                    .clickable {
                        if (selectedAction.isNotEmpty()) {
                            AnalyticsLogger.logClick("action_next")
                            // The selected time is reset to 0 whenever Next proceeds, so the next
                            // step starts without a carried-over value.
                            mainViewModel.setSelectedTime(0)
                            // If the key was stored with a non-boolean type, getBoolean throws
                            // ClassCastException, and the flag is then treated as false.
                            val customCallSeen = try {
                                PrefsManager.preferences.getBoolean(
                                    "CUSTOM_CALL_SEEN",
                                    false
                                )
                            } catch (e: ClassCastException) {
                                // A mismatched type counts as "not seen", so the user is sent to
                                // custom_call.
                                false
                            }
                            // This screen never writes CUSTOM_CALL_SEEN. The user keeps going to
                            // custom_call until something else stores true under that key.
                            if (!customCallSeen) {
                                navController.navigate("custom_call")
                            } else {
                                navController.navigate("time")
                            }
                        }
                    })
        }
    }
}
