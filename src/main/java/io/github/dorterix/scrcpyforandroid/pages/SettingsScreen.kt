package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.dorterix.scrcpyforandroid.R
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.preference.ArrowPreference

/** The Settings tab. */
@Composable
fun SettingsScreen(title: String) {
    val navigator = LocalRootNavigator.current
    TabPage(title) {
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.pref_title_virtual_button_sort),
                    summary = stringResource(R.string.pref_summary_virtual_button_sort),
                    onClick = { navigator.push(RootScreen.VirtualButtonOrder) },
                )
            }
        }
    }
}
