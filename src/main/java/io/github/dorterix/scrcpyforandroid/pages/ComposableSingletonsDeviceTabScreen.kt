/*
 * Holds shared composable lambdas for the device tab: a "more" icon with a string-resource content
 * description, and the content of the password picker popup.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.password.PasswordPickerPopupContent

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.More

internal object ComposableSingletonsDeviceTabScreen {
    val moreIcon: @Composable () -> Unit = {
        Icon(imageVector = MiuixIcons.More, contentDescription = stringResource(R.string.cd_more))
    }
    /**
     * The caller's dismiss callback is passed straight through to the popup content.
     */
    val passwordPickerContent: @Composable (() -> Unit) -> Unit = { onDismissRequest ->
        PasswordPickerPopupContent(onDismissRequest = onDismissRequest)
    }
}
