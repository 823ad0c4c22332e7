/*
 * Renders a list of virtual action buttons in three forms: an inline row with optional labels, a
 * thin strip of flat buttons for fullscreen use, and a round floating ball that can be dragged.
 * Each form reports taps through an onAction callback. Each opens a secondary menu when MORE is
 * chosen, and can send PASSWORD_INPUT to popup content supplied by the caller instead of to the
 * callback. Every menu goes through ActionPopup, which wraps the library overlay popup in a small
 * two-route navigator so the password content can replace the action list inside the same popup.
 * The floating ball also reads its size, transparency and position from app settings, and writes
 * the dragged position back when it leaves composition.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.ui.confirm
import io.github.dorterix.scrcpyforandroid.ui.contextClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Button
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.DropdownDefaults
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.ListPopupColumn
import top.yukonga.miuix.kmp.basic.ListPopupDefaults
import top.yukonga.miuix.kmp.basic.PopupPositionProvider
import top.yukonga.miuix.kmp.basic.SpinnerItemImpl
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.overlay.OverlayListPopup
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Both lists are fixed for the life of the instance. Preview and Fullscreen draw outsideActions as
 * visible buttons and fill their MORE menu from moreActions, while FloatingBall is handed its own
 * list.
 */
class VirtualButtonBar(
    private val outsideActions: List<VirtualButtonAction>,
    private val moreActions: List<VirtualButtonAction>,
) {
    /**
     * Gives each outside action an equally weighted button in one row. Taps go straight to
     * onAction, except MORE, which opens the menu under that button, and PASSWORD_INPUT, which
     * opens a popup under its button when passwordPopupContent is given. These popups render
     * locally rather than in the root scaffold, and they keep popupBottomPadding clear at the
     * bottom of the window.
     */
    @Composable
    fun Preview(
        enabled: Boolean,
        showText: Boolean,
        onAction: (VirtualButtonAction) -> Unit,
        modifier: Modifier = Modifier,
        passwordPopupContent: (@Composable (onDismiss: () -> Unit) -> Unit)? = null,
        popupBottomPadding: Dp = 0.dp,
    ) {
        val feedback = LocalHapticFeedback.current
        val activeBg = MiuixTheme.colorScheme.primary
        // Disabled colours keep the same hues at lower alpha, 0.35 for the background and 0.45 for
        // the icon and text.
        val activeDim = MiuixTheme.colorScheme.primary.copy(alpha = 0.35f)
        val activeFg = MiuixTheme.colorScheme.onPrimary
        val activeFgDim = MiuixTheme.colorScheme.onPrimary.copy(alpha = 0.45f)
        // One flag is shared by every MORE entry in outsideActions. The menu is composed only
        // beside a MORE button, so it always anchors there.
        var moreExpanded by remember { mutableStateOf(false) }

        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium),
        ) {
            outsideActions.forEach { action ->
                var showPasswordPopup by remember { mutableStateOf(false) }
                // weight(1f) splits the row width left after spacing: n buttons with spacing S
                // each get (width − (n−1)·S) / n.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    Button(
                        onClick = {
                            contextClick(feedback)
                            when (action) {
                                // MORE never reaches onAction from this row; it only opens the
                                // menu.
                                VirtualButtonAction.MORE -> moreExpanded = true
                                VirtualButtonAction.PASSWORD_INPUT -> {
                                    // Without popup content, the password action falls back to the
                                    // caller's onAction like any other action.
                                    if (passwordPopupContent != null) showPasswordPopup = true
                                    else onAction(action)
                                }

                                else -> onAction(action)
                            }
                        },
                        enabled = enabled,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            color = activeBg,
                            disabledColor = activeDim,
                        ),
                        insideMargin = PaddingValues(0.dp),
                    ) {
                        Icon(
                            imageVector = action.icon,
                            contentDescription = stringResource(action.titleResId),
                            tint = if (enabled) activeFg else activeFgDim,
                            modifier = Modifier.size(18.dp),
                        )
                        // The spacer is added only together with the label, so an icon-only button
                        // has no trailing gap.
                        if (showText) {
                            Spacer(modifier = Modifier.width(UiSpacing.Small))
                            Text(
                                text = stringResource(action.titleResId),
                                color = if (enabled) activeFg else activeFgDim,
                            )
                        }
                    }
                    // Picking MORE again inside the menu only keeps the flag set, and is never
                    // forwarded to the caller.
                    if (action == VirtualButtonAction.MORE) {
                        ActionPopup(
                            show = moreExpanded,
                            actions = moreActions,
                            onDismiss = { moreExpanded = false },
                            onAction = {
                                when (it) {
                                    VirtualButtonAction.MORE -> moreExpanded = true
                                    else -> onAction(it)
                                }
                            },
                            passwordPopupContent = passwordPopupContent,
                            renderInRootScaffold = false,
                            popupBottomPadding = popupBottomPadding,
                        )
                    }
                    // Both checks are needed: the popup exists only when content is given, and
                    // only beside the PASSWORD_INPUT button. It uses the same bottom-safe
                    // positioning as the MORE menu.
                    if (passwordPopupContent != null && action == VirtualButtonAction.PASSWORD_INPUT) {
                        OverlayListPopup(
                            show = showPasswordPopup,
                            alignment = PopupPositionProvider.Align.TopEnd,
                            onDismissRequest = { showPasswordPopup = false },
                            popupPositionProvider = rememberBottomSafeContextMenuPositionProvider(
                                bottomPadding = popupBottomPadding
                            ),
                            enableWindowDim = false,
                            renderInRootScaffold = false,
                        ) {
                            // The dismiss callback handed to the content clears only this button's
                            // flag.
                            passwordPopupContent { showPasswordPopup = false }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the outside actions as flat, 10% black buttons that touch edge to edge. The dock only
     * chooses column or row orientation; placing the strip against an edge is left to the caller's
     * modifier. thickness sets the strip's cross size. Clicks go through runAction, which launches
     * the suspend onAction in a scope tied to this composable. Menus and the password popup render
     * in the root scaffold, and one password popup serves the whole strip.
     */
    @Composable
    fun Fullscreen(
        onAction: suspend (VirtualButtonAction) -> Unit,
        modifier: Modifier = Modifier,
        dock: FullscreenDock = FullscreenDock.BOTTOM,
        reverseOrder: Boolean = false,
        thickness: Dp = 16.dp,
        passwordPopupContent: (@Composable (onDismiss: () -> Unit) -> Unit)? = null,
    ) {
        // Coroutines launched from this scope are cancelled when the strip leaves composition.
        val scope = rememberCoroutineScope()
        val feedback = LocalHapticFeedback.current
        var moreExpanded by remember { mutableStateOf(false) }
        var showPasswordPopup by remember { mutableStateOf(false) }
        // Only LEFT and RIGHT give a column; TOP and BOTTOM both give a row.
        val isVertical = dock == FullscreenDock.LEFT || dock == FullscreenDock.RIGHT
        // asReversed returns a reversed view, so a list a, b, c is drawn with c at the top or
        // start.
        val orderedActions = if (reverseOrder) outsideActions.asReversed() else outsideActions
        // In a column each box already gets its height from the weight and its width from
        // thickness, so fillMaxSize fills that slice. In a row the width comes from the weight and
        // the height is pinned to thickness.
        val buttonModifier = if (isVertical) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxWidth()
                .height(thickness)
        }

        // MORE and PASSWORD_INPUT only flip local popup flags, synchronously. Every other action
        // is launched, so the click handler returns without waiting for the suspend callback.
        fun runAction(action: VirtualButtonAction) {
            when (action) {
                VirtualButtonAction.MORE -> moreExpanded = true
                VirtualButtonAction.PASSWORD_INPUT -> {
                    if (passwordPopupContent != null) {
                        showPasswordPopup = true
                    } else {
                        scope.launch { onAction(action) }
                    }
                }

                else -> scope.launch { onAction(action) }
            }
        }

        if (isVertical) {
            Column(
                modifier = modifier
                    .width(thickness)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // Equal weights with zero spacing split the column height evenly; five actions in
                // 500dp give 100dp each.
                orderedActions.forEach { action ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // A zero corner radius keeps the buttons rectangular. minHeight equal to
                        // thickness stops them from shrinking below the strip's depth.
                        Button(
                            onClick = {
                                contextClick(feedback)
                                runAction(action)
                            },
                            modifier = buttonModifier,
                            cornerRadius = 0.dp,
                            minHeight = thickness,
                            colors = ButtonDefaults.buttonColors(
                                color = Color.Black.copy(alpha = 0.1f),
                            ),
                            insideMargin = PaddingValues(0.dp),
                        ) {
                            Icon(
                                imageVector = action.icon,
                                contentDescription = stringResource(action.titleResId),
                                tint = Color.White,
                            )
                        }
                        // Same menu as in Preview, except that a password pick from it opens the
                        // strip's shared password popup when content exists. It is aligned TopEnd
                        // and drawn in the root scaffold.
                        if (action == VirtualButtonAction.MORE) {
                            ActionPopup(
                                show = moreExpanded,
                                actions = moreActions,
                                onDismiss = { moreExpanded = false },
                                onAction = {
                                    when (it) {
                                        VirtualButtonAction.MORE -> moreExpanded = true
                                        VirtualButtonAction.PASSWORD_INPUT -> {
                                            if (passwordPopupContent != null) showPasswordPopup = true
                                            else onAction(it)
                                        }

                                        else -> onAction(it)
                                    }
                                },
                                passwordPopupContent = passwordPopupContent,
                                renderInRootScaffold = true,
                                popupAlignment = PopupPositionProvider.Align.TopEnd,
                            )
                        }
                    }
                }
            }
        } else {
            // Mirrors the column branch, with weights splitting the width instead of the height.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(thickness),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                orderedActions.forEach { action ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Button(
                            onClick = {
                                contextClick(feedback)
                                runAction(action)
                            },
                            modifier = buttonModifier,
                            cornerRadius = 0.dp,
                            minHeight = thickness,
                            colors = ButtonDefaults.buttonColors(
                                color = Color.Black.copy(alpha = 0.1f),
                            ),
                            insideMargin = PaddingValues(0.dp),
                        ) {
                            Icon(
                                imageVector = action.icon,
                                contentDescription = stringResource(action.titleResId),
                                tint = Color.White,
                            )
                        }
                        // Same menu wiring as the vertical branch; only the anchoring button's
                        // position differs.
                        if (action == VirtualButtonAction.MORE) {
                            ActionPopup(
                                show = moreExpanded,
                                actions = moreActions,
                                onDismiss = { moreExpanded = false },
                                onAction = {
                                    when (it) {
                                        VirtualButtonAction.MORE -> moreExpanded = true
                                        VirtualButtonAction.PASSWORD_INPUT -> {
                                            if (passwordPopupContent != null) showPasswordPopup = true
                                            else onAction(it)
                                        }

                                        else -> onAction(it)
                                    }
                                },
                                passwordPopupContent = passwordPopupContent,
                                renderInRootScaffold = true,
                                popupAlignment = PopupPositionProvider.Align.TopEnd,
                            )
                        }
                    }
                }
            }
        }

        // Placed once after the whole strip, with the library's default context-menu positioning
        // and no bottom padding. runAction or the MORE menu opens it by setting showPasswordPopup.
        if (passwordPopupContent != null) {
            OverlayListPopup(
                show = showPasswordPopup,
                alignment = PopupPositionProvider.Align.TopEnd,
                onDismissRequest = { showPasswordPopup = false },
                popupPositionProvider = ListPopupDefaults.ContextMenuPositionProvider,
                enableWindowDim = false,
                renderInRootScaffold = true,
            ) {
                passwordPopupContent { showPasswordPopup = false }
            }
        }
    }

    /**
     * Shows one round button that can be dragged within the available space and opens a menu of
     * the given actions when tapped. The position is stored as x and y fractions of the free
     * travel range (container size minus ball size), so it scales with size or orientation
     * changes. The fractions start from app settings and are written back on disposal. Ball size,
     * background alpha and ring alpha also come from settings, and are reread whenever the
     * settings state emits.
     */
    @Composable
    fun FloatingBall(
        actions: List<VirtualButtonAction>,
        onAction: suspend (VirtualButtonAction) -> Unit,
        modifier: Modifier = Modifier,
        passwordPopupContent: (@Composable (onDismiss: () -> Unit) -> Unit)? = null,
    ) {
        val scope = rememberCoroutineScope()
        // Unlike scope, this scope is not cancelled when the composable leaves, so the save
        // launched from onDispose can still run. It uses the IO dispatcher for the settings write.
        val persistScope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        val feedback = LocalHapticFeedback.current
        var moreExpanded by remember { mutableStateOf(false) }
        var showPasswordPopup by remember { mutableStateOf(false) }
        val appSettings by Storage.appSettings.bundleState.collectAsState()
        // The onDispose closure is created once. Reading latestAppSettings there saves on top of
        // the newest settings instead of the first composition's snapshot, so other fields changed
        // meanwhile are kept.
        val latestAppSettings by rememberUpdatedState(appSettings)

        // Keyed on the stored fraction: when the setting itself changes, the state is rebuilt from
        // it and any unsaved drag is dropped. Otherwise the value survives recomposition and
        // saved-state restoration.
        var xFrac by rememberSaveable(appSettings.fullscreenFloatingButtonXFraction) {
            mutableFloatStateOf(appSettings.fullscreenFloatingButtonXFraction)
        }
        var yFrac by rememberSaveable(appSettings.fullscreenFloatingButtonYFraction) {
            mutableFloatStateOf(appSettings.fullscreenFloatingButtonYFraction)
        }

        // The Unit key runs the effect once per entry into composition, so the position is stored
        // only on leaving, not on every drag frame.
        DisposableEffect(Unit) {
            onDispose {
                // Persist the dragged position once the ball leaves composition.
                persistScope.launch {
                    Storage.appSettings.setState(
                        latestAppSettings.copy(
                            fullscreenFloatingButtonXFraction = xFrac,
                            fullscreenFloatingButtonYFraction = yFrac,
                        )
                    )
                }
            }
        }

        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
        ) {
            // A 48dp ball gives a 24dp corner radius, which makes it fully round, and a 2dp ring
            // stroke.
            val ballSize = appSettings.fullscreenFloatingButtonSizeDp.dp
            val ballRadius = ballSize / 2f
            val ballStrokeDp = ballSize / 24f
            // Percent becomes alpha, with a floor so the ball stays visible: 5% gives 0.05, raised
            // to 0.1, and 150% is capped at 1.0. The ring alpha may reach 0, which removes the
            // border entirely.
            val bgAlpha =
                (appSettings.fullscreenFloatingButtonBackgroundAlphaPercent / 100f).coerceIn(0.1f, 1f)
            val ringAlpha = (appSettings.fullscreenFloatingButtonRingAlphaPercent / 100f).coerceIn(0f, 1f)
            // If the container is smaller than the ball, the range clamps to 0 and the ball stays
            // at the top-left on that axis.
            val maxX = (maxWidth - ballSize).coerceAtLeast(0.dp)
            val maxY = (maxHeight - ballSize).coerceAtLeast(0.dp)
            // Example: a 400dp width with a 48dp ball gives maxX 352dp, so xFrac 0.25 places the
            // ball at 88dp.
            val ballX = maxX * xFrac.coerceIn(0f, 1f)
            val ballY = maxY * yFrac.coerceIn(0f, 1f)
            // A ball on the right half opens its popups aligned to the end; exactly 0.5 still
            // counts as the left half.
            val popupAlignment = if (xFrac > 0.5f) {
                PopupPositionProvider.Align.TopEnd
            } else {
                PopupPositionProvider.Align.TopStart
            }

            Box(
                modifier = Modifier
                    .offset { IntOffset(ballX.roundToPx(), ballY.roundToPx()) }
                    .size(ballSize)
                    .pointerInput(maxX, maxY) {
                        detectDragGestures { _, drag ->
                            val maxXPx = maxX.toPx()
                            val maxYPx = maxY.toPx()
                            // The pixel delta becomes a fraction of the range: with maxXPx 1000, a
                            // 50px drag adds 0.05, clamped to 0..1. A zero range skips the update
                            // and avoids dividing by zero.
                            if (maxXPx > 0f) xFrac = (xFrac + drag.x / maxXPx).coerceIn(0f, 1f)
                            if (maxYPx > 0f) yFrac = (yFrac + drag.y / maxYPx).coerceIn(0f, 1f)
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // A tap opens the menu, and dragging is handled by the enclosing box's
                // pointerInput. The ball has no direct action of its own.
                Button(
                    onClick = {
                        contextClick(feedback)
                        moreExpanded = true
                    },
                    modifier = Modifier.fillMaxSize(),
                    cornerRadius = ballRadius,
                    minHeight = ballSize,
                    insideMargin = PaddingValues(0.dp),
                    colors = ButtonDefaults.buttonColors(
                        color = Color.Black.copy(alpha = bgAlpha),
                    ),
                ) {
                    // The inner disc's diameter equals the ball radius, half the ball's width: a
                    // 48dp ball shows a 24dp disc. The white ring is added only when ringAlpha is
                    // above zero.
                    Box(
                        modifier = Modifier
                            .size(ballRadius)
                            .clip(CircleShape)
                            .then(
                                if (ringAlpha > 0f) Modifier.border(
                                    width = ballStrokeDp,
                                    color = Color.White.copy(alpha = ringAlpha),
                                    shape = CircleShape,
                                ) else Modifier,
                            ),
                    )
                }

                // Lists the actions parameter rather than moreActions, and launches non-password
                // picks on the composition scope.
                ActionPopup(
                    show = moreExpanded,
                    actions = actions,
                    onDismiss = { moreExpanded = false },
                    onAction = { action ->
                        if (action == VirtualButtonAction.PASSWORD_INPUT && passwordPopupContent != null) {
                            moreExpanded = false
                            showPasswordPopup = true
                        } else {
                            scope.launch { onAction(action) }
                        }
                    },
                    passwordPopupContent = passwordPopupContent,
                    renderInRootScaffold = true,
                    popupAlignment = popupAlignment,
                )
                // This popup uses the same alignment as the menu, so it opens on the same side of
                // the ball.
                if (passwordPopupContent != null) {
                    OverlayListPopup(
                        show = showPasswordPopup,
                        alignment = popupAlignment,
                        onDismissRequest = { showPasswordPopup = false },
                        popupPositionProvider = ListPopupDefaults.ContextMenuPositionProvider,
                        enableWindowDim = false,
                        renderInRootScaffold = true,
                    ) {
                        passwordPopupContent { showPasswordPopup = false }
                    }
                }
            }
        }
    }

    /**
     * Maps actions to dropdown items and shows them in a navigable overlay popup with two routes.
     * Choosing PASSWORD_INPUT while content exists swaps the list for the password content inside
     * the same popup. Any other choice launches onAction and closes the popup. Alignment,
     * root-scaffold rendering and bottom padding are passed through unchanged.
     */
    @Composable
    private fun ActionPopup(
        show: Boolean,
        actions: List<VirtualButtonAction>,
        onDismiss: () -> Unit,
        onAction: suspend (VirtualButtonAction) -> Unit,
        passwordPopupContent: (@Composable (onDismiss: () -> Unit) -> Unit)? = null,
        renderInRootScaffold: Boolean,
        popupAlignment: PopupPositionProvider.Align = PopupPositionProvider.Align.TopEnd,
        popupBottomPadding: Dp = 0.dp,
    ) {
        // This scope belongs to ActionPopup, which stays composed while the popup is hidden, so
        // closing the popup right after launching does not cancel the action.
        val scope = rememberCoroutineScope()
        val feedback = LocalHapticFeedback.current
        // Built during composition because stringResource must be called there. The items follow
        // the order of actions, so a list index maps straight back to its action.
        val listItems = actions.map { action ->
            val title = stringResource(action.titleResId)
            DropdownItem(
                {
                    Icon(
                        imageVector = action.icon,
                        contentDescription = title,
                        modifier = Modifier.padding(end = UiSpacing.contentVertical),
                    )
                },
                title,
            )
        }

        NavOverlayListPopup(
            show = show,
            startDestination = ActionPopupDestination.Actions,
            popupAlignment = popupAlignment,
            onDismiss = onDismiss,
            renderInRootScaffold = renderInRootScaffold,
            popupBottomPadding = popupBottomPadding,
        ) { route, navigate, dismiss ->
            ListPopupColumn {
                when (route) {
                    ActionPopupDestination.Actions -> {
                        // The last argument is the click callback; it receives the clicked item's
                        // index, which is used to look up the action.
                        listItems.forEachIndexed { i, item ->
                            SpinnerItemImpl(
                                item,
                                listItems.size,
                                false,
                                i,
                                DropdownDefaults.dropdownColors(),
                                false,
                                {
                                    confirm(feedback)
                                    val action = actions[it]
                                    if (action == VirtualButtonAction.PASSWORD_INPUT &&
                                        passwordPopupContent != null
                                    ) {
                                        // Navigating keeps the popup open and replaces the list
                                        // with the password content.
                                        navigate(ActionPopupDestination.Passwords)
                                    } else {
                                        // The action is only scheduled here, and dismiss runs at
                                        // once afterwards, so the popup closes without waiting for
                                        // the callback to finish.
                                        scope.launch {
                                            onAction(action)
                                        }
                                        dismiss()
                                    }
                                },
                            )
                        }
                    }

                    // The content's dismiss closes the whole popup rather than returning to the
                    // list. Without content the route just closes the popup.
                    ActionPopupDestination.Passwords -> {
                        if (passwordPopupContent != null) {
                            passwordPopupContent { dismiss() }
                        } else {
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * A minimal in-popup navigator, generic over the destination type. It holds the current route
     * and hands the content that route, a navigate function that replaces it with no back stack,
     * and dismiss, which is onDismiss itself.
     */
    @Composable
    private fun <Destination> NavOverlayListPopup(
        show: Boolean,
        startDestination: Destination,
        popupAlignment: PopupPositionProvider.Align,
        onDismiss: () -> Unit,
        renderInRootScaffold: Boolean,
        popupBottomPadding: Dp = 0.dp,
        content: @Composable (
            route: Destination,
            navigate: (Destination) -> Unit,
            dismiss: () -> Unit,
        ) -> Unit,
    ) {
        // Reset navigation whenever the popup is shown or hidden.
        var currentRoute by remember(show, startDestination) {
            // Sequence: open, navigate to Passwords, close. The change of show rebuilds the state,
            // so the next open starts at Actions again.
            mutableStateOf(startDestination)
        }
        OverlayListPopup(
            show = show,
            alignment = popupAlignment,
            onDismissRequest = onDismiss,
            popupPositionProvider = rememberBottomSafeContextMenuPositionProvider(
                bottomPadding = popupBottomPadding
            ),
            enableWindowDim = false,
            renderInRootScaffold = renderInRootScaffold,
        ) {
            // dismiss is onDismiss unchanged; the popup's own dismiss request and the content's
            // dismiss share one path.
            content(
                currentRoute,
                { currentRoute = it },
                onDismiss,
            )
        }
    }

    /**
     * Zero or negative padding returns the library's default provider. Otherwise it creates a
     * custom one, remembered per padding value so recompositions reuse the same instance.
     */
    @Composable
    private fun rememberBottomSafeContextMenuPositionProvider(
        bottomPadding: Dp,
    ): PopupPositionProvider {
        return remember(bottomPadding) {
            if (bottomPadding <= 0.dp) {
                ListPopupDefaults.ContextMenuPositionProvider
            } else {
                BottomSafeContextMenuPositionProvider(bottomPadding = bottomPadding)
            }
        }
    }

    /**
     * Actions is the list of dropdown items; Passwords shows the caller's password content in
     * place of that list.
     */
    private enum class ActionPopupDestination {
        Actions,
        Passwords,
    }

    /**
     * Places popups exactly as the library context-menu provider does, and differs only in the
     * margins it reports.
     */
    private class BottomSafeContextMenuPositionProvider(
        private val bottomPadding: Dp,
    ) : PopupPositionProvider {
        private val delegate = ListPopupDefaults.ContextMenuPositionProvider

        override fun calculatePosition(
            anchorBounds: IntRect,
            windowBounds: IntRect,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
            popupMargin: IntRect,
            alignment: PopupPositionProvider.Align,
        ): IntOffset {
            // Every argument is passed to the delegate as is.
            return delegate.calculatePosition(
                anchorBounds = anchorBounds,
                windowBounds = windowBounds,
                layoutDirection = layoutDirection,
                popupContentSize = popupContentSize,
                popupMargin = popupMargin,
                alignment = alignment,
            )
        }

        /**
         * Only the bottom margin is set, to bottomPadding; the other sides are zero.
         */
        override fun getMargins(): PaddingValues {
            return PaddingValues(
                bottom = bottomPadding,
            )
        }
    }

    /**
     * Only orientation depends on this here: LEFT and RIGHT give a vertical column, TOP and BOTTOM
     * a horizontal row.
     */
    enum class FullscreenDock {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
    }
}
