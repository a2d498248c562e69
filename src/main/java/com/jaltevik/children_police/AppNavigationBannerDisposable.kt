/*
 * A Compose dispose handle for a banner container held in state. When it is disposed, any
 * container still present is passed to AdsManager.removeBannerView.
 */
package com.jaltevik.children_police

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.jaltevik.children_police.utils.managers.AdsManager

class AppNavigationBannerDisposable(
    private val bannerContainerState: MutableState<LinearLayoutCompat?>
) : DisposableEffectResult {
    override fun dispose() {
        bannerContainerState.value?.let { retiredBanner ->
            AdsManager.removeBannerView(retiredBanner)
        }
        // Cleared afterwards, so a repeated dispose finds null and removes nothing.
        bannerContainerState.value = null
    }
}
