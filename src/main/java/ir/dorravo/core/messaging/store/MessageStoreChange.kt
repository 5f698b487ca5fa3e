package ir.dorravo.core.messaging.store

import ir.dorravo.internal.messaging.message.StoredMessage

/**
 * A change to the stored messages that PersistChangesAction writes to the store's preferences.
 */
internal sealed class MessageStoreChange {
    /**
     * Persist carries the whole message, while Remove needs only its id.
     */
    class Persist(val storedMessage: StoredMessage) : MessageStoreChange()
    class Remove(val messageId: String) : MessageStoreChange()
}
