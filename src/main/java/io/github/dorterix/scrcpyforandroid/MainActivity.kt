/*
 * Applies the stored app language to the activity's base context before resources load, then
 * builds a Compose UI. Settings drive the theme and the blur flag, and a snackbar host is
 * registered with AppRuntime for as long as it stays in the composition. Inside the theme, a
 * hand-kept list of RootScreen keys is the back stack. RootNavigator pushes onto it and pops from
 * it, Navigation 3 turns its keys into screens, and system back either pops or, at the root,
 * releases connections and then finishes.
 */
package io.github.dorterix.scrcpyforandroid

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import io.github.dorterix.scrcpyforandroid.pages.DeviceTabViewModel
import io.github.dorterix.scrcpyforandroid.pages.LocalRootNavigator
import io.github.dorterix.scrcpyforandroid.pages.MainScreen
import io.github.dorterix.scrcpyforandroid.pages.RecordPreferencesScreen
import io.github.dorterix.scrcpyforandroid.pages.RootNavigator
import io.github.dorterix.scrcpyforandroid.pages.FullscreenControlScreen
import io.github.dorterix.scrcpyforandroid.pages.RootScreen
import io.github.dorterix.scrcpyforandroid.pages.ScrcpyAllOptionsScreen
import io.github.dorterix.scrcpyforandroid.pages.UnknownScreenFallback
import io.github.dorterix.scrcpyforandroid.pages.VirtualButtonOrderScreen
import io.github.dorterix.scrcpyforandroid.pages.mainAboutScreenContent
import io.github.dorterix.scrcpyforandroid.pages.releaseAllConnections
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.LocalSnackbarController
import io.github.dorterix.scrcpyforandroid.services.SnackbarController
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.ui.LocalEnableBlur
import io.github.dorterix.scrcpyforandroid.ui.createThemeController
import java.util.Locale
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.SnackbarHostState
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** The start: the app's theme around a back stack of [RootScreen]s, the main pager at its bottom. */
class MainActivity : FragmentActivity() {

    /**
     * This runs before onCreate, so the locale must be applied here. The language is read through
     * the companion, which initializes AppRuntime first.
     */
    override fun attachBaseContext(newBase: Context) {
        // An empty tag passes newBase through unchanged. A tag such as "fr" wraps newBase in a
        // configuration context whose locale is French.
        val lang = getAppLanguageTag(newBase)
        super.attachBaseContext(
            if (lang.isEmpty()) newBase
            else newBase.createConfigurationContext(
                Configuration(newBase.resources.configuration).apply { setLocale(Locale.forLanguageTag(lang)) }
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val settings by Storage.appSettings.bundleState.collectAsState()
            val snackbarHostState = remember { SnackbarHostState() }
            val snackbarScope = rememberCoroutineScope()
            // The host is registered only while this composition lives. onDispose unregisters it,
            // so AppRuntime keeps no host from a destroyed activity.
            DisposableEffect(snackbarHostState) {
                val unregister = AppRuntime.registerSnackbarHostState(snackbarHostState)
                onDispose { unregister() }
            }
            // The controller is remembered per themeBaseIndex, so other settings changes keep the
            // same controller. It is built from the settings as they were when that index last
            // changed.
            MiuixTheme(
                controller = remember(settings.themeBaseIndex) { createThemeController(settings) }
            ) {
                CompositionLocalProvider(
                    LocalSnackbarController provides remember { SnackbarController(snackbarScope, snackbarHostState) },
                    LocalEnableBlur provides settings.blur,
                ) {
                    RootScreens()
                }
            }
        }
    }

    @Composable
    private fun RootScreens() {
        // The stack starts at Home, and pop refuses to remove the last key. The stack therefore
        // never empties, which entries.last() below relies on.
        val backStack = remember { mutableStateListOf<Any>(RootScreen.Home) }
        val navigator = remember {
            RootNavigator(
                push = { backStack.add(it) },
                pop = { if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) },
            )
        }
        // Back at the root releases the connections (releaseAllConnections) before the app leaves.
        val devices: DeviceTabViewModel = viewModel()
        val scope = rememberCoroutineScope()
        // This handler takes every back press. With more than one key it pops; at Home it waits
        // for the connections to be released and only then finishes.
        BackHandler {
            if (backStack.size > 1) navigator.pop()
            else scope.launch {
                releaseAllConnections(devices.scrcpy, devices.services)
                finish()
            }
        }
        // The saveable-state decorator keeps each entry's saved state while other screens sit
        // above it. Keys with no entry below show UnknownScreenFallback.
        val entries = rememberDecoratedNavEntries(
            backStack,
            listOf(rememberSaveableStateHolderNavEntryDecorator()),
            entryProvider(fallback = UnknownScreenFallback) {
                entry<RootScreen.Home> { MainScreen() }
                entry<RootScreen.Advanced> { ScrcpyAllOptionsScreen() }
                entry<RootScreen.ScrcpyOptionRecord> { RecordPreferencesScreen(it.profileId) }
                entry<RootScreen.VirtualButtonOrder> { VirtualButtonOrderScreen(MiuixScrollBehavior()) }
                entry<RootScreen.About> { mainAboutScreenContent(it) }
                entry<RootScreen.FullscreenControl> { FullscreenControlScreen() }
            },
        )
        CompositionLocalProvider(LocalRootNavigator provides navigator) {
            // Only the top entry is composed. It is wrapped in LocalRootNavigator so any screen
            // can push or pop.
            entries.last().Content()
        }
    }

    companion object {
        /** The language chosen in the settings, as a BCP 47 tag; empty keeps the system's. */
        fun getAppLanguageTag(context: Context): String {
            // AppRuntime is initialized here because attachBaseContext runs before onCreate, ahead
            // of the read of the stored settings.
            AppRuntime.init(context)
            return Storage.appSettings.bundleState.value.appLanguage
        }
    }
}
