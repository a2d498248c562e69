/*
 * Renders a two-choice screen where the user picks between a "bad" and a "good" figure for the
 * gender already chosen, then moves on to the "action" route. It reads selectedType and
 * selectedGender from MainViewModel as Compose state. Every choice made through setSelectedType
 * therefore flows back into this composable and recomposes the images, scales and label colours.
 * The layout runs top to bottom: back arrow, title, a row of two tappable figures, a row of
 * matching labels, and a next button held at the bottom by a weighted spacer. isTablet switches
 * the scale factors, row widths and offsets throughout.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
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
import com.jaltevik.children_police.utils.isTablet

/**
 * Everything chosen here lives in mainViewModel rather than in local state, so the screen itself
 * remembers only the interaction source.
 */
@Composable
fun ChildTypeScreen(navController: NavController, mainViewModel: MainViewModel) {
    // Collected as State, so each new value from the view model recomposes the screen. The values
    // compared below are "bad", "good" and the empty string, and an empty value disables the next
    // button.
    val selectedType by mainViewModel.selectedType.collectAsState()
    // Only "boy" is tested. Any other value, an empty one included, falls through to the girl
    // drawables and strings everywhere below.
    val selectedGender by mainViewModel.selectedGender.collectAsState()
    // Shared by the six figure clickables, each of which passes indication = null so no ripple is
    // drawn. remember keeps the same instance across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // Keyed on Unit, so the open event is logged once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("behaviour")
    }
    // Forcing left-to-right keeps the bad figure and its label on the left and the good ones on
    // the right, even when the device locale is right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Only the top and horizontal system-bar insets are applied. The bottom edge gets the
        // fixed small3 padding instead, which becomes the space beneath the next button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    WindowInsets.systemBars
                        .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                        .asPaddingValues()
                )
                .padding(bottom = MaterialTheme.dimens.small3),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Row(
                modifier = Modifier
                    .padding(MaterialTheme.dimens.medium2)
                    .fillMaxWidth(),
            ) {
                // Going back calls nothing on mainViewModel, so a type chosen here is not cleared
                // by leaving this way. This clickable keeps the default indication, unlike the
                // figures.
                Image(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium4)
                        .clickable {
                            navController.navigateUp()
                        }
                )
            }

            Spacer(Modifier.height(MaterialTheme.dimens.small1))

            // Tablets get the smaller top gap small2 before the title, and phones get the larger
            // medium1.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (isTablet()) MaterialTheme.dimens.small2
                        else MaterialTheme.dimens.medium1
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A black, shadowed copy of the title is drawn first and nudged 2dp toward the
                // start and 1dp down. The white copy drawn over it next then shows a dark edge and
                // a drop shadow.
                Text(
                    text = if (selectedGender == "boy") stringResource(R.string.choose_boy_description) else stringResource(R.string.choose_girl_description),
                    modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                    color = Color.Black,
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(3f, 3f),
                            blurRadius = 4f
                        )
                    ),
                )

                // Same string as the copy beneath, with no offset and no shadow, so it sits on top
                // as the readable white text.
                Text(
                    text = if (selectedGender == "boy") stringResource(R.string.choose_boy_description) else stringResource(R.string.choose_girl_description),
                    color = Color.White,
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium,
                )

            }

            Spacer(Modifier.height(MaterialTheme.dimens.medium3))

            // This scale drives the left ("bad") column. A selected figure
            // grows by a tenth over the unselected one. On a phone that is 2.2 against 2.0; on a
            // tablet it is 1.1 against 1.0. spring() eases between them when the selection
            // changes.
            val badScale by animateFloatAsState(
                targetValue = if (selectedType == "bad") if (isTablet()) 1.1f else 2.2f else if (isTablet()) 1f else 2.0f,
                animationSpec = spring()
            )

            // Tablets limit the figure row to 40% of the width, while phones use all of it. The
            // height is fixed at large312, and offset shifts only what is drawn, so the row still
            // takes its unshifted space in the column.
            Row(
                modifier = Modifier
                    .fillMaxWidth(
                        if (isTablet()) 0.4f else 1f
                    )
                    .height(MaterialTheme.dimens.large312)
                    .padding(
                        vertical = MaterialTheme.dimens.small3,
                    )
                    .offset(y = if (isTablet()) 10.dp else MaterialTheme.dimens.offset),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom,
            ) {

                // Left column for the bad type. It uses paddingBig on the outer side and
                // paddingSmall on the inner side, the mirror of the good column, so the two
                // figures sit symmetrically around the centre.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = MaterialTheme.dimens.paddingBig,
                            end = MaterialTheme.dimens.paddingSmall
                        )
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // All three clickables in this column run the same two calls.
                            // Whichever layer receives the tap, the result is the same: bad is
                            // selected and a type_select_bad click is logged.
                            mainViewModel.setSelectedType("bad")
                            AnalyticsLogger.logClick("type_select_bad")
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // Background behind the figure: a gender-specific highlight when this column
                    // is selected, otherwise the shared unselected background.
                    Image(
                        painter = painterResource(
                            if (selectedType == "bad") {
                                if (selectedGender == "boy") R.drawable.boy_bg_selected else R.drawable.girl_bg_selected
                            } else {
                                R.drawable.bg_unselected
                            }
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                // graphicsLayer scales only what is drawn, not the measured size.
                                // At 2.0 or 2.2 on a phone the image paints well beyond its box
                                // without pushing its neighbours aside.
                                scaleX = badScale
                                scaleY = badScale
                                // The pivot sits at bottom centre, so the image grows upward and
                                // sideways while its bottom edge stays on the row's bottom. This
                                // matches the BottomCenter alignment.
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                mainViewModel.setSelectedType("bad")
                                AnalyticsLogger.logClick("type_select_bad")
                            }
                    )

                    // The figure is drawn after the background, so it sits on top. It uses the
                    // same badScale and pivot, so both layers grow together and stay aligned.
                    Image(
                        painter = painterResource(
                            if (selectedGender == "boy") R.drawable.boy_bad else R.drawable.girl_bad
                        ),
                        contentDescription = if (selectedGender == "boy") "Boy" else "Girl",
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                scaleX = badScale
                                scaleY = badScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                mainViewModel.setSelectedType("bad")
                                AnalyticsLogger.logClick("type_select_bad")
                            },
                    )
                }

                // Fixed small3 gap between the two weighted columns, which split the remaining
                // width equally.
                Spacer(Modifier.width(MaterialTheme.dimens.small3))

                // Mirror of badScale for the right column. On a phone the target is 2.2 with good
                // selected and 2.0 otherwise; on a tablet it is 1.1 against 1.0.
                val goodScale by animateFloatAsState(
                    targetValue = if (selectedType == "good") if (isTablet()) 1.1f else 2.2f else if (isTablet()) 1f else 2.0f,
                    animationSpec = spring(), label = "",
                )

                // Right column for the good type. Its paddings are the left column's swapped:
                // paddingSmall on the inner side and paddingBig on the outer side.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = MaterialTheme.dimens.paddingSmall,
                            end = MaterialTheme.dimens.paddingBig
                        )
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // As in the left column, the box, the background and the figure each
                            // select good and log type_select_good.
                            mainViewModel.setSelectedType("good")
                            AnalyticsLogger.logClick("type_select_good")
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // Uses the same gender-specific selected background as the left column.
                    // Because selectedType holds a single value, at most one column shows it at a
                    // time.
                    Image(
                        painter = painterResource(
                            if (selectedType == "good") {
                                if (selectedGender == "boy")
                                    R.drawable.boy_bg_selected
                                else
                                    R.drawable.girl_bg_selected
                            } else {
                                R.drawable.bg_unselected
                            }
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                scaleX = goodScale
                                scaleY = goodScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                mainViewModel.setSelectedType("good")
                                AnalyticsLogger.logClick("type_select_good")
                            }
                    )

                    Image(
                        painter = painterResource(
                            if (selectedGender == "boy")
                                R.drawable.boy_good
                            else
                                R.drawable.girl_good
                        ),
                        contentDescription = if (selectedGender == "boy") "Boy" else "Girl",
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                scaleX = goodScale
                                scaleY = goodScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                mainViewModel.setSelectedType("good")
                                AnalyticsLogger.logClick("type_select_good")
                            },
                    )
                }

            }

            // The label row uses the same width fraction and offset as the figure row, so each
            // weighted label box falls under its figure. The medium1 horizontal padding narrows
            // the row slightly.
            Row(
                modifier = Modifier
                    .fillMaxWidth(
                        if (isTablet()) 0.4f else 1f
                    )
                    .padding(horizontal = MaterialTheme.dimens.medium1)
                    .offset(y = if (isTablet()) 10.dp else MaterialTheme.dimens.offset),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {

                    // Shadow copy of the naughty label, built the same way as the title's shadow
                    // copy.
                    Text(
                        text = if (selectedGender == "boy") stringResource(R.string.naughty_boy) else stringResource(R.string.naughty_girl),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        color = Color.Black,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        ),
                    )

                    // The top copy turns 0xFFFFBE3B when bad is selected and stays white
                    // otherwise. The shadow copy beneath never changes colour.
                    Text(
                        text = if (selectedGender == "boy") stringResource(R.string.naughty_boy) else stringResource(R.string.naughty_girl),
                        color = if (selectedType == "bad") Color(0xFFFFBE3B) else Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium,
                    )

                }

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {

                    Text(
                        text = if (selectedGender == "boy") stringResource(R.string.polite_boy) else stringResource(R.string.polite_girl),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                        color = Color.Black,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            shadow = Shadow(
                                color = Color.Black,
                                offset = Offset(3f, 3f),
                                blurRadius = 4f
                            )
                        ),
                    )

                    // Same highlight rule, applied to good. With an empty selectedType, both
                    // labels stay white.
                    Text(
                        text = if (selectedGender == "boy") stringResource(R.string.polite_boy) else stringResource(R.string.polite_girl),
                        color = if (selectedType == "good") Color(0xFFFFBE3B) else Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                }

            }

            // This weighted spacer takes all leftover height in the column, pushing the next
            // button to the bottom, just above the small3 padding.
            Spacer(modifier = Modifier.weight(1f))

            // The disabled drawable is shown while selectedType is empty, but the image stays
            // clickable. The check inside the handler is what blocks navigation.
            Image(
                painter = painterResource(
                    if (selectedType.isEmpty()) R.drawable.ic_next_disabeled else R.drawable.ic_next
                ),
                contentDescription = "Police Icon",
                modifier = Modifier
                    .height(MaterialTheme.dimens.buttonHeight)
                    .width(154.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable {
                        // Called on every tap, before the checks below, so it runs even when
                        // nothing is selected or the current destination is already action.
                        mainViewModel.resetSelectionAfterType()
                        // selectedType is the Compose state collected above, which a coroutine
                        // refreshes. During this click it still holds the value shown on screen,
                        // even if resetSelectionAfterType changed the view model. The route check
                        // stops a second quick tap from pushing another action entry, because the
                        // first navigate has already switched the current destination.
                        if (navController.currentDestination?.route != "action" && selectedType.isNotEmpty()) {
                            navController.navigate("action")
                        }
                    }
            )

        }
    }
}
