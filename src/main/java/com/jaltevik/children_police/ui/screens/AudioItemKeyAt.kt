package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.ui.viewmodel.AudioFile

// Maps a list index to the item key produced by the given key function.
class AudioItemKeyAt(
    val key: (Int, AudioFile) -> Any,
    val items: List<AudioFile>,
) : (Int) -> Any {

    operator override fun invoke(index: Int): Any {
        // Throws IndexOutOfBoundsException when index falls outside the captured list.
        return key(index, items[index])
    }
}
