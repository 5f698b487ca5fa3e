/*
 * Admits new messages into the post office's store. A message is rejected if its id is already
 * stored, or if its type already has as many pending messages as the configured cap. An accepted
 * message is added to the pending list and the id set, persisted, and counted. Only then is a
 * MessageAdded event with its priority emitted. A push token is wrapped as an FCMToken and sent
 * with IMMEDIATE priority.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.FCMToken
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.core.messaging.PostOffice
import ir.dorravo.core.messaging.store.MessageTypeLimitAction
import ir.dorravo.utils.common.millis

internal class MessageCourier(private val postOffice: PostOffice) {

    fun newMessage(message: Message, sendPriority: SendPriority, signed: Boolean = false) {
        val store = postOffice.messageStore

        val newMessage = when {
            message.id in store.messageIds -> {
                Mlog.error("EventStore", "Attempted to store message with duplicate id", "Message" to store.messageAdapter.toJson(message))
                false
            }
            // A missing count counts as 0; with the default cap of 1000, the 1001st pending
            // message of one type is dropped.
            store.pendingCountByType[message.type] ?: 0 >= store.metrixConfig.getInteger("maxPendingMessagesPerType", 1000) -> {
                // Logged through aggregate with key "message_type_limit", millis(500L) and a
                // MessageTypeLimitAction, rather than as a single direct warning.
                Mlog.warn
                        .message("Ignoring message with type ${message.type}, too many messages of this type are already pending")
                        .withTag("EventStore")
                        .withData("Pending Count", store.pendingCountByType[message.type])
                        .aggregate("message_type_limit", millis(500L), MessageTypeLimitAction(message, store))
                        .log()
                false
            }
            else -> {
                val msg = StoredMessage(message, sendPriority, signed)
                store.pendingMessages += msg
                // Recording the id here makes a later message with the same id fall into the
                // duplicate branch.
                store.messageIds += message.id
                store.persistMessage(msg)
                // Keeps pendingCountByType current for the cap check on the next call.
                store.updatePendingCount(message.type)
                true
            }
        }
        // Rejected messages emit no event, so they never cause a send.
        if (newMessage) {
            postOffice.messageEvents.accept(PostOffice.MessageAdded(sendPriority))
        }
    }

    fun pushTokenReceived(token: String?) {
        // A null or empty token is ignored.
        token?.takeIf { it.isNotEmpty() }?.let {
            newMessage(FCMToken(it), SendPriority.IMMEDIATE)
        }
    }
}
