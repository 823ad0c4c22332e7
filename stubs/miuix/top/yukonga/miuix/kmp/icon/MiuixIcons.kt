// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.icon

/** Holder of the library's icons; each icon is an extension property in icon.extended. */
object MiuixIcons
