/*
 * Keeps pending messages in memory with per-type counts. Each persisted message is first recorded
 * as a change, then handed to PersistChangesAction, which shares that same change list.
 */
package ir.dorravo.internal.messaging.message

import android.content.SharedPreferences

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import ir.dorravo.core.messaging.store.MessageStoreChange
import ir.dorravo.internal.MetrixConfig

/**
 * The pending messages, counted by type; each one persisted lands in [preferences] as JSON under
 * its id.
 */
internal class MessageStore(
        moshi: Moshi,
        val preferences: SharedPreferences,
        val metrixConfig: MetrixConfig
) {
    val messageIds = mutableSetOf<String>()
    val pendingMessages = mutableListOf<StoredMessage>()
    val pendingCountByType = mutableMapOf<String, Int>()
    val messageAdapter: JsonAdapter<Message> = moshi.adapter(Message::class.java)
    val storedMessageAdapter: JsonAdapter<StoredMessage> = moshi.adapter(StoredMessage::class.java)

    private val changes = mutableListOf<MessageStoreChange>()
    private val persistChanges = PersistChangesAction(changes, this)

    fun persistMessage(message: StoredMessage) {
        val change = MessageStoreChange.Persist(message)
        changes += change
        persistChanges(change)
    }

    fun updatePendingCount(type: String) {
        // Recounts from pendingMessages instead of adjusting, so the count is right after any add
        // or removal: two pending of a type give 2, none gives 0.
        pendingCountByType[type] = pendingMessages.count { it.message.type == type }
    }
}
