/*
 * Declares TaskScheduler, visible only in its module, with no members.
 */
package ir.dorravo.internal.task

internal class TaskScheduler
