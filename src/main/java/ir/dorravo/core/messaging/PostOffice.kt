package ir.dorravo.core.messaging

import com.jakewharton.rxrelay2.PublishRelay

import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.message.MessageStore

/**
 * Holds the message store and announces each stored message to whoever sends them.
 */
internal class PostOffice(val messageStore: MessageStore) {
    /**
     * A PublishRelay never completes or errors. Subscribers see only the events sent after they
     * subscribe.
     */
    val messageEvents: PublishRelay<MessageAdded> = PublishRelay.create()

    data class MessageAdded(val sendPriority: SendPriority)
}
