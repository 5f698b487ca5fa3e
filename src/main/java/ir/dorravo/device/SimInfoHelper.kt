/*
 * Declares SimInfoHelper as a public class with no members or state.
 */
package ir.dorravo.device

class SimInfoHelper
