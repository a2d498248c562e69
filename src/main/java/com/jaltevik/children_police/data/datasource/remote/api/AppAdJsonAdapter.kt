/*
 * Converts AppAd to and from JSON with Moshi. fromJson reads fields into nullable locals in any
 * order and skips unknown names. It then builds AppAd, throwing if a field was null or absent.
 * toJson writes all five fields in a fixed order. The string and boolean adapters are fetched once
 * from the Moshi instance at construction.
 */
package com.jaltevik.children_police.data.datasource.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppAdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAd>() {
    /**
     * Position in this list is the index selectName returns, so the when branches 0 to 4 in
     * fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "imageURL", "show",
            "url", "appID")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "show")

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("AppAd").append(')') }

    /**
     * Each local stays null until its name is seen; if a name repeats, the later value overwrites
     * the earlier one.
     */
    override fun fromJson(reader: JsonReader): AppAd {
        var title: String? = null
        var imageURL: String? = null
        var show: Boolean? = null
        var url: String? = null
        var appID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a field throws at once, naming that field.
                0 -> title = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("title", "title", reader)
                1 -> imageURL = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("imageURL", "imageURL", reader)
                2 -> show = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("show", "show", reader)
                3 -> url = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("url", "url", reader)
                4 -> appID = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("appID", "appID", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both name and value must be skipped, so a nested object or array under an
                    // unknown key is passed over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field missing from the object leaves its local null and throws here, so all five keys
        // are required.
        return AppAd(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            imageURL = imageURL ?: throw Util.missingProperty("imageURL", "imageURL",
                    reader),
            show = show ?: throw Util.missingProperty("show", "show", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            appID = appID ?: throw Util.missingProperty("appID", "appID", reader)
        )
    }

    /**
     * Only non-null values are accepted; wrapping this adapter with nullSafe makes it write JSON
     * null instead.
     */
    override fun toJson(writer: JsonWriter, value_: AppAd?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("imageURL")
        stringAdapter.toJson(writer, value_.imageURL)
        writer.name("show")
        booleanAdapter.toJson(writer, value_.show)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("appID")
        stringAdapter.toJson(writer, value_.appID)
        writer.endObject()
    }
}
