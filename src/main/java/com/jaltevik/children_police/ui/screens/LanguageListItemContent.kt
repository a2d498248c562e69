package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.jaltevik.children_police.data.model.Dialect
import kotlin.jvm.internal.Lambda

class LanguageListItemContent(
    private val items: List<Dialect>,
    private val selectedLanguageId: String,
    private val suggestedLanguageId: String,
    private val downloadedDialects: Set<String>,
    private val downloadStates: Map<String, *>,
    private val context: Context,
    private val isFirstFetch: Boolean,
    private val onChooseLanguage: (Dialect) -> Unit,
    private val onDownloadLanguage: (Dialect) -> Unit,
    private val onShowNetworkToast: (String) -> Unit
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
) {
            sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
            // Work out which inputs changed since the last composition
            var dirty = changed
            // Bits 2 and 4 describe scope: when the caller set neither, ask the composer, 4
            // meaning changed and 2 unchanged.
            if ((changed and 6) == 0) {
                dirty = changed or (if (composer.changed(scope)) 4 else 2)
            }
            // Same scheme for index in bits 16 and 32: 32 changed, 16 unchanged.
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.changed(index)) 32 else 16)
            }
            // Skips only when the 0x93 bits equal 146, meaning 2, 16 and 128 set with bit 1 clear;
            // any other combination runs the body.
            if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
                }
                // Throws if index lies outside items.
                val dialect = items[index]
                // Keeps this item's slots in their own group; endReplaceGroup below closes it
                // before tracing ends.
                composer.startReplaceGroup(-1795645912)
                val state = buildLanguageCardState(dialect, selectedLanguageId, suggestedLanguageId, downloadedDialects, downloadStates)

                LanguageItem(
                    context,
                    isFirstFetch,
                    dialect,
                    state.isDownloaded,
                    state.isBundled,
                    state.isSuggested,
                    state.isDownloading,
                    state.progress,
                    state.isUnzipping,
                    state.isSelected,
                    onChooseLanguage,
                    onDownloadLanguage,
                    onShowNetworkToast,
                    composer,
                    8,
                    0
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Nothing changed: reuse the previous composition
                composer.skipToGroupEnd()
            }
        }
}
