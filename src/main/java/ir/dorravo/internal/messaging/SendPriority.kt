/*
 * Send priorities for messages; IMMEDIATE is the only value.
 */
package ir.dorravo.internal.messaging

enum class SendPriority {
    IMMEDIATE
}
