/*
 * Declares StampRegistrar as a public class with no members or state.
 */
package ir.dorravo.messaging

class StampRegistrar
