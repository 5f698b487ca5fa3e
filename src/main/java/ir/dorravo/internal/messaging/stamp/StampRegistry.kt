/*
 * Declares StampRegistry, visible only in its module, with no members.
 */
package ir.dorravo.internal.messaging.stamp

internal class StampRegistry
