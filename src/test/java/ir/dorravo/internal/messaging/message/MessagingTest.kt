/*
 * Runs the message pipeline under Robolectric. MessageCourier hands messages to PostOffice, which
 * keeps them through MessageStore in a real SharedPreferences file and emits a MessageAdded event
 * for each one accepted. setUp builds the store, post office and courier anew before each test and
 * collects the events. The tests then check the pending list, the per-type counts, the persisted
 * JSON, the logs under the EventStore tag, and how PersistChangesAction applies queued changes.
 */
package ir.dorravo.internal.messaging.message

import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import ir.dorravo.core.messaging.PostOffice
import ir.dorravo.core.messaging.store.MessageStoreChange
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.messaging.FCMToken
import ir.dorravo.internal.messaging.SendPriority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private lateinit var prefs: SharedPreferences
    private lateinit var store: MessageStore
    private lateinit var courier: MessageCourier
    /**
     * Collects every emitted event, so tests can assert both how many were announced and at which
     * priority.
     */
    private val events = mutableListOf<PostOffice.MessageAdded>()

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        prefs = context.getSharedPreferences("messages", 0)
        // Messages and config use separate preference files. Stored messages are keyed by message
        // id in the messages file.
        store = MessageStore(MetrixMoshi().moshi, prefs, MetrixConfig(context.getSharedPreferences("config", 0)))
        val postOffice = PostOffice(store)
        postOffice.messageEvents.subscribe { events += it }
        courier = MessageCourier(postOffice)
    }

    /**
     * Log records under the EventStore tag at one priority, such as Log.ERROR or Log.WARN.
     */
    private fun logs(level: Int) = ShadowLog.getLogsForTag("EventStore").filter { it.type == level }

    @Test
    fun newMessageIsStoredCountedPersistedAndAnnounced() {
        val token = FCMToken("tok")
        courier.newMessage(token, SendPriority.IMMEDIATE)

        assertEquals(listOf(StoredMessage(token, SendPriority.IMMEDIATE, false)), store.pendingMessages)
        assertEquals(1, store.pendingCountByType["fcm_token"])
        // Each message is stored as StoredMessage JSON under its own id, with the message nested,
        // the priority written as its enum name, and the signed flag.
        assertEquals("""{"message":{"type":"fcm_token","token":"tok","id":"${token.id}"},"sendPriority":"IMMEDIATE","signed":false}""",
                prefs.getString(token.id, null))
        assertEquals(listOf(PostOffice.MessageAdded(SendPriority.IMMEDIATE)), events)

        // A second message that reuses an id is rejected. It is not stored, no event is sent, and
        // exactly one error is logged.
        courier.newMessage(FCMToken("other").also { it.id = token.id }, SendPriority.IMMEDIATE)
        assertEquals(1, store.pendingMessages.size)
        assertEquals(1, events.size)
        assertTrue(logs(Log.ERROR).single().msg.startsWith("Attempted to store message with duplicate id"))
    }

    @Test
    fun messagesOverTheTypeLimitAreDroppedWithOneAggregatedWarning() {
        // A count of 1000 puts fcm_token at its limit, so both messages are dropped without
        // events. The warning is held back instead of being logged at once.
        store.pendingCountByType["fcm_token"] = 1000
        courier.newMessage(FCMToken("a"), SendPriority.IMMEDIATE)
        courier.newMessage(FCMToken("b"), SendPriority.IMMEDIATE)
        assertTrue(store.pendingMessages.isEmpty())
        assertTrue(events.isEmpty())
        assertTrue(logs(Log.WARN).isEmpty())

        // After the main looper runs for 500 ms, one warning reports both drops together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(logs(Log.WARN).single().msg.startsWith("Ignored 2 messages of type fcm_token"))

        // At 999 the next message is accepted, so only counts below 1000 admit new messages.
        store.pendingCountByType["fcm_token"] = 999
        courier.newMessage(FCMToken("c"), SendPriority.IMMEDIATE)
        assertEquals(1, store.pendingMessages.size)
    }

    @Test
    fun pushTokenBecomesAnImmediateTokenMessage() {
        // Null and empty tokens are ignored.
        courier.pushTokenReceived(null)
        courier.pushTokenReceived("")
        assertTrue(store.pendingMessages.isEmpty())

        courier.pushTokenReceived("push-token")
        val stored = store.pendingMessages.single()
        assertEquals("push-token", (stored.message as FCMToken).token)
        assertEquals(SendPriority.IMMEDIATE, stored.sendPriority)
    }

    @Test
    fun persistChangesWritesRemovesAndEmptiesTheList() {
        val kept = StoredMessage(FCMToken("kept"), SendPriority.IMMEDIATE, true)
        // Seeds an entry so the Remove change can be seen deleting it.
        prefs.edit().putString("gone", "{}").commit()
        val changes = mutableListOf(MessageStoreChange.Persist(kept), MessageStoreChange.Remove("gone"))

        // Invoking the action with one change applies the whole list, both the Persist and the
        // Remove, and then empties that list.
        PersistChangesAction(changes, store)(changes[0])

        assertTrue(changes.isEmpty())
        assertEquals(store.storedMessageAdapter.toJson(kept), prefs.getString(kept.message.id, null))
        assertFalse(prefs.contains("gone"))

        // Every call on this proxy throws. The next step therefore proves that an action with an
        // empty list never touches preferences, even when it is passed a change.
        val noEditor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SharedPreferences::class.java)) { _, method, _ ->
            throw AssertionError("opened ${method.name}")
        } as SharedPreferences
        val untouched = MessageStore(MetrixMoshi().moshi, noEditor, store.metrixConfig)
        PersistChangesAction(mutableListOf(), untouched)(MessageStoreChange.Remove("x"))
        assertNull(prefs.getString("x", null))
    }
}
