/*
 * Draws the About page: a top bar whose back button pops the root navigator, and, over a
 * background effect that takes taps, a scrolling list with a header (launcher icon, app name,
 * version) and a card of links that each open a URL through an ACTION_VIEW intent. Taps go to one
 * remembered AboutScreenTapHandler built around the isOs3Effect state the background reads. A
 * collector fed by the list's scroll offset holds the two fade-progress states that set the title
 * and version alpha, along with the float states the header's layout writes.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import io.github.dorterix.scrcpyforandroid.BuildConfig
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.pages.effect.BgEffectBackground
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

private const val PROJECT_URL = "https://github.com/exampleuser/scrcpyforandroid"

/** RootScreen.About: the app's name and version over the background effect, which a tap switches, and its links. */
@Composable
fun AboutScreen() {
    val navigator = LocalRootNavigator.current
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // Starts true, so the first frame draws the OS3 effect and reports "OS3" as its accessibility
    // state; the tap handler is built around this same state object, which is how a tap switches
    // the effect.
    val isOs3Effect = remember { mutableStateOf(true) }
    // Remembered so the handler, and with it the pointerInput key below, stays the same across
    // recompositions; a new instance would restart the gesture coroutine.
    val tapHandler = remember { AboutScreenTapHandler(isOs3Effect) }
    // Fade progress for the app name and the version, whose alpha is 1 minus the value: 0 draws
    // them opaque, 0.25 gives alpha 0.75.
    val projectNameProgress = remember { mutableFloatStateOf(0f) }
    val versionCodeProgress = remember { mutableFloatStateOf(0f) }
    // Header measures for the progress collector; this composable writes only logoAreaY,
    // versionCodeY and projectNameY, on each layout pass.
    val initialLogoAreaY = remember { mutableFloatStateOf(0f) }
    val logoAreaY = remember { mutableFloatStateOf(0f) }
    val versionCodeY = remember { mutableFloatStateOf(0f) }
    val projectNameY = remember { mutableFloatStateOf(0f) }
    // Keyed on listState, so the collection starts once and lives as long as this composable;
    // snapshotFlow emits only when the offset changes, so repeated equal offsets never reach the
    // collector.
    LaunchedEffect(listState) {
        // The titles fade as the list scrolls; the header's positions are its own, which scrolling does not move.
        snapshotFlow { listState.firstVisibleItemScrollOffset }.collect(
            AboutContentProgressCollector(
                listState, projectNameProgress, versionCodeProgress, initialLogoAreaY, logoAreaY, versionCodeY, projectNameY,
            )
        )
    }
    // FLAG_ACTIVITY_NEW_TASK lets the view intent start from whatever context LocalContext gives,
    // which need not be an activity.
    fun open(url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    Scaffold(
        topBar = {
            TopAppBar(
                title = stringResource(R.string.about_title),
                navigationIcon = { IconButton(onClick = navigator.pop) { aboutBackIcon() } },
            )
        },
    ) {
        // The background fills the page and carries both the accessibility state and the tap
        // detection, so the effect is read out and switched on the page itself.
        BgEffectBackground(
            dynamicBackground = true,
            modifier = Modifier
                .fillMaxSize()
                .semantics { stateDescription = if (isOs3Effect.value) "OS3" else "OS2" }
                .pointerInput(tapHandler) { with(tapHandler) { handleTaps() } },
            isOs3Effect = isOs3Effect.value,
        ) {
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                item {
                    // Records the header's measured height, not its position, in logoAreaY.
                    Column(
                        Modifier.fillMaxWidth().padding(vertical = 48.dp).onGloballyPositioned { logoAreaY.floatValue = it.size.height.toFloat() },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(painterResource(R.mipmap.ic_launcher), contentDescription = null, modifier = Modifier.size(80.dp))
                        // Alpha follows projectNameProgress, and the title's y offset within the
                        // header column goes to projectNameY.
                        Text(
                            text = stringResource(R.string.app_name),
                            modifier = Modifier
                                .padding(top = UiSpacing.large)
                                .alpha(1f - projectNameProgress.floatValue)
                                .onGloballyPositioned { projectNameY.floatValue = it.positionInParent().y },
                            style = MiuixTheme.textStyles.title2,
                        )
                        // Same scheme as the title, driven by versionCodeProgress and reported
                        // into versionCodeY, so the two lines fade independently.
                        Text(
                            text = BuildConfig.VERSION_NAME,
                            modifier = Modifier
                                .alpha(1f - versionCodeProgress.floatValue)
                                .onGloballyPositioned { versionCodeY.floatValue = it.positionInParent().y },
                            color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                        )
                    }
                }
                item {
                    Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal)) {
                        ArrowPreference(
                            title = stringResource(R.string.about_project_repo),
                            onClick = { open(PROJECT_URL) },
                            endActions = aboutGitHubEndAction,
                        )
                        // Same base address with a releases path appended.
                        ArrowPreference(
                            title = stringResource(R.string.about_releases),
                            onClick = { open("$PROJECT_URL/releases") },
                            endActions = aboutReleasesEndAction,
                        )
                        // The title is a fixed string rather than a string resource, and the link
                        // is a fixed external page.
                        ArrowPreference(
                            title = "License",
                            onClick = { open("https://www.apache.org/licenses/LICENSE-2.0") },
                            endActions = aboutLicenseEndAction,
                        )
                    }
                }
            }
        }
    }
}
