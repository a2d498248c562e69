/*
 * Pairs an id and display name with a resource id for one audio entry.
 */
package com.jaltevik.children_police.ui.viewmodel

data class AudioFile(val id: Int, val name: String, val resourceId: Int)
