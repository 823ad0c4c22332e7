// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

class TextButtonColors(val color: Color, val textColor: Color)

object ButtonDefaults {
    @Composable
    fun textButtonColors() = TextButtonColors(MiuixTheme.colorScheme.background, MiuixTheme.colorScheme.onSurface)

    @Composable
    fun buttonColors(
        color: Color = MiuixTheme.colorScheme.background,
        disabledColor: Color = color.copy(alpha = 0.5f),
    ) = ButtonColors(color, disabledColor)

    @Composable
    fun textButtonColorsPrimary() = TextButtonColors(MiuixTheme.colorScheme.primary, MiuixTheme.colorScheme.onPrimary)
}

@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: TextButtonColors = ButtonDefaults.textButtonColors(),
) {
    // A disabled TextButton here looks the same as an enabled one, since this stub's
    // TextButtonColors has no disabled colours; only clicks stop. Miuix's TextButtonColors also
    // carries disabled container and text colours.
    Box(
        modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(colors.color)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = colors.textColor)
    }
}
