/*
 * Adapts the view model's selected-audio setter into a plain String callback that can be handed to
 * composables.
 */
package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.ui.viewmodel.CustomCallViewModel

internal class SelectedAudioSetter(
    private val viewModel: CustomCallViewModel,
) : (String) -> Unit {

    operator override fun invoke(audioName: String) {
        viewModel.setSelectedAudio(audioName)
    }
}
