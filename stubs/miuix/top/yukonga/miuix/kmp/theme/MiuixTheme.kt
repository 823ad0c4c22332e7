// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** The theme's colours; the light set is the default. */
data class Colors(
    val primary: Color = Color(0xFF3482FF),
    val onPrimary: Color = Color.White,
    val background: Color = Color(0xFFF7F7F7),
    val surface: Color = Color.White,
    val onSurface: Color = Color.Black,
    val onSurfaceVariantSummary: Color = Color(0xFF8C8C8C),
    val onSurfaceVariantActions: Color = Color(0xFF5D5D5D),
    val disabledOnSecondaryVariant: Color = Color(0xFFB2B2B2),
)

private val darkColors = Colors(
    primary = Color(0xFF277AF7),
    background = Color.Black,
    surface = Color(0xFF242424),
    onSurface = Color(0xFFF2F2F2),
    onSurfaceVariantSummary = Color(0xFF999999),
    onSurfaceVariantActions = Color(0xFFB0B0B0),
    disabledOnSecondaryVariant = Color(0xFF5C5C5C),
)

data class TextStyles(
    val title2: TextStyle = TextStyle(fontSize = 24.sp),
    val body1: TextStyle = TextStyle(fontSize = 16.sp),
    val body2: TextStyle = TextStyle(fontSize = 14.sp),
    val footnote1: TextStyle = TextStyle(fontSize = 13.sp),
)

enum class ColorSchemeMode { System, Light, Dark }

/** What the theme is built from. */
class ThemeController(val colorSchemeMode: ColorSchemeMode)

val LocalColors = staticCompositionLocalOf { Colors() }
val LocalTextStyles = staticCompositionLocalOf { TextStyles() }

object MiuixTheme {
    val colorScheme: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current
    val textStyles: TextStyles
        @Composable @ReadOnlyComposable get() = LocalTextStyles.current
}

@Composable
fun MiuixTheme(controller: ThemeController, content: @Composable () -> Unit) {
    val dark = when (controller.colorSchemeMode) {
        ColorSchemeMode.System -> isSystemInDarkTheme()
        ColorSchemeMode.Light -> false
        ColorSchemeMode.Dark -> true
    }
    CompositionLocalProvider(LocalColors provides if (dark) darkColors else Colors(), content = content)
}
