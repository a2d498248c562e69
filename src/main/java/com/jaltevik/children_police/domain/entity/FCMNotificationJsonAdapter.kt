/*
 * Converts FCMNotification to and from JSON objects with Moshi. Reading matches each key against a
 * fixed name table, keeps values in locals and clears one bit of a mask for each key seen. The
 * mask then decides between calling the constructor directly and calling a reflectively found
 * constructor that fills in defaults for absent keys. Writing always emits all thirteen keys in
 * table order. The only shared state is the cached constructor, stored on the first partial
 * object.
 */
package com.jaltevik.children_police.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FCMNotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FCMNotification>() {
  /**
   * Positions here are the indexes selectName returns, and they must match the when branches and
   * mask bits in fromJson: key i owns bit i, so reordering this list means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "body", "link",
      "linkInApp", "pushToApp", "pushToImage", "pushToVideo", "appID", "pushToRate", "RateInApp",
      "pushToPurchase", "pushToFeedback", "pushToShare")

  /**
   * Shared by the eleven non-null fields, so a JSON null for any of them is turned into an error
   * in fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Used only for pushToFeedback and pushToShare, which accept a JSON null and keep it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pushToFeedback")

  // Cached constructor taking the default-value mask, looked up on first use.
  @Volatile
  private var constructorRef: Constructor<FCMNotification>? = null

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FCMNotification").append(')')
  }

  /**
   * Expects a JSON object at the reader's position; any other token makes beginObject throw.
   */
  public override fun fromJson(reader: JsonReader): FCMNotification {
    var title: String? = null
    var body: String? = null
    var link: String? = null
    var linkInApp: String? = null
    var pushToApp: String? = null
    var pushToImage: String? = null
    var pushToVideo: String? = null
    var appID: String? = null
    var pushToRate: String? = null
    var rateInApp: String? = null
    var pushToPurchase: String? = null
    var pushToFeedback: String? = null
    var pushToShare: String? = null

    // All bits start set, and each field read clears its own bit, so a bit still set means the key
    // was absent and its default is wanted. Example: a payload with only title and body gives -1
    // and ~1 and ~2, which is 0xfffffffc.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null throws here instead of falling back to the empty default.
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          // A repeated key overwrites the earlier value, and clearing the bit again changes
          // nothing.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link", "link", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          linkInApp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linkInApp",
              "linkInApp", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pushToApp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushToApp",
              "pushToApp", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          pushToImage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushToImage",
              "pushToImage", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          pushToVideo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushToVideo",
              "pushToVideo", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          appID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appID", "appID",
              reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          pushToRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushToRate",
              "pushToRate", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          rateInApp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("RateInApp",
              "RateInApp", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          pushToPurchase = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushToPurchase",
              "pushToPurchase", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // A JSON null is stored as null and the bit is still cleared, so the result holds null,
          // not the empty default.
          pushToFeedback = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          pushToShare = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffe000 has bits 0 to 12 all cleared, meaning all thirteen keys appeared, so every
    // non-null local was assigned and the !! checks cannot fail.
    return if (mask0 == 0xffffe000.toInt()) {
      // All parameters are present
      FCMNotification(
        title = title!!,
        body = body!!,
        link = link!!,
        linkInApp = linkInApp!!,
        pushToApp = pushToApp!!,
        pushToImage = pushToImage!!,
        pushToVideo = pushToVideo!!,
        appID = appID!!,
        pushToRate = pushToRate!!,
        RateInApp = rateInApp!!,
        pushToPurchase = pushToPurchase!!,
        pushToFeedback = pushToFeedback,
        pushToShare = pushToShare
      )
    } else {
      // The lookup takes no lock, so concurrent first calls may each find the constructor and
      // store an equivalent one.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FCMNotification> = this.constructorRef ?:
          FCMNotification::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Absent keys pass null in their slot; the mask tells the constructor which slots to replace
      // with their declared defaults, and the final null fills the marker parameter.
      localConstructor.newInstance(
          title,
          body,
          link,
          linkInApp,
          pushToApp,
          pushToImage,
          pushToVideo,
          appID,
          pushToRate,
          rateInApp,
          pushToPurchase,
          pushToFeedback,
          pushToShare,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FCMNotification?) {
    // Only non-null values are accepted; the nullSafe wrapper handles writing a null notification.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written even when it equals its default, so output keys always match the read
    // table, including the capitalised RateInApp.
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("link")
    stringAdapter.toJson(writer, value_.link)
    writer.name("linkInApp")
    stringAdapter.toJson(writer, value_.linkInApp)
    writer.name("pushToApp")
    stringAdapter.toJson(writer, value_.pushToApp)
    writer.name("pushToImage")
    stringAdapter.toJson(writer, value_.pushToImage)
    writer.name("pushToVideo")
    stringAdapter.toJson(writer, value_.pushToVideo)
    writer.name("appID")
    stringAdapter.toJson(writer, value_.appID)
    writer.name("pushToRate")
    stringAdapter.toJson(writer, value_.pushToRate)
    writer.name("RateInApp")
    stringAdapter.toJson(writer, value_.RateInApp)
    writer.name("pushToPurchase")
    stringAdapter.toJson(writer, value_.pushToPurchase)
    writer.name("pushToFeedback")
    // A null here goes through the nullable adapter; whether the key then appears depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.pushToFeedback)
    writer.name("pushToShare")
    nullableStringAdapter.toJson(writer, value_.pushToShare)
    writer.endObject()
  }
}
