/*
 * Builds the home screen as a Scaffold with a bottom bar of tabs over a HorizontalPager, both
 * driven by MainTabDestination.entries, so a tab's ordinal is its page index. Swiping is turned
 * off, so the page changes only when a bar tab is tapped and pagerState.scrollToTab runs in a
 * coroutine scope remembered by the composition. The bar's highlight follows
 * pagerState.currentPage, while the Terminal page is told it is active from settledPage. TabPage
 * is the frame each tab's screen uses: a title bar and a lazy column sharing one scroll behavior.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scaffolds.AppPageLazyColumn
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SnackbarHost
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** RootScreen.Home: the pager of the main tabs, in MainTabDestination order, with their bar. */
@Composable
fun MainScreen() {
    // Entries come in declaration order, and tab.ordinal is compared with page numbers below, so
    // reordering the enum moves the bar item and its page together.
    val tabs = MainTabDestination.entries
    // The page count is tabs.size, one page per destination.
    val pagerState = rememberPagerState { tabs.size }
    // Tab taps run the suspend scrollToTab here, so the scroll stops if MainScreen leaves the
    // composition.
    val scope = rememberCoroutineScope()
    Scaffold(
        snackbarHost = { AppRuntime.snackbarHostState?.let { SnackbarHost(it) } },
        bottomBar = {
            Row(Modifier.fillMaxWidth().background(MiuixTheme.colorScheme.surface).navigationBarsPadding()) {
                tabs.forEach { tab ->
                    val selected = pagerState.currentPage == tab.ordinal
                    val color = if (selected) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary
                    Column(
                        Modifier
                            .weight(1f)
                            .semantics { this.selected = selected }
                            .clickable(role = Role.Tab) { scope.launch { pagerState.scrollToTab(tab) } }
                            .padding(vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // No content description because the label under the icon already names
                        // the tab.
                        Icon(tab.icon, contentDescription = null, tint = color)
                        Text(text = stringResource(tab.labelResId()), color = color, style = MiuixTheme.textStyles.footnote1)
                    }
                }
            }
        },
    ) {
        // userScrollEnabled = false: only the bar's clickable tabs move the pager.
        HorizontalPager(pagerState, userScrollEnabled = false, modifier = Modifier.fillMaxSize()) { page ->
            when (val tab = tabs[page]) {
                // The when covers every destination, so a new enum entry will not compile until it
                // has a page here and a label in labelResId.
                MainTabDestination.Device -> DeviceTabScreen(tab.title)
                MainTabDestination.Files -> FileManagerScreen(tab.title)
                // isActive is true only once the pager has come to rest on this page, and it stays
                // false while a scroll is still moving.
                MainTabDestination.Terminal -> TerminalScreen(tab.title, isActive = pagerState.settledPage == page)
                MainTabDestination.Settings -> SettingsScreen(tab.title)
            }
        }
    }
}

/**
 * Each destination's bar label. This when also covers every entry.
 */
private fun MainTabDestination.labelResId() = when (this) {
    MainTabDestination.Device -> R.string.main_tab_devices
    MainTabDestination.Files -> R.string.main_tab_files
    MainTabDestination.Terminal -> R.string.main_tab_terminal
    MainTabDestination.Settings -> R.string.main_tab_settings
}

/** A tab's page: its title bar over its rows. */
@Composable
internal fun TabPage(title: String, content: LazyListScope.() -> Unit) {
    // One behavior goes to both the top bar and the column, which links the title bar to the rows'
    // scrolling.
    val scrollBehavior = MiuixScrollBehavior()
    // The Scaffold's padding goes to the column so the rows start below the title bar.
    Scaffold(topBar = { TopAppBar(title = title, scrollBehavior = scrollBehavior) }) { padding ->
        AppPageLazyColumn(padding, scrollBehavior, content = content)
    }
}
