/*
 * Renders one pager page as a fixed grid of actions. The page number picks a contiguous slice of
 * the action list. Each slot is drawn by an ActionItemContent built from the shared selection
 * states, view model, click callback and context. Page size and column count both depend on
 * isTablet(), giving two rows of five on a tablet or three rows of three otherwise. A null action
 * list gives an empty grid.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.data.model.Action
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.isTablet

@Composable
fun PagerScope.ActionSelectionPage(
    page: Int,
    availableActions: List<Action>?,
    interactionSource: MutableInteractionSource,
    selectedAction: State<String?>,
    mainViewModel: MainViewModel,
    onSubscribeClick: () -> Unit,
    context: Context,
    selectedGender: State<String?>,
    selectedType: State<String?>
) {
    // Page size equals the column count below times the rows: 10 items in 5 columns on a tablet, 9
    // items in 3 columns otherwise.
    val gridSize = if (isTablet()) 10 else 9
    val startIndex = page * gridSize
    // The end is clamped to the list size so the last page can be short. For example, on a phone
    // with 20 actions, page 2 gives startIndex 18 and endIndex min(27, 20) = 20, which is two
    // items. A null list clamps the end to 0.
    val endIndex = minOf(startIndex + gridSize, availableActions?.size ?: 0)
    val pageActions = availableActions?.subList(startIndex, endIndex)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (isTablet()) 5 else 3),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            contentPadding = PaddingValues(MaterialTheme.dimens.small3),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.dimens.small1),
            horizontalArrangement = Arrangement.spacedBy(
                if (isTablet()) {
                    MaterialTheme.dimens.medium4
                } else {
                    MaterialTheme.dimens.small1
                }
            )
        ) {
            // The index here counts from the start of this page, so startIndex is passed alongside
            // it to give the item content the page offset.
            pageActions?.let { actions ->
                items(actions.size) { index ->
                    with(ActionItemContent(
                        pageActions = actions,
                        interactionSource = interactionSource,
                        selectedAction = selectedAction,
                        startIndex = startIndex,
                        mainViewModel = mainViewModel,
                        onSubscribeClick = onSubscribeClick,
                        context = context,
                        selectedGender = selectedGender,
                        selectedType = selectedType
                    )) { invoke(index) }
                }
            }
        }
    }
}
