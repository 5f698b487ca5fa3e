package ir.dorravo.internal

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorravo.internal.messaging.FCMToken
import ir.dorravo.internal.messaging.message.Message

/**
 * The core's shared Moshi: each Message subclass is written through a polymorphic adapter that
 * labels it with its type.
 */
internal class MetrixMoshi {
    val moshi: Moshi = Moshi.Builder()
            .add(PolymorphicJsonAdapterFactory.of(Message::class.java, "type").withSubtype(FCMToken::class.java, "fcm_token"))
            .add(KotlinJsonAdapterFactory())
            .build()
}
