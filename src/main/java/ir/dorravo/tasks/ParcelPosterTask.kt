/*
 * Declares ParcelPosterTask as a public class with no members or state.
 */
package ir.dorravo.tasks

class ParcelPosterTask
