/*
 * Builds the main screen: a Scaffold with a bar of five custom tabs and MainScreenContent as its
 * body, plus a key-restore dialog drawn over it when needed. The selected tab is one saveable int
 * state that the bar, the page content and the calls-seen effect all share, so a tap on a tab
 * updates the value all three read. Badge counts come from MainViewModel flows.
 * KeyRestoreViewModel flows decide whether the passphrase dialog shows and whether it can be
 * closed. bottomBarTab draws each tab and hands the icon to NavBarIcon, which paints the selected
 * icon with the accent gradient.
 */
@file:JvmName("MainScreenKt")

package mainscreen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.Restorekeydialog
import app.ui.theme.drawAuthBackground
import app.ui.theme.isAppInDarkTheme
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel
import com.tortara.app.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/** Tab shown first: the chat list (page 1 of [MainScreenContent]). */
private const val TAB_CHATS = 1

/**
 * Hosts the tab bar, the selected page and the restore dialog; the navigation callbacks are passed
 * straight through to MainScreenContent, which calls them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onNavigateToChat: (String, String) -> Unit,
    onNavigateToCall: (String, String, Boolean, Boolean) -> Unit,
    onNavigateToNewChat: () -> Unit,
    onNavigateToUserList: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onLogout: () -> Unit,
    mainViewModel: MainViewModel = hiltViewModel()
) {
    // rememberSaveable keeps the index across configuration changes and process recreation; the
    // state object itself, not its value, goes to CallsSeenSync and MainScreenContent so they read
    // and write the same tab.
    val selectedTab = rememberSaveable { mutableIntStateOf(TAB_CHATS) }
    // Delegated view of the same state, so reading it here subscribes this composable and
    // assigning it from a tab click changes the shared state.
    var selectedBottomTab by selectedTab
    // Each collected count recomposes the bar when its flow emits and feeds one badge below.
    val totalUnread by mainViewModel.totalUnreadCount.collectAsState()
    val missedAudioCount by mainViewModel.missedAudioCount.collectAsState()
    val missedVideoCount by mainViewModel.missedVideoCount.collectAsState()

    // Runs on first composition and again on every tab change, so calls are marked seen whenever
    // a calls tab is shown (CallsSeenSync: tab 2 audio, tab 3 video). This includes a tab restored
    // from saved state.
    LaunchedEffect(selectedBottomTab, block = CallsSeenSync(mainViewModel, selectedTab, null) as suspend CoroutineScope.() -> Unit)

    // hiltViewModel() here resolves against the same owner as mainViewModel, so the restore state
    // outlives recomposition and configuration changes.
    val restoreVm: KeyRestoreViewModel = hiltViewModel()
    // needsRestore decides whether the dialog exists; restoring decides whether it may be
    // dismissed.
    val needsRestore by restoreVm.needsRestore.collectAsState()
    val restoring by restoreVm.restoring.collectAsState()
    // The context and the two strings are read during composition because stringResource is
    // composable and the toast callback runs outside composition.
    val ctx = LocalContext.current
    val okLabel = stringResource(R.string.ok)
    val failedReason = stringResource(R.string.import_failed_reason)

    // Keyed on Unit, so the check runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { restoreVm.refreshNeedsRestore() }

    // A tab's position in this list is its index in selectedBottomTab; a badge count of 0 shows no
    // badge.
    val bottomNavItems = listOf(
        BottomNavItem(stringResource(R.string.nav_chats), R.drawable.ic_chats, 0),
        BottomNavItem(stringResource(R.string.nav_calls), R.drawable.ic_calls, totalUnread),
        BottomNavItem(stringResource(R.string.nav_audio), R.drawable.ic_audio, missedAudioCount),
        BottomNavItem(stringResource(R.string.nav_video), R.drawable.ic_video, missedVideoCount),
        BottomNavItem(stringResource(R.string.nav_contacts), R.drawable.ic_profile, 0)
    )

    // Captured here because drawBehind's lambda is not composable and can't call isAppInDarkTheme
    // itself.
    val darkTheme = isAppInDarkTheme()

    // The transparent container lets the background drawn by drawBehind show through, and
    // innerPadding covers the status bar plus the bottom bar's height.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind { drawAuthBackground(darkTheme) },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.statusBars,
        bottomBar = {
            NavigationBar(
                containerColor = Color(0xEE0D1117),
                tonalElevation = 0.dp
            ) {
                // Both click paths set selectedBottomTab to this index, so tapping the item's area
                // or the custom tab gives the same result.
                bottomNavItems.forEachIndexed { index, item ->
                    val selected = selectedBottomTab == index
                    // The transparent indicator hides the stock selection pill; bottomBarTab draws
                    // its own highlight.
                    NavigationBarItem(
                        selected = selected,
                        onClick = { selectedBottomTab = index },
                        // Custom tab: the icon with a gradient rule above it and the label below.
                        icon = {
                            bottomBarTab(
                                item = item,
                                selected = selected,
                                onClick = { selectedBottomTab = index },
                                modifier = Modifier
                            )
                        },
                        // The label is drawn by bottomBarTab; keep the
                        // NavigationBarItem label slot empty so it doesn't add a second line.
                        label = null,
                        alwaysShowLabel = false,
                        colors = NavigationBarItemDefaults.colors(
                            indicatorColor = Color.Transparent
                        )
                    )
                }
            }
        }
    ) { innerPadding ->
        // The pages (MainScreenContent): 0 contacts home, 1 chat list, 2 calls, 3 video chats,
        // 4 profile, each given the scaffold padding. onSurface is the default content colour, so
        // text and icons without an explicit colour follow the theme.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
            // Gets innerPadding so page content clears the status bar and the tab bar.
            MainScreenContent(
                innerPadding, mainViewModel, onNavigateToChat, onNavigateToUserList, onNavigateToCall,
                onNavigateToSettings, onNavigateToNewChat, onNavigateToEditProfile, onLogout, selectedTab,
            ).invoke(currentComposer, 0)
        }
    }

    // The dialog is composed only while needsRestore is true.
    if (needsRestore) {
        // Keyed on the context and both strings, so the callback is rebuilt when any of them
        // changes and its toasts don't show stale text. A failed restore shows the reason.
        val onConfirm = remember(restoreVm, ctx, okLabel, failedReason) {
            { passphrase: String ->
                restoreVm.restore(passphrase) { ok ->
                    if (ok) {
                        // A short toast for success; the failure toast below stays longer because
                        // it carries the reason text.
                        Toast.makeText(ctx, okLabel, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(ctx, failedReason, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // Remembered on restoreVm alone, so the dismiss lambda keeps its identity across
        // recompositions.
        val onDismiss = remember(restoreVm) { { restoreVm.dismiss() } }
        // canDismiss is false while a restore runs, so the dialog can't be closed mid-restore.
        Restorekeydialog(
            canDismiss = !restoring,
            onRestore = onConfirm,
            onDismiss = onDismiss
        )
    }
}

/**
 * Draws one tab as a column: a 3 dp rule, the icon in a pill with an optional badge, then an 11 sp
 * label; selection drives the gradient rule, pill tint, label weight and label colour.
 */
@Composable
fun bottomBarTab(item: BottomNavItem, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // Remembered without keys, so each brush is built once per tab while it stays in composition.
    val gradient = remember {
        Brush.linearGradient(listOf(Color(0xFF6E8AE8), Color(0xFF66A8EA)))
    }
    val gradientSoft = remember {
        Brush.linearGradient(
            listOf(Color(0xFF6E8AE8).copy(alpha = 0.18f), Color(0xFF66A8EA).copy(alpha = 0.18f))
        )
    }
    val gradientRule = remember {
        Brush.linearGradient(
            listOf(Color(0xFF6E8AE8).copy(alpha = 0.5f), Color(0xFF66A8EA).copy(alpha = 0.5f))
        )
    }
    // Clip comes before clickable so the touch ripple stays inside the 16 dp rounded corners.
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Gradient rule above the active tab.
        Box(
            Modifier
                .width(22.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(3.dp))
                .then(if (selected) Modifier.background(gradient) else Modifier)
        )
        // Background is applied before padding, so the tinted pill also covers the 16 by 3 dp
        // padding around the icon.
        Box(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .then(
                    if (selected) {
                        // Primary colour at 14% alpha gives a faint highlight behind the selected
                        // icon.
                        Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f))
                    } else {
                        Modifier
                    }
                )
                .padding(horizontal = 16.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) {
            // The badge slot is empty unless the count is positive, so a zero or negative count
            // shows nothing.
            BadgedBox(
                badge = {
                    if (item.badgeCount > 0) {
                        // Counts above 99 are capped in the text: 150 shows "99+", while 42 shows
                        // "42".
                        Badge {
                            Text(
                                if (item.badgeCount > 99) "99+" else item.badgeCount.toString()
                            )
                        }
                    }
                }
            ) {
                // The tab title doubles as the icon's content description for accessibility.
                NavBarIcon(
                    iconRes = item.iconRes,
                    selected = selected,
                    contentDescription = item.title,
                    modifier = Modifier
                )
            }
        }
        // One line with no soft wrap and an ellipsis, so a long translated title is cut off
        // instead of wrapping the tab onto two lines.
        Text(
            item.title,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            color = if (selected) Color(0xFF6E8AE8) else Color(0xFF5E626D),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}

/**
 * Draws a drawable icon as a flat grey when unselected, or as a white shape filled with the accent
 * gradient when selected.
 */
@Composable
fun NavBarIcon(iconRes: Int, selected: Boolean, contentDescription: String?, modifier: Modifier) {
    // The same painter serves both branches, so only the tint and drawing differ.
    val painter = painterResource(iconRes)
    if (selected) {
        // Remembered only inside the selected branch; it is rebuilt when the icon becomes selected
        // again after leaving that branch.
        val gradient = remember {
            Brush.linearGradient(listOf(Color(0xFF6E8AE8), Color(0xFF66A8EA)))
        }
        // Tinted white, then painted over with the accent gradient.
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            tint = Color.White,
            modifier = modifier
                .graphicsLayer(alpha = 0.99f)
                .drawWithContent {
                    // The icon is drawn first so its pixels exist for the blend that follows.
                    drawContent()
                    // SrcAtop keeps the gradient only where the icon already has alpha; the 0.99
                    // alpha layer renders the icon offscreen so the blend sees only the icon, not
                    // what lies behind it.
                    drawRect(brush = gradient, blendMode = BlendMode.SrcAtop)
                }
        )
    } else {
        // Unselected icons get the same grey as unselected labels in bottomBarTab.
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = Color(0xFF5E626D)
        )
    }
}
