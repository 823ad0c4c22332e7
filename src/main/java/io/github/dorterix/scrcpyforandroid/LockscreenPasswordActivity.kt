package io.github.dorterix.scrcpyforandroid

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.fragment.app.FragmentActivity
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.LocalSnackbarController
import io.github.dorterix.scrcpyforandroid.services.SnackbarController
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.ui.createThemeController
import java.util.Locale
import top.yukonga.miuix.kmp.basic.SnackbarHostState
import top.yukonga.miuix.kmp.theme.MiuixTheme

class LockscreenPasswordActivity : FragmentActivity() {

    /**
     * The app's language override has to go in here because resources are resolved from the base
     * context. An empty tag keeps the system locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = newBase.run {
            val lang = MainActivity.getAppLanguageTag(this)
            if (lang.isNotEmpty()) {
                val config = Configuration(resources.configuration)
                config.setLocale(Locale.forLanguageTag(lang))
                createConfigurationContext(config)
            } else {
                this
            }
        }
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before setContent, so screenshots, screen recording and non-secure
        // displays never capture even the first frame of the password screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        PasswordRepository.refresh()
        setContent {
            val bundleState = Storage.appSettings.bundleState.collectAsState()
            val snackbarHostState = remember { SnackbarHostState() }
            val snackbarScope = rememberCoroutineScope()
            val snackbarController = remember(snackbarScope) {
                SnackbarController(snackbarScope, snackbarHostState)
            }
            // The host state is registered with AppRuntime only while this composition is alive.
            // Disposal runs the returned unregister callback.
            DisposableEffect(snackbarHostState) {
                val unregister = AppRuntime.registerSnackbarHostState(snackbarHostState)
                onDispose { unregister() }
            }
            // The theme controller is rebuilt only when one of the five listed theme fields
            // changes. Other settings updates reuse the existing controller.
            MiuixTheme(
                controller = remember(
                    bundleState.value.themeBaseIndex,
                    bundleState.value.monet,
                    bundleState.value.monetSeedIndex,
                    bundleState.value.monetPaletteStyle,
                    bundleState.value.monetColorSpec
                ) {
                    createThemeController(bundleState.value)
                }
            ) {
                CompositionLocalProvider(
                    LocalSnackbarController provides snackbarController
                ) {
                    LockscreenPasswordScreen(
                        activity = this,
                        snackbarHostState = snackbarHostState
                    )
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, LockscreenPasswordActivity::class.java)
    }
}
