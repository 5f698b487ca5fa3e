/*
 * Wraps a duration in milliseconds; millis builds one from a count.
 */
package ir.dorravo.utils.common

class Time(private val millis: Long) {
    fun toMillis() = millis
}

fun millis(value: Long) = Time(value)
