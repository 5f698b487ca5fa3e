/*
 * Declares NetworkCourier as a public class with no members or state.
 */
package ir.dorravo.network

class NetworkCourier
