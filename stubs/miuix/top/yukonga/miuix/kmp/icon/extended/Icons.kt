// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
// The icons hand on to Material's rounded icons.
package top.yukonga.miuix.kmp.icon.extended

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Share
import androidx.compose.ui.graphics.vector.ImageVector
import top.yukonga.miuix.kmp.icon.MiuixIcons

val MiuixIcons.Download: ImageVector get() = Icons.Rounded.Download

val MiuixIcons.Share: ImageVector get() = Icons.Rounded.Share
