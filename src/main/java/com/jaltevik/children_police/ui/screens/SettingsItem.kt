/*
 * Holds the title, icon id and click action for one settings entry.
 */
package com.jaltevik.children_police.ui.screens

data class SettingsItem(
    val title: String,
    val icon: Int,
    val onClick: () -> Unit
)
