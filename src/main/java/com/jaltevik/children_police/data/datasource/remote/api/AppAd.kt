/*
 * Holds one advertised app as parsed from JSON and lets it be written to a Parcel; writeToParcel
 * and CREATOR must agree on field order.
 */
package com.jaltevik.children_police.data.datasource.remote.api

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppAd(
    val title: String,
    val imageURL: String,
    val show: Boolean,
    var url: String,
    var appID: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(imageURL)
        // show is stored as an int, 1 for true and 0 for false, and reading treats any nonzero
        // value as true.
        dest.writeInt(if (show) 1 else 0)
        dest.writeString(url)
        dest.writeString(appID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppAd> = object : Parcelable.Creator<AppAd> {
            // Reads in the same order writeToParcel writes (title, imageURL, show, url, appID); a
            // null string read back throws through the !! operator.
            override fun createFromParcel(parcel: Parcel) = AppAd(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!

            )

            override fun newArray(size: Int): Array<AppAd?> {
                return arrayOfNulls(size)
            }
        }
    }
}
