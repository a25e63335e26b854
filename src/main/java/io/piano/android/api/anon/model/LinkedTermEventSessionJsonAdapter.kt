/*
 * Converts LinkedTermEventSession to and from JSON objects with Moshi. Each field is handed to an
 * adapter for its type, fetched once from the Moshi instance when the adapter is built. Reading
 * matches names against a fixed options table and clears one mask bit for each field seen. It then
 * builds the object through the plain constructor when all ten keys appeared, or through a cached
 * synthetic defaults constructor given the mask otherwise. Writing emits the ten names in
 * declaration order.
 */
package io.piano.android.api.anon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Reads and writes [LinkedTermEventSession] as
 * JSON objects by name.
 */
public class LinkedTermEventSessionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LinkedTermEventSession>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson. Reordering
   * this list means reordering the when branches and their mask bits to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("trackingId", "tbc", "pcid",
      "offer", "pageViewId", "pageViewContent", "userAgent", "consents", "previousUserSegments",
      "userState")

  /**
   * This one adapter is shared by all seven String properties, and the final argument only names
   * the first of them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java,
      emptySet(), "trackingId")

  private val nullableLinkedTermEventSessionOfferAdapter: JsonAdapter<LinkedTermEventSessionOffer?>
      = moshi.adapter<LinkedTermEventSessionOffer>(LinkedTermEventSessionOffer::class.java,
      emptySet(), "offer")

  private val nullableLinkedTermEventPageViewContentAdapter:
      JsonAdapter<LinkedTermEventPageViewContent?> =
      moshi.adapter<LinkedTermEventPageViewContent>(LinkedTermEventPageViewContent::class.java,
      emptySet(), "pageViewContent")

  private val nullableUserStateAdapter: JsonAdapter<LinkedTermEventSession.UserState?> =
      moshi.adapter<LinkedTermEventSession.UserState>(LinkedTermEventSession.UserState::class.java,
      emptySet(), "userState")

  /**
   * Filled on the first read that lacks some key and reused afterwards. Volatile makes a
   * constructor stored by one thread visible to others, and a race between threads only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<LinkedTermEventSession>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("LinkedTermEventSession").append(')') }

  /**
   * Unset locals stay null, which is also every property's declared default. A key that appears
   * twice keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): LinkedTermEventSession {
    var trackingId: String? = null
    var tbc: String? = null
    var pcid: String? = null
    var offer: LinkedTermEventSessionOffer? = null
    var pageViewId: String? = null
    var pageViewContent: LinkedTermEventPageViewContent? = null
    var userAgent: String? = null
    var consents: String? = null
    var previousUserSegments: String? = null
    var userState: LinkedTermEventSession.UserState? = null
    // Starts with all 32 bits set, and each key read clears its own bit: bit 0 for trackingId
    // through bit 9 for userState. A bit is cleared even when the JSON value is null, because an
    // explicit null still counts as supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> {
          trackingId = nullableStringAdapter.fromJson(reader)
          // 0xfffffffe is -1 with only bit 0 cleared, so this marks trackingId as present. The
          // later branches clear bits 1 to 9 the same way.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      1 -> {
          tbc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      2 -> {
          pcid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      3 -> {
          offer = nullableLinkedTermEventSessionOfferAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      4 -> {
          pageViewId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      5 -> {
          pageViewContent = nullableLinkedTermEventPageViewContentAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      6 -> {
          userAgent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      7 -> {
          consents = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
      8 -> {
          previousUserSegments = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      9 -> {
          userState = nullableUserStateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is -1 with the low ten bits cleared, meaning all ten keys appeared. For example,
    // JSON lacking only pcid leaves bit 2 set, giving 0xfffffc04, and takes the reflective branch.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LinkedTermEventSession(
          trackingId = trackingId,
          tbc = tbc,
          pcid = pcid,
          offer = offer,
          pageViewId = pageViewId,
          pageViewContent = pageViewContent,
          userAgent = userAgent,
          consents = consents,
          previousUserSegments = previousUserSegments,
          userState = userState
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which applies defaults for any
      // absent parameters that are set to their defaults
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LinkedTermEventSession> =
          this.constructorRef ?:
          LinkedTermEventSession::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, LinkedTermEventSessionOffer::class.java,
          String::class.java, LinkedTermEventPageViewContent::class.java, String::class.java,
          String::class.java, String::class.java, LinkedTermEventSession.UserState::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Set bits in the mask mark absent arguments, which the synthetic constructor replaces with
      // their declared defaults. Since those defaults are all null, the result matches what the
      // passed nulls would give. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          trackingId,
          tbc,
          pcid,
          offer,
          pageViewId,
          pageViewContent,
          userAgent,
          consents,
          previousUserSegments,
          userState,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Only a null session is rejected here; null properties are passed to their adapters like any
   * other value.
   */
  public override fun toJson(writer: JsonWriter, value_: LinkedTermEventSession?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name is followed by its adapter's output. Whether null-valued keys actually appear
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("trackingId")
    nullableStringAdapter.toJson(writer, value_.trackingId)
    writer.name("tbc")
    nullableStringAdapter.toJson(writer, value_.tbc)
    writer.name("pcid")
    nullableStringAdapter.toJson(writer, value_.pcid)
    writer.name("offer")
    nullableLinkedTermEventSessionOfferAdapter.toJson(writer, value_.offer)
    writer.name("pageViewId")
    nullableStringAdapter.toJson(writer, value_.pageViewId)
    writer.name("pageViewContent")
    nullableLinkedTermEventPageViewContentAdapter.toJson(writer, value_.pageViewContent)
    writer.name("userAgent")
    nullableStringAdapter.toJson(writer, value_.userAgent)
    writer.name("consents")
    nullableStringAdapter.toJson(writer, value_.consents)
    writer.name("previousUserSegments")
    nullableStringAdapter.toJson(writer, value_.previousUserSegments)
    writer.name("userState")
    nullableUserStateAdapter.toJson(writer, value_.userState)
    writer.endObject()
  }
}
