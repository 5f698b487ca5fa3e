package ir.dorravo.internal.messaging

import ir.dorravo.internal.messaging.message.Message

/**
 * The push token the device received, sent to the server as a message of its own.
 */
class FCMToken(val token: String) : Message("fcm_token")
