package ir.dorravo.core.messaging.store

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.message.Message
import ir.dorravo.internal.messaging.message.MessageStore

/**
 * Runs once when the aggregation window of dropped messages closes and logs them as one warning.
 */
internal class MessageTypeLimitAction(
        private val message: Message,
        private val store: MessageStore
) : (List<Mlog.LogItem>) -> Unit {
    /**
     * logs holds every item gathered under one key, so its size is the number of messages dropped
     * in the window.
     */
    override fun invoke(logs: List<Mlog.LogItem>) {
        Mlog.warn
                .message("Ignored ${logs.size} messages of type ${message.type}, too many messages of this type are already pending")
                .withTag("EventStore")
                .withData("Pending Count", store.pendingCountByType[message.type])
                .log()
    }
}
