/*
 * Suspends while AdsManager loads a banner ad into the given container on the main activity.
 */
package com.jaltevik.children_police

import androidx.appcompat.widget.LinearLayoutCompat
import com.jaltevik.children_police.utils.managers.AdsManager

internal suspend fun loadAppNavigationBanner(
    activity: MainActivity,
    bannerView: LinearLayoutCompat
) {
    AdsManager.loadBannerAd(activity, bannerView)
}
