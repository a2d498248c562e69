/*
 * Shows a screen where the user picks a boy or a girl, then moves on to the "type" route. The
 * chosen value lives in MainViewModel.selectedGender; taps write "boy" or "girl" through
 * setSelectedGender, and the collected state drives recomposition. On recomposition the chosen
 * child grows on a spring animation, its background swaps to a selected drawable and its label
 * takes the highlight color. The next button shows a disabled image while the value is empty and
 * navigates only when a value is set. Each screen open and each pick is also reported to
 * AnalyticsLogger.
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isTablet

@Composable
fun GenderSelectionScreen(navController: NavController, mainViewModel: MainViewModel) {
    // Collected as Compose state, so every new value from the view model recomposes the screen;
    // the rest of the screen only compares it with the literals "boy" and "girl" or checks it for
    // emptiness.
    val selectedGender by mainViewModel.selectedGender.collectAsState()
    // Remembered so the same instance lives across recompositions; all six gender clickables share
    // it and pass indication = null, so no ripple or press highlight is drawn on the pictures.
    val interactionSource = remember { MutableInteractionSource() }

    // Keyed on Unit, so the open event is logged once each time the screen enters composition, not
    // on every recomposition caused by a selection change.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("gender")
    }

    // Forces left-to-right layout even under a right-to-left locale, so the back arrow stays at
    // the left, the boy stays on the left and the girl on the right, matching the label row below.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Insets pad only the top and sides; the bottom system bar inset is not applied, and a
        // fixed small3 padding stands in for it under the next button.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(
                WindowInsets.systemBars
                    .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                    .asPaddingValues()
            )
            .padding(bottom = MaterialTheme.dimens.small3),

            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier
                    .padding(MaterialTheme.dimens.medium2)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // navigateUp pops back to whatever screen opened this one; there is no ripple
                // because the plain clickable here still uses the default indication only for this
                // icon.
                Image(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back Icon",
                    modifier = Modifier
                        .size(MaterialTheme.dimens.medium4)
                        .clickable { navController.navigateUp() }
                )
            }
            Spacer(modifier = Modifier.height(MaterialTheme.dimens.small1))
            // Both texts sit in one centered Box, which draws children in order, so the white text
            // is painted over the shadowed black copy.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (isTablet()) MaterialTheme.dimens.small2 else MaterialTheme.dimens.medium1),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.choose_call_for_whom),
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
                    )
                )
                Text(
                    text = stringResource(R.string.choose_call_for_whom),
                    color = Color.White,
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
            Spacer(modifier = Modifier.height(MaterialTheme.dimens.medium3))
            // On tablets the row takes 40% of the width, on phones the full width; it is then
            // shifted down by the offset, which moves drawing only and does not change how much
            // space the Column gives it.
            Row(
                modifier = Modifier
                    .fillMaxWidth(if (isTablet()) 0.4f else 1.0f)
                    .height(MaterialTheme.dimens.large312)
                    .padding(vertical = MaterialTheme.dimens.small3)
                    .offset(y = if (isTablet()) 10.dp else MaterialTheme.dimens.offset),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom
            ) {

                // Target scale comes from two checks: selected on a phone gives 2.2, unselected on
                // a phone 2.0, selected on a tablet 1.1, unselected on a tablet 1.0. In both cases
                // the picked child is drawn 10% larger, and spring() animates between values when
                // the selection flips.
                val boyScale by animateFloatAsState(
                    targetValue = if (selectedGender == "boy") if (isTablet()) 1.1f else 2.2f else if (isTablet()) 1f else 2f,
                    animationSpec = spring(),
                    label = ""
                )

                // weight(1f) splits the row evenly with the girl box; the padding is mirrored, big
                // on the outer edge and small on the inner edge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = MaterialTheme.dimens.paddingBig,
                            end = MaterialTheme.dimens.paddingSmall
                        )
                        .clickable(interactionSource = interactionSource, indication = null) {
                            // Writes the selection first, then logs the click; the same pair of
                            // calls is repeated on the box and on both images, so a tap on any of
                            // them has the same effect.
                            mainViewModel.setSelectedGender("boy");AnalyticsLogger.logClick("gender_select_boy")
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // خلفية الصندوق
                    Image(
                        painter = painterResource(id = if (selectedGender == "boy") R.drawable.boy_bg_selected else R.drawable.bg_unselected),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                // Scaling in graphicsLayer changes only how the image is drawn,
                                // not its measured size, so the 2x phone scale lets the picture
                                // spill past the box without pushing the other box aside.
                                scaleX = boyScale
                                scaleY = boyScale
                                // Pivot at the horizontal center of the bottom edge, so the image
                                // grows upward and sideways while its bottom stays on the row's
                                // bottom-aligned baseline.
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(interactionSource = interactionSource, indication = null) {
                                mainViewModel.setSelectedGender("boy");AnalyticsLogger.logClick("gender_select_boy")
                            },
                    )
                    // الصورة الرئيسية (الطفل)
                    Image(
                        painter = painterResource(id = R.drawable.boy),
                        contentDescription = stringResource(R.string.boy_label),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                // Uses the same animated value as the background, so the child
                                // picture and its background always grow and shrink together.
                                scaleX = boyScale
                                scaleY = boyScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(interactionSource = interactionSource, indication = null) {
                                mainViewModel.setSelectedGender("boy");AnalyticsLogger.logClick("gender_select_boy")
                            },
                    )
                }
                // A fixed gap between the two weighted boxes; the weights share only the width
                // that is left after this spacer.
                Spacer(modifier = Modifier.width(MaterialTheme.dimens.small3))


                // Same scale rule as the boy: on a phone 2.2 when "girl" is selected and 2.0
                // otherwise, on a tablet 1.1 or 1.0.
                val girlScale by animateFloatAsState(
                    targetValue = if (selectedGender == "girl") if (isTablet()) 1.1f else 2.2f else if (isTablet()) 1f else 2f,
                    animationSpec = spring(),
                    label = ""
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = MaterialTheme.dimens.paddingSmall,
                            end = MaterialTheme.dimens.paddingBig
                        )
                        .clickable(interactionSource = interactionSource, indication = null) {
                            // Mirrors the boy handlers: stores "girl", then logs the girl click
                            // event.
                            mainViewModel.setSelectedGender("girl");AnalyticsLogger.logClick("gender_select_girl")
                        },
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // خلفية الصندوق
                    Image(
                        painter = painterResource(id = if (selectedGender == "girl") R.drawable.girl_bg_selected else R.drawable.bg_unselected),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                // Scaled from the same bottom-center pivot as the boy's images, so
                                // both children keep a shared bottom line whichever is selected.
                                scaleX = girlScale
                                scaleY = girlScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(interactionSource = interactionSource, indication = null) {
                                mainViewModel.setSelectedGender("girl");AnalyticsLogger.logClick("gender_select_girl")
                            },
                    )
                    // الصورة الرئيسية (الطفل)
                    Image(
                        painter = painterResource(id = R.drawable.girl),
                        contentDescription = stringResource(R.string.girl_label),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .graphicsLayer {
                                scaleX = girlScale
                                scaleY = girlScale
                                transformOrigin = TransformOrigin(0.5f, 1f)
                            }
                            .clickable(interactionSource = interactionSource, indication = null) {
                                mainViewModel.setSelectedGender("girl");AnalyticsLogger.logClick("gender_select_girl")
                            },
                    )
                }

            }

            // Uses the same width fraction and vertical offset as the picture row, so each label
            // stays under its picture on phones and tablets.
            Row(
                modifier = Modifier
                    .fillMaxWidth(if (isTablet()) 0.4f else 1.0f)
                    .padding(horizontal = MaterialTheme.dimens.medium1)
                    .offset(y = if (isTablet()) 10.dp else MaterialTheme.dimens.offset),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives each label half the row, mirroring the even split of the
                // pictures above.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.boy_label),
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
                        )
                    )
                    // Only the label matching the current selection takes the 0xFFFFBE3B color;
                    // with an empty selection both labels stay white.
                    Text(
                        text = stringResource(R.string.boy_label),
                        color = if (selectedGender == "boy") Color(0xFFFFBE3B) else Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium
                    )

                }
                // Second half of the label row, holding the girl label in the same two-layer
                // outline pattern.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.girl_label),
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
                        )
                    )
                    // Highlighted only when the stored value is exactly "girl".
                    Text(
                        text = stringResource(R.string.girl_label),
                        color = if (selectedGender == "girl") Color(0xFFFFBE3B) else Color.White,
                        fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium
                    )
                }
            }

            // مساحة مرنة بين الشريط السفلي والنصوص والصور
            Spacer(modifier = Modifier.weight(1f))

            // The weighted spacer above takes all leftover height in the Column, which pushes this
            // button to the bottom of the screen. The image switches to the disabled drawable
            // while the selection is empty.
            Image(
                painter = painterResource(id = if (selectedGender.isEmpty()) R.drawable.ic_next_disabeled else R.drawable.ic_next),
                contentDescription = "Police Icon",
                modifier = Modifier
                    .height(MaterialTheme.dimens.buttonHeight)
                    .width(154.dp)
                    .align(Alignment.CenterHorizontally) // محاذاة الصورة في منتصف العمود
                    .clickable {
                        // resetSelectionAfterGender is called on every tap, including taps made
                        // while nothing is selected and no navigation follows.
                        mainViewModel.resetSelectionAfterGender()
                        // Navigation to the "type" route happens only when the selection read here
                        // is not empty; with an empty selection the tap does nothing more than the
                        // reset call.
                        if (selectedGender.isNotEmpty()) navController.navigate("type")
                    }
            )
        }
    }
}
