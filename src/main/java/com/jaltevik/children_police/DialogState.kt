/*
 * Closed set of dialog states: Image and Video carry a URL and app ID, Rate and Subscribe carry a
 * source string, and the rest carry no data.
 */
package com.jaltevik.children_police

sealed class DialogState {
    data object InvalidPort : DialogState()
    data class Image(val url: String, val appID : String) : DialogState()
    data class Video(val url: String, val appID : String) : DialogState()
    data object ForceUpdate : DialogState()
    data object Report : DialogState()
    data class Rate(val src : String) : DialogState()
    data object None : DialogState()
    data object SubscribeAction : DialogState()
    data class Subscribe(val src : String) : DialogState()
}
