/*
 * Shows a popup that lists the stored password entries; picking one prepares its secret through
 * PasswordUseCase and hands the result to InjectionController. The composable collects the
 * repository's entry list and the settings bundle as Compose state. It maps each entry to a
 * DropdownItem with an icon and a status label, then renders the items with SpinnerItemImpl. Each
 * item's click callback passes the clicked index to fillPassword, which reads that entry from the
 * same state and runs the preparation in the composition's coroutine scope.
 */
package io.github.dorterix.scrcpyforandroid.password

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Password
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.fragment.app.FragmentActivity
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.DropdownDefaults
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.ListPopupColumn
import top.yukonga.miuix.kmp.basic.SpinnerItemImpl
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun PasswordPickerPopupContent(
    onDismissRequest: () -> Unit,
) {
    // This is null when the host activity is not a FragmentActivity. In that case no items are
    // rendered and a message is shown instead, so the activity!! in fillPassword is only reached
    // from items shown with a non-null activity.
    val activity = LocalActivity.current as? FragmentActivity
    val scope = rememberCoroutineScope()
    // remember keeps a single PasswordUseCase instance across recompositions of this popup.
    val passwordUseCase = remember { PasswordUseCase() }
    val entriesState = PasswordRepository.entriesState.collectAsState()
    val appSettingsBundleState = Storage.appSettings.bundleState.collectAsState()

    val textAuthenticated = stringResource(R.string.password_status_authenticated)
    val textUnauthenticated = stringResource(R.string.password_status_unauthenticated)
    val textInvalidated = stringResource(R.string.password_status_invalidated)
    val textBurned = stringResource(R.string.password_status_burned)

    // The items are keyed on the entry list, so they are rebuilt only when the repository emits a
    // new list. The status strings are taken from the current composition.
    val items = remember(entriesState.value) {
        entriesState.value.map { entry ->
            DropdownItem(
                { _ ->
                    Icon(
                        imageVector = if (entry.secret == null) Icons.Rounded.Block else Icons.Rounded.Password,
                        contentDescription = entry.name,
                        modifier = Modifier.padding(end = UiSpacing.contentVertical),
                    )
                },
                entry.name,
                when {
                    // A null secret is checked first, so an invalidated entry shows as
                    // invalidated whatever its creation state.
                    entry.secret == null -> textInvalidated
                    else -> when (entry.createdWithAuth) {
                        // This inner when has no else branch, so every PasswordCreatedState value
                        // needs its own case here.
                        PasswordCreatedState.AuthenticatedCreated -> textAuthenticated
                        PasswordCreatedState.UnauthenticatedCreated -> textUnauthenticated
                        PasswordCreatedState.AuthenticatedCreatedModified -> textBurned
                    }
                },
            )
        }
    }
    val textAuthFillTitle = stringResource(R.string.password_auth_fill_title)

    ListPopupColumn(
    ) {
        // The empty-list check comes before the activity check. With no entries, the "none
        // available" text shows even when the host is not a FragmentActivity.
        if (items.isEmpty()) {
            Text(
                text = stringResource(R.string.password_no_available),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(UiSpacing.popupHorizontal),
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                fontWeight = FontWeight.Medium,
            )
            return@ListPopupColumn
        }

        if (activity == null) {
            Text(
                text = stringResource(R.string.password_cannot_auth_here),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(UiSpacing.popupHorizontal),
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                fontWeight = FontWeight.Medium,
            )
            return@ListPopupColumn
        }

        // Items are built from entriesState.value in the same order, so the index handed to the
        // callback selects the matching entry in fillPassword while the list is unchanged.
        items.forEachIndexed { index, item ->
            SpinnerItemImpl(
                item,
                items.size,
                false,
                index,
                DropdownDefaults.dropdownColors(),
                false,
                remember(
                    entriesState,
                    scope,
                    passwordUseCase,
                    activity,
                    appSettingsBundleState,
                    textAuthFillTitle,
                    onDismissRequest,
                ) {
                    { index: Int ->
                        fillPassword(
                            scope = scope,
                            entriesState = entriesState,
                            passwordUseCase = passwordUseCase,
                            activity = activity,
                            textAuthFillTitle = textAuthFillTitle,
                            appSettingsBundleState = appSettingsBundleState,
                            onDismissRequest = onDismissRequest,
                            index = index,
                        )
                    }
                },
            )
        }
    }
}

/**
 * Runs on a user click. If preparation succeeds, the prepared value is injected and the popup is
 * closed. If it fails, the popup stays open and a snackbar reports the error.
 */
private fun fillPassword(
    scope: CoroutineScope,
    entriesState: State<List<PasswordEntry>>,
    passwordUseCase: PasswordUseCase,
    activity: FragmentActivity?,
    textAuthFillTitle: String,
    appSettingsBundleState: State<AppSettings.Bundle>,
    onDismissRequest: () -> Unit,
    index: Int,
) {
    // The entry is looked up synchronously at click time, before the coroutine starts. The
    // settings flag, by contrast, is read inside the coroutine.
    val entry = entriesState.value[index]
    scope.launch {
        val requireAuth = appSettingsBundleState.value.passwordRequireAuth
        passwordUseCase.preparePassword(activity!!, entry, requireAuth, textAuthFillTitle)
            .onSuccess {
                InjectionController.inject(it)
                onDismissRequest()
            }
            .onFailure {
                // A failure does not call onDismissRequest, so the user can pick another entry.
                AppRuntime.snackbar(
                    R.string.password_fill_failed,
                    it.message ?: it::class.java.simpleName
                )
            }
    }
}
