package com.jaltevik.children_police.ui.screens

/**
 * Snapshot of the per-card state needed to paint a single language row.
 */
internal data class LanguageCardState(
    val isDownloaded: Boolean,
    val isBundled: Boolean,
    val isSuggested: Boolean,
    val isDownloading: Boolean,
    val progress: Float,
    val isUnzipping: Boolean,
    val isSelected: Boolean
)
