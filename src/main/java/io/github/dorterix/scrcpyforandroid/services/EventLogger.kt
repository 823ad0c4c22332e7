package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** A log line kept as a string resource and its arguments, rendered in the reader's language. */
class EventLogMessage(
    @StringRes val resId: Int,
    vararg val args: Any?,
)

/** Nested messages among the arguments are rendered first. */
fun EventLogMessage.render(context: Context): String =
    context.getString(resId, *args.map { if (it is EventLogMessage) it.render(context) else it }.toTypedArray())

/** The app's event log; [severity] takes android.util.Log's priorities. */
object EventLogger {
    private const val TAG = "ScrcpyEvents"

    private val _entries = MutableStateFlow<List<String>>(emptyList())

    /** The logged lines, oldest first, as the Devices tab's event log shows them. */
    val entries: StateFlow<List<String>> get() = _entries

    fun clear() {
        _entries.value = emptyList()
    }

    fun logEvent(
        @StringRes resId: Int,
        vararg args: Any?,
        severity: Int = Log.INFO,
        throwable: Throwable? = null,
    ) = logEvent(EventLogMessage(resId, *args).render(AppRuntime.context), severity, throwable)

    fun logEvent(message: String, severity: Int = Log.INFO, throwable: Throwable? = null) {
        Log.println(severity, TAG, if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
        _entries.update { it + message }
    }
}
