/*
 * Declares AppManifest as a public class with no members or state.
 */
package ir.dorravo

class AppManifest
