/*
 * Lays out the language selection screen as a header followed by either a spinner, while the
 * dialect list is still null, or the list itself. The class keeps state holders and callbacks
 * supplied from outside and reads their values inside invoke, so each recomposition sees the
 * latest state. Download states go down as the live map, while selection, first-fetch and the
 * downloaded set go down as plain current values. User actions return through onChooseLanguage and
 * onDownloadLanguage, and the list can switch the shared network toast flag.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jaltevik.children_police.data.model.Dialect
import com.jaltevik.children_police.utils.isTablet

/**
 * Holders are stored rather than values, so invoke reads current state on every recomposition.
 */
internal class LanguagesScreenContent(
    private val navController: NavController,
    private val languages: State<List<Dialect>?>,
    private val isFirstFetch: MutableState<Boolean>,
    private val context: Context,
    private val suggestedLanguageId: String,
    private val downloadStates: SnapshotStateMap<String, LanguageLoadState>,
    private val onChooseLanguage: (Dialect) -> Unit,
    private val onDownloadLanguage: (Dialect) -> Unit,
    private val selectedLanguageId: MutableState<String?>,
    private val downloadedDialects: MutableState<Set<String>>,
    private val showNetworkToast: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Pads only for the top and side system bars; the bottom inset is not applied here.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    WindowInsets.systemBars
                        .only(
                            sides = WindowInsetsSides.Top + WindowInsetsSides.Horizontal
                        )
                        .asPaddingValues()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Screen width in dp from the current configuration, used below to size the list box.
            val screenWidth = LocalConfiguration.current.screenWidthDp.dp
            // Read once so the null check and the list passed down use the same value.
            val currentLanguages = languages.value

            // The back button stays hidden while isFirstFetch is true.
            Header(
                navController = navController,
                hideBackButton = isFirstFetch.value,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Null means no list has arrived yet; an empty list still takes the list branch.
            if (currentLanguages == null) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .then(
                            // On tablets the list takes two thirds of the screen width
                            when (isTablet()) {
                                // For example, a 900dp screen gives 900 - 300 = 600dp.
                                true -> Modifier.width(screenWidth - screenWidth / 3)
                                false -> Modifier.width(screenWidth)
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The same isTablet check that sets the width also switches the list to two
                    // columns.
                    LanguagesListContent(
                        context,
                        list = currentLanguages,
                        selectedLanguageId = selectedLanguageId.value,
                        suggestedLanguageId = suggestedLanguageId,
                        isFirstFetch = isFirstFetch.value,
                        twoColumns = isTablet(),
                        downloadedDialects = downloadedDialects.value,
                        downloadStates = downloadStates,
                        onChooseLanguage = onChooseLanguage,
                        onDownloadLanguage = onDownloadLanguage,
                        onShowNetworkToast = { showNetworkToast.value = it }
                    )
                }
            }
        }
    }
}
