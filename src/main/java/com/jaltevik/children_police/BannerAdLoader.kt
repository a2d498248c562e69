package com.jaltevik.children_police

import androidx.appcompat.widget.LinearLayoutCompat
import com.jaltevik.children_police.utils.managers.AdsManager

/**
 * Loads the banner ad into the given container.
 */
class BannerAdLoader(private val activity: MainActivity, private val bannerContainer: LinearLayoutCompat) {
    /**
     * This must be called from a coroutine, and it returns only after AdsManager.loadBannerAd
     * finishes.
     */
    suspend operator fun invoke() {
        AdsManager.loadBannerAd(activity, bannerContainer)
    }
}
