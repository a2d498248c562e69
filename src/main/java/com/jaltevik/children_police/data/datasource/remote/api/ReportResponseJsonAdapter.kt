/*
 * Converts ReportResponse to and from JSON with Moshi. Reading collects the four keys (status,
 * status_message, timestamp and result) into nullable locals and builds the model only after the
 * object closes. A JSON null on any key is rejected, and so is a missing key, while unknown keys
 * are skipped. Writing emits all four keys in a fixed order, and the adapters built in the
 * constructor are reused on every call.
 */
package com.jaltevik.children_police.data.datasource.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ReportResponse 用 生成アダプター
 */
class ReportResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ReportResponse>() {
    // レスポンスのプロパティ設定
    private val options = JsonReader.Options.of("status","status_message","timestamp","result")

    /**
     * The third argument names the property for Moshi's error messages; stringAdapter is shared by
     * both status_message and result.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "status")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "status_message")
    private val longAdapter = moshi.adapter<Long>(Long::class.java,emptySet(),"timestamp")

    override fun toString(): String =
        StringBuilder(36)
            .append("GeneratedJsonAdapter(ReportResponse)").toString()

    /**
     * JSONのレスポンス → モデル
     */
    override fun fromJson(reader: JsonReader): ReportResponse {
        reader.beginObject()

        var status:Int? = null
        var status_message:String? = null
        var timestamp:Long? = null
        var result:String? = null

        while (reader.hasNext()) {
            // selectName gives the key's index in options (status 0 to result 3), or -1 for any
            // other name, such as "extra".
            when(reader.selectName(options)) {

                // An explicit JSON null throws at once through unexpectedNull, so a null value and
                // an absent key are reported as different errors.
                0 -> status = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status", "status", reader)

                1 -> status_message = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("status_message", "status_message", reader)

                2 -> timestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp","timestamp",reader)

                3 -> result = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("result", "result", reader)

                -1 -> {
                    // A -1 from selectName leaves the name unread, so both the name and its value
                    // must be skipped before the next hasNext.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the later value has overwritten the local, so the last one wins;
        // any key never seen throws missingProperty here.
        return ReportResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            status_message = status_message ?: throw Util.missingProperty("status_message", "status_message", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp","timestamp",reader),
            result = result ?: throw Util.missingProperty("result", "result", reader)

        )


    }

    /**
     * モデル → JSONのレスポンス
     */
    override fun toJson(writer: JsonWriter, value_: ReportResponse?) {
        // Null models are not written; callers must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("status_message")
        stringAdapter.toJson(writer, value_.status_message)
        writer.name("timestamp")
        longAdapter.toJson(writer,value_.timestamp)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
