/*
 * Declares MetrixStorage, visible only in its module, with no members.
 */
package ir.dorravo.internal

internal class MetrixStorage
