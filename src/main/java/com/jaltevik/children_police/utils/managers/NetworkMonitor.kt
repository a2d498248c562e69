/*
 * Watches connectivity through a system network callback and asks AdsManager to reload pending
 * work whenever a network becomes available. start registers the callback and stop unregisters it,
 * and a flag makes repeated calls do nothing.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

class NetworkMonitor(private val context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Prevents registering twice or unregistering a callback that is not registered, since both
     * throw.
     */
    private var isCallbackRegistered = false // تتبع حالة التسجيل

    /**
     * One instance is kept so that stop unregisters the same object that start registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            AdsManager.reloadIfPending(context)
        }

    }

    fun start() {
        if (!isCallbackRegistered) {
            try {
                val request = NetworkRequest.Builder().build()
                connectivityManager.registerNetworkCallback(request, networkCallback)
                // This is set only after registration succeeds, so a failed start can be retried.
                isCallbackRegistered = true
            } catch (e: IllegalArgumentException) {
                // تجنب الانهيار في حالة الخطأ
                e.printStackTrace()
            }
        }
    }

    fun stop() {
        if (isCallbackRegistered) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
                isCallbackRegistered = false
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }
}
