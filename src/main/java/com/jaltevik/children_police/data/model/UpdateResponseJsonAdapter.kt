/*
 * Converts UpdateResponse to and from a JSON object with four named fields. fromJson matches each
 * key against options by index and reads its value into a local with the shared string or boolean
 * adapter. It builds the object only after the closing brace, so every field must be present and
 * non-null. toJson writes the same four names in a fixed order and rejects a null value.
 */
package com.jaltevik.children_police.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateResponse>() {
  /**
   * The index order here sets the when branches in fromJson: 0 is versionCode, 1 is versionName, 2
   * is dismissable and 3 is minSdkVersion.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionCode", "versionName",
      "dismissable", "minSdkVersion")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "versionCode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "dismissable")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("UpdateResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): UpdateResponse {
    var versionCode: String? = null
    var versionName: String? = null
    var dismissable: Boolean? = null
    var minSdkVersion: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not listed in options, so an extra key such as "extra": 5
      // is skipped without error.
      when (reader.selectName(options)) {
        // A JSON null throws at once, while a duplicate key simply overwrites the earlier value.
        0 -> versionCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode",
            "versionCode", reader)
        1 -> versionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionName",
            "versionName", reader)
        2 -> dismissable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dismissable",
            "dismissable", reader)
        3 -> minSdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minSdkVersion",
            "minSdkVersion", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object leaves its local null. For example, JSON without dismissable
    // throws missingProperty here instead of defaulting to false.
    return UpdateResponse(
        versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
        versionName = versionName ?: throw Util.missingProperty("versionName", "versionName", reader),
        dismissable = dismissable ?: throw Util.missingProperty("dismissable", "dismissable", reader),
        minSdkVersion = minSdkVersion ?: throw Util.missingProperty("minSdkVersion", "minSdkVersion",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("versionCode")
    stringAdapter.toJson(writer, value_.versionCode)
    writer.name("versionName")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("dismissable")
    booleanAdapter.toJson(writer, value_.dismissable)
    writer.name("minSdkVersion")
    stringAdapter.toJson(writer, value_.minSdkVersion)
    writer.endObject()
  }
}
