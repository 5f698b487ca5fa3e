/*
 * Declares CommonDeviceInfoHelper as a public class with no members or state.
 */
package ir.dorravo.utils.common

class CommonDeviceInfoHelper
