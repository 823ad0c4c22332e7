// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.utils

import androidx.compose.ui.Modifier

/** The library's elastic overscroll; the stand-in keeps the platform's. */
fun Modifier.overScrollVertical(): Modifier = this
