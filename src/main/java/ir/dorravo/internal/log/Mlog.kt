/*
 * Builds log entries fluently and either prints them at once or batches them by key. The first
 * entry for a key creates its list and posts one delayed main-looper callback. That callback
 * removes the list and passes every entry gathered to the action; entries arriving after that
 * start a new batch and timer.
 */
package ir.dorravo.internal.log

import android.os.Handler
import android.os.Looper
import android.util.Log

import ir.dorravo.utils.common.Time

/**
 * The core's logger; it writes through android.util.Log. A warning built with aggregate is held
 * with the others of its key, and the key's action gets them all once its window closes.
 */
internal object Mlog {
    private val aggregates = mutableMapOf<String, MutableList<LogItem>>()
    private val handler = Handler(Looper.getMainLooper())

    val warn: LogItem get() = LogItem(Log.WARN)

    fun error(tag: String, message: String, vararg data: Pair<String, Any?>) {
        LogItem(Log.ERROR).message(message).withTag(tag).apply { data.forEach { withData(it.first, it.second) } }.log()
    }

    fun trace(tag: String, message: String) {
        LogItem(Log.VERBOSE).message(message).withTag(tag).log()
    }

    class LogItem(private val level: Int) {
        var tag = "Metrix"
        var message = ""
        val data = linkedMapOf<String, Any?>()
        private var aggregation: Triple<String, Time, (List<LogItem>) -> Unit>? = null

        fun message(message: String) = apply { this.message = message }
        fun withTag(tag: String) = apply { this.tag = tag }
        fun withData(key: String, value: Any?) = apply { data[key] = value }
        fun aggregate(key: String, time: Time, action: (List<LogItem>) -> Unit) =
                apply { aggregation = Triple(key, time, action) }

        fun log() {
            // With no aggregation set, the entry is printed at once and nothing is batched.
            val (key, time, action) = aggregation ?: return write()
            synchronized(aggregates) {
                aggregates.getOrPut(key) {
                    // Only the entry that creates the list sets the delay and action; later
                    // entries with that key just join it and their own time and action go unused.
                    // Removing under the same lock as adding means each entry reaches exactly one
                    // batch.
                    handler.postDelayed({ synchronized(aggregates) { aggregates.remove(key) }?.let(action) }, time.toMillis())
                    mutableListOf()
                }.add(this)
            }
        }

        private fun write() {
            // Data, when present, is appended after the message in the order it was added.
            Log.println(level, tag, if (data.isEmpty()) message else "$message $data")
        }
    }
}
