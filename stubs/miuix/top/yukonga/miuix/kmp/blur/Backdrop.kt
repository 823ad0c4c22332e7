// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
// The stand-in draws no blur: a backdrop only marks that the bars above the layer are see-through.
package top.yukonga.miuix.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The layer that blurred bars would sample. */
class LayerBackdrop

@Composable
fun rememberLayerBackdrop(): LayerBackdrop = remember { LayerBackdrop() }

/** Marks this content as the backdrop's layer. */
fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = this

/** Runtime shaders (AGSL) arrived with API 33. */
fun isRuntimeShaderSupported(): Boolean = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
