package ir.dorravo.internal.messaging.message

import java.util.UUID

/**
 * A message for the server. The Moshi instance registers each subclass under its [type] with a
 * polymorphic adapter, which writes the type as the label, so the field itself is not written.
 */
abstract class Message(@Transient val type: String) {
    /**
     * A new random UUID for each instance unless it is reassigned.
     */
    var id: String = UUID.randomUUID().toString()
}
