/*
 * Declares a public interface with no members to implement.
 */
package ir.dorravo.internal.init

interface MetrixModuleComponent
