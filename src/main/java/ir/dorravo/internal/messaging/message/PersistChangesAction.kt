/*
 * A callback that flushes a shared buffer of store changes into the store's SharedPreferences. A
 * Persist change writes the stored message's JSON under its message id, and a Remove change
 * deletes that key. The argument passed to invoke is not used: the whole list is written, then
 * cleared.
 */
package ir.dorravo.internal.messaging.message

import android.content.SharedPreferences

import ir.dorravo.internal.log.Mlog
import ir.dorravo.core.messaging.store.MessageStoreChange

internal class PersistChangesAction(
        private val changes: MutableList<MessageStoreChange>,
        private val store: MessageStore
) : (MessageStoreChange) -> Unit {
    override operator fun invoke(it: MessageStoreChange) {
        // An empty buffer returns before logging or opening an editor.
        if (changes.isEmpty()) return
        Mlog.trace("EventStore", "Persisting ${changes.size} changes in message store")
        store.preferences.edit().let { editor ->
            changes.forEach {
                when (it) {
                    is MessageStoreChange.Persist -> it.storedMessage.run {
                        editor.putString(message.id, store.storedMessageAdapter.toJson(this)).apply()
                    }
                    is MessageStoreChange.Remove -> editor.remove(it.messageId)
                }
            }
            editor.apply()
            // Clearing the list the caller shares stops the same changes from being written again
            // on the next call.
            changes.clear()
        }
    }
}
