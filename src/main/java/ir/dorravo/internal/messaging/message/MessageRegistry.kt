/*
 * Declares MessageRegistry, visible only in its module, with no members.
 */
package ir.dorravo.internal.messaging.message

internal class MessageRegistry
