/*
 * Converts Dialect to and from JSON for Moshi. fromJson collects fields into locals, skips unknown
 * keys, then builds the Dialect directly or, when zipURL was absent, through the cached
 * default-argument constructor; toJson writes all five fields in a fixed order.
 */
package com.jaltevik.children_police.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DialectJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Dialect>() {
  /**
   * Filled by the first fromJson call that lacks zipURL and reused afterwards; Volatile so a
   * reference stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<Dialect>? = null

  /**
   * Positions here match the cases in fromJson's when, from 0 for id to 4 for previewURL; an
   * unlisted key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName",
      "isBundled", "zipURL", "previewURL")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isBundled")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "zipURL")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Dialect").append(')') }

  /**
   * A repeated key overwrites the earlier value, so the last one wins. An explicit null for id,
   * displayName, isBundled or previewURL throws at once; a missing one throws after the object
   * ends.
   */
  override fun fromJson(reader: JsonReader): Dialect {
    var id: String? = null
    var displayName: String? = null
    var isBundled: Boolean? = null
    var zipURL: String? = null
    var previewURL: String? = null
    // All bits set means every defaultable parameter still needs its default; bit 3 (value 8)
    // belongs to zipURL, the fourth constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> displayName = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("displayName", "displayName", reader)
        2 -> isBundled = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isBundled", "isBundled", reader)
        3 -> {
          zipURL = nullableStringAdapter.fromJson(reader)
          // Cleared even when the value is JSON null, since an explicit null still counts as
          // supplied: -1 becomes 0xfffffff7.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> previewURL = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("previewURL", "previewURL", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when zipURL appeared, so no default is needed and the ordinary constructor is
    // enough.
    if (mask0 == 0xfffffff7.toInt()) {
      return Dialect(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        displayName = displayName ?: throw Util.missingProperty("displayName", "displayName",
            reader),
        isBundled = isBundled ?: throw Util.missingProperty("isBundled", "isBundled", reader),
        zipURL = zipURL,
        previewURL = previewURL ?: throw Util.missingProperty("previewURL", "previewURL", reader)
      ) as Dialect
    } else {
      // zipURL was absent and mask0 is still -1, so the synthetic constructor taking the mask and
      // marker applies the declared default null.
      @Suppress("UNCHECKED_CAST") 
      val localConstructor: Constructor<Dialect> = this.constructorRef ?:
          Dialect::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          displayName ?: throw Util.missingProperty("displayName", "displayName", reader),
          isBundled ?: throw Util.missingProperty("isBundled", "isBundled", reader),
          zipURL,
          previewURL ?: throw Util.missingProperty("previewURL", "previewURL", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Null values must be handled by wrapping with nullSafe; every field, including a null zipURL,
   * goes to its adapter.
   */
  override fun toJson(writer: JsonWriter, value_: Dialect?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("isBundled")
    booleanAdapter.toJson(writer, value_.isBundled)
    writer.name("zipURL")
    nullableStringAdapter.toJson(writer, value_.zipURL)
    writer.name("previewURL")
    stringAdapter.toJson(writer, value_.previewURL)
    writer.endObject()
  }
}
