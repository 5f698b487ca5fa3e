/*
 * Turns a batch of messages plus sender and user identifiers into one JSON object through Moshi.
 * Adapter writes the surrounding braces and delegates the fields to writeJsonFields, which
 * subclasses may override to add their own fields. Reading a Parcel back from JSON throws.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.internal.messaging.message.Message

open class Parcel(
        val parcelId: String,
        val source: String,
        val platform: String,
        val customUserId: String?,
        val automationUserId: String?,
        val metrixUserId: String?,
        val messages: List<Message>
) {
    protected open fun writeJsonFields(moshi: Moshi, writer: JsonWriter) {
        val msgAdapter = moshi.adapter(Message::class.java)
        writer.apply {
            name("source")
            value(source)
            name("platform")
            value(platform)
            name("customUserId")
            // customUserId is always written, as null if absent, by forcing serializeNulls on, and
            // the writer's previous setting is restored so later fields keep it.
            val nulls = serializeNulls
            serializeNulls = true
            value(customUserId)
            serializeNulls = nulls
            // Unlike customUserId, these two ids are left out entirely when null or when
            // emptyToNull turns them into null.
            automationUserId?.emptyToNull()?.let {
                name("automationUserId")
                value(it)
            }
            metrixUserId?.emptyToNull()?.let {
                name("metrixUserId")
                value(it)
            }
            name("messages")
            beginArray()
            // Each message goes through the Message adapter from the same Moshi, written straight
            // into the open array.
            messages.forEach { msgAdapter.toJson(writer, it) }
            endArray()
        }
    }

    internal open class Adapter(private val moshi: Moshi) : JsonAdapter<Parcel>() {
        override fun fromJson(reader: JsonReader): Parcel? {
            // Reading is not supported
            throw NotImplementedError("Parcel Json parsing is not supported")
        }

        override fun toJson(writer: JsonWriter, value: Parcel?) {
            writer.beginObject()
            // A null parcel still produces an empty object, "{}".
            value?.writeJsonFields(moshi, writer)
            writer.endObject()
        }
    }

    companion object
}
