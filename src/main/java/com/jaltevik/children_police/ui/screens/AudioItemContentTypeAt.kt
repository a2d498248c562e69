package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.ui.viewmodel.AudioFile

// Audio items have no content type.
class AudioItemContentTypeAt(
    val items: List<AudioFile>,
) : (Int) -> Any? {

    operator override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index fail, as for keys.
        items[index]
        return null
    }
}
