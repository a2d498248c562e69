/*
 * Holds the server's reply to a report request and can be written to a Parcel by hand.
 */
package com.jaltevik.children_police.data.datasource.remote.api

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportResponse(
    val status: Int,
    val status_message: String,
    val timestamp: Long,
    val result: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportResponse> =
            object : Parcelable.Creator<ReportResponse> {
                // Reads status, status_message, timestamp and result in the order writeToParcel
                // writes them. A mismatch would misread every later field, and a null string
                // throws through !!.
                override fun createFromParcel(parcel: Parcel): ReportResponse = ReportResponse(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!
                )

                override fun newArray(size: Int): Array<ReportResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The with block returns the Unit from its last call, which matches the Unit return type
     * writeToParcel needs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(status)
        writeString(status_message)
        writeLong(timestamp)
        writeString(result)
    }
}
