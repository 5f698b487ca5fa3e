/*
 * Declares MessageRegistrar as a public class with no members or state.
 */
package ir.dorravo.messaging

class MessageRegistrar
