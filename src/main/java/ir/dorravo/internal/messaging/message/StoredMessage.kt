/*
 * Pairs a message with its send priority and whether it is signed.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.messaging.SendPriority

data class StoredMessage(val message: Message, val sendPriority: SendPriority, val signed: Boolean)
