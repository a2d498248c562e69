/*
 * Draws one cell of a paged action grid, called from a lazy grid item block with the cell's index
 * within the page. The constructor fixes the page's actions, the page's starting offset and the
 * callbacks. The gender, type and selection State values are read during composition, so a change
 * to any of them redraws the cell. A tap either passes the action id to the view model and logs
 * it, or logs a locked tap and calls onSubscribeClick. The subscription flag is read from
 * preferences on every composition and every tap, not cached.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.data.model.Action
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager

/**
 * Grid cell for one action: background, action image, an optional lock badge and the title.
 * Actions from overall index 9 on are locked unless the user is subscribed.
 */
class ActionItemContent(
    private val pageActions: List<Action>,
    private val interactionSource: MutableInteractionSource,
    private val selectedAction: State<String?>,
    private val startIndex: Int,
    private val mainViewModel: MainViewModel,
    private val onSubscribeClick: () -> Unit,
    private val context: Context,
    private val selectedGender: State<String?>,
    private val selectedType: State<String?>
) {
    /**
     * Declared as an extension on LazyGridItemScope, so it can only be called inside a lazy grid
     * item block. index is the position within pageActions and must be in range for that list.
     */
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        val action = pageActions[index]

        // Compares against the shared selection, so at most one cell per distinct id is shown as
        // selected.
        val isThisSelected = selectedAction.value == action.id
        // Springs between 1.0 and 1.1 whenever this cell gains or loses the selection; both images
        // below read this value.
        val scale by animateFloatAsState(
            targetValue = if (isThisSelected) 1.1f else 1f,
            animationSpec = spring(),
            label = ""
        )

        // Defined inside the composable so it captures this composition's action and index.
        fun handleItemClick() {
            // startIndex + index is the overall position across pages. For example, startIndex 6
            // with index 3 gives 9, so the cell is locked, while index 2 gives 8 and is always
            // selectable.
            if (startIndex + index >= 9) {
                if (isSubscribed()) {
                    mainViewModel.setSelectedAction(action.id)
                    AnalyticsLogger.logClick("action_select_${action.id}")
                } else {
                    AnalyticsLogger.logClick("action_select_locked_${action.id}")
                    onSubscribeClick()
                }
            } else {
                mainViewModel.setSelectedAction(action.id)
                AnalyticsLogger.logClick("action_select_${action.id}")
            }
        }

        // Phones get a fixed 0.8 width-to-height ratio. Tablets get at most 150dp of height
        // instead.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (isTablet()) Modifier.heightIn(max = 150.dp) else Modifier.aspectRatio(0.8f))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    handleItemClick()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Stacks the background, the action image and the lock badge, all anchored to the
            // bottom centre.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(if (isTablet()) 0.8f else 1f),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The selected background depends on gender. Any value other than "boy", including
                // null, uses the girl variant.
                val currentBg = if (isThisSelected) {
                    if (selectedGender.value == "boy") R.drawable.boy_bg_action_selected else R.drawable.girl_bg_action_selected
                } else {
                    R.drawable.bg_action_unselected
                }
                Image(
                    painter = painterResource(id = currentBg),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                            // The origin is at the bottom centre, so the scaled image grows upward
                            // and sideways without moving its base.
                            transformOrigin = TransformOrigin(0.5f, 1f)
                        },
                )

                val isElectronics = action.id == "electronics"
                // Builds a resource name from gender and id, so "boy" with "electronics" looks for
                // the drawable "boy_electronics". getIdentifier returns 0 when no such drawable
                // exists, and that case falls back to the unselected background.
                val actionImgId = context.resources.getIdentifier(
                    "${selectedGender.value}_${action.id}",
                    "drawable",
                    context.packageName
                ).let { if (it != 0) it else R.drawable.bg_action_unselected }
                Image(
                    painter = painterResource(id = actionImgId),
                    contentDescription = if (selectedType.value == "good") action.title.good else action.title.bad,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxSize()
                        .graphicsLayer {
                            // A negative scaleX mirrors the image horizontally, and only the
                            // electronics action gets this.
                            scaleX = if (isElectronics) -scale else scale
                            scaleY = scale
                            transformOrigin = TransformOrigin(0.5f, 1f)
                        },
                )
                // Uses the same position rule as the click handler, so the badge shows exactly on
                // the cells that open the subscribe flow.
                if (startIndex + index >= 9 && !isSubscribed()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(4.dp)
                            .padding(bottom = if (isTablet()) 24.dp else 12.dp),
                        contentAlignment = Alignment.BottomEnd
                    ) {
                        // Like the background, any gender other than "boy" gets the girl lock
                        // icon.
                        val lockIcon = if (selectedGender.value == "boy") R.drawable.ic_lock_action_boy else R.drawable.ic_lock_action_girl
                        Image(
                            painter = painterResource(id = lockIcon),
                            contentDescription = "Lock Icon",
                            modifier = Modifier.size(MaterialTheme.dimens.medium4)
                        )
                    }
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (isTablet()) 1.dp else 3.dp),
                contentAlignment = Alignment.Center
            ) {
                // Drawn first inside the Box, in black with a blurred shadow and a slight offset,
                // so it acts as a dark backing for the title.
                Text(
                    text = if (selectedType.value == "good") action.title.good else action.title.bad,
                    modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                    color = Color.Black,
                    fontSize = MaterialTheme.typography.labelMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium.copy(
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(3f, 3f),
                            blurRadius = 4f
                        )
                    )
                )
                // Drawn second, so it sits on top of the black copy. It uses the highlight colour
                // when selected and white otherwise.
                Text(
                    text = if (selectedType.value == "good") action.title.good else action.title.bad,
                    color = if (isThisSelected) Color(0xFFFFBE3B) else Color.White,
                    fontSize = MaterialTheme.typography.labelMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }

    /**
     * Defaults to false when the key is missing.
     */
    private fun isSubscribed(): Boolean = try {
        PrefsManager.preferences.getBoolean(
            "SUBSCRIBED",
            false
        )
    } catch (e: ClassCastException) {
        // If a stored value of another type makes getBoolean throw ClassCastException, the user is
        // treated as not subscribed, and cells from position 9 on stay locked.
        false
    }
}
