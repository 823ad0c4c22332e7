// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Shows one message at a time, each for four seconds; later ones wait their turn. */
class SnackbarHostState {
    var currentMessage: String? by mutableStateOf(null)
        private set
    private val queue = Mutex()

    suspend fun showSnackbar(message: String) = queue.withLock {
        currentMessage = message
        try {
            delay(4000)
        } finally {
            currentMessage = null
        }
    }
}

@Composable
fun SnackbarHost(state: SnackbarHostState, modifier: Modifier = Modifier) {
    val message = state.currentMessage ?: return
    Box(
        modifier.fillMaxWidth().padding(16.dp)
            .background(Color(0xE6323232), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text = message, color = Color.White)
    }
}
