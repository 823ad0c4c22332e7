package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.SnackbarHostState

/** Process-wide state: the application context, the shown snackbar host and the connection's profile. */
object AppRuntime {
    lateinit var context: Context
        private set

    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The scrcpy profile that the connected device uses; "global" for the global options. */
    val currentConnectionProfileId = MutableStateFlow("global")

    /** The snackbar host of the screen in front, if it registered one. */
    var snackbarHostState: SnackbarHostState? by mutableStateOf(null)
        private set

    /** Keeps the application context. */
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** Makes [state] the snackbar host; the returned call unregisters it again. */
    fun registerSnackbarHostState(state: SnackbarHostState): () -> Unit {
        snackbarHostState = state
        return { if (snackbarHostState === state) snackbarHostState = null }
    }

    fun stringResource(@StringRes resId: Int, vararg args: Any?): String = context.getString(resId, *args)

    /** Shows the formatted string on the registered host; without one it is dropped. */
    fun snackbar(@StringRes resId: Int, vararg args: Any?) {
        val message = stringResource(resId, *args)
        mainScope.launch { snackbarHostState?.showSnackbar(message) }
    }
}
