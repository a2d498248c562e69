/*
 * Holds an app update description read from JSON and lets it travel between Android components as
 * a Parcel. Moshi looks up UpdateResponseJsonAdapter for classes marked like this one. Creator and
 * writeToParcel must handle the four fields in the same order, or values land in the wrong fields.
 */
package com.jaltevik.children_police.data.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class UpdateResponse(
    val versionCode: String,
    val versionName: String,
    val dismissable: Boolean,
    val minSdkVersion: String
) : Parcelable {
    class Creator : Parcelable.Creator<UpdateResponse> {
        /**
         * Reads the fields back in the order writeToParcel wrote them. The !! assumes every string
         * is non-null, and dismissable comes back true for any non-zero int.
         */
        override fun createFromParcel(parcel: Parcel): UpdateResponse =
            UpdateResponse(
                versionCode = parcel.readString()!!,
                versionName = parcel.readString()!!,
                dismissable = parcel.readInt() != 0,
                minSdkVersion = parcel.readString()!!
            )

        override fun newArray(size: Int): Array<UpdateResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateResponse> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(versionCode)
            writeString(versionName)
            // Stored as 1 or 0 because the boolean is written as an int.
            writeInt(if (dismissable) 1 else 0)
            writeString(minSdkVersion)
        }
    }
}
