/*
 * Renders the settings screen as one vertically scrolling column of titled sections. Each section
 * is a flat, transparent, rounded card whose rows come from a helper content class.
 * SettingsContent keeps no state of its own: it holds every State, dialog flag and callback those
 * rows need, and on each invoke hands each card's helper only the subset it uses. Dialog flags are
 * passed as MutableState so rows can open a dialog by writing the flag, while the other values are
 * read-only State. The section order is fixed (auth, general, account, security, advanced, about,
 * legal), followed by version and build text.
 */
package app.ui.screens2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.core.ComposeHelpers
import app.ui.callbacks.ComposeContentLambda
import app.ui.screens.ScreenContent2
import app.ui.screens.ItemContentLambda
import app.tor.CircuitInfo
import app.tor.TorStatus
import androidx.compose.runtime.currentComposer
import app.ui.theme.AccentColors
import app.ui.theme.AppColors
import com.tortara.app.R
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * Every parameter is forwarded unchanged to exactly one card helper in invoke. context goes only
 * to the security card, uriHandler only to the about card, and viewModel to the auth, general,
 * security and advanced cards.
 */
class SettingsContent(
    val viewModel: SettingsViewModel,
    val notificationsEnabled: State<Boolean>,
    val soundEnabled: State<Boolean>,
    val vibrationEnabled: State<Boolean>,
    val showOnlineStatus: State<Boolean>,
    val readReceipts: State<Boolean>,
    val sendTypingIndicator: State<Boolean>,
    val relayOnlyCalls: State<Boolean>,
    val hqVideoH264: State<Boolean>,
    val secureAudioCbr: State<Boolean>,
    val anonymousMode: State<Boolean>,
    val anonymizing: State<Boolean>,
    val showAnonymizeDialog: MutableState<Boolean>,
    val torState: State<TorStatus>,
    val context: Context,
    val onNavigateBlockedUsers: () -> Unit,
    val proxyEnabled: State<Boolean>,
    val torCircuitInfo: State<CircuitInfo?>,
    val torVersion: State<String?>,
    val autoDownloadMedia: State<Boolean>,
    val selectedLanguage: State<String>,
    val showLanguageDialog: MutableState<Boolean>,
    val showThemeDialog: MutableState<Boolean>,
    val appLockMethod: State<String>,
    val showAppLockSetup: MutableState<Boolean>,
    val cacheSize: State<Long>,
    val showClearCacheDialog: MutableState<Boolean>,
    val showKeyBackupDialog: MutableState<Boolean>,
    val showKeyRestoreDialog: MutableState<Boolean>,
    val uriHandler: UriHandler,
    val showClearHistoryDialog: MutableState<Boolean>,
    val showLogoutDialog: MutableState<Boolean>,
    val showDeleteAccountDialog: MutableState<Boolean>,
    val showLeaveDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The incoming padding is applied before verticalScroll, so the scaffold insets stay
        // outside the scrolling viewport. The later 16.dp padding sits inside the scroll and moves
        // with the content.
        Column(
            modifier = Modifier.fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Every section header uses this pattern: 16.dp start padding, 8.dp bottom padding and
            // titleSmall style. Only the colour changes for the about and legal headers.
            Text(
                stringResource(R.string.settings_section_auth),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = AppColors.text,
                style = MaterialTheme.typography.titleSmall,
            )

            // The container colour is transparent and the default elevation is zero, so the card
            // adds no fill or shadow of its own. Any other look comes from
            // AccentColors.cardModifier wrapped around the full-width modifier.
            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // Passing this hands the card's ColumnScope to the helper, so its rows lay out in
                // the card's column. The auth card receives the view model, three toggles and the
                // literal 2.
                SettingsCardLambda(viewModel, notificationsEnabled, soundEnabled, vibrationEnabled, 2).Content(this)
            }

            // A 24-unit spacer precedes every section header after the first and also follows the
            // last card.
            ComposeHelpers.spacer(24f, Modifier)
            Text(
                stringResource(R.string.settings_section_general),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = AppColors.text,
                style = MaterialTheme.typography.titleSmall,
            )

            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // ScreenContent2 is invoked directly with the card scope, the current composer and
                // 0, rather than through ordinary composable call syntax. This general card
                // receives seven Boolean toggles, the anonymizing state and the anonymize dialog
                // flag.
                ScreenContent2(
                    viewModel,
                    showOnlineStatus,
                    readReceipts,
                    sendTypingIndicator,
                    relayOnlyCalls,
                    hqVideoH264,
                    secureAudioCbr,
                    anonymousMode,
                    anonymizing,
                    showAnonymizeDialog,
                ).invoke(this, currentComposer, 0)
            }

            ComposeHelpers.spacer(24f, Modifier)

            Text(
                stringResource(R.string.settings_section_account),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = AppColors.text,
                style = MaterialTheme.typography.titleSmall,
            )

            // Unlike the other cards, this one takes a prebuilt content lambda from
            // SettingsLogoutLabel instead of a trailing lambda. As a result, none of this class's
            // state reaches the account card.
            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                ),
                content = SettingsLogoutLabel.accountCardContent,
            )

            ComposeHelpers.spacer(24f, Modifier)
            Text(
                stringResource(R.string.settings_section_security),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = AppColors.text,
                style = MaterialTheme.typography.titleSmall,
            )

            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // The security card gets the Tor status, context, blocked-users navigation
                // callback, proxy and auto-download toggles, plus the circuit info and Tor
                // version. The last two are nullable State values, so the helper must handle them
                // being absent.
                ItemContentLambda(
                    viewModel,
                    torState,
                    context,
                    onNavigateBlockedUsers,
                    proxyEnabled,
                    torCircuitInfo,
                    torVersion,
                    autoDownloadMedia,
                ).invoke(this)
            }

            ComposeHelpers.spacer(24f, Modifier)
            Text(
                stringResource(R.string.settings_section_advanced),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = AppColors.text,
                style = MaterialTheme.typography.titleSmall,
            )

            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // This is the same ScreenContent2 name as the general card but with a different
                // argument list: language, theme, app lock, cache and key backup or restore state
                // and dialog flags.
                ScreenContent2(
                    viewModel,
                    selectedLanguage,
                    showLanguageDialog,
                    showThemeDialog,
                    appLockMethod,
                    showAppLockSetup,
                    cacheSize,
                    showClearCacheDialog,
                    showKeyBackupDialog,
                    showKeyRestoreDialog,
                ).invoke(this, currentComposer, 0)
            }

            ComposeHelpers.spacer(24f, Modifier)
            // The about header uses the theme's onSurfaceVariant colour instead of AppColors.text.
            Text(
                stringResource(R.string.settings_section_about),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleSmall,
            )

            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // The about card receives only the uriHandler and the literal 4, and is invoked
                // with an explicit composer like the ScreenContent2 calls.
                ComposeContentLambda(uriHandler, 4).invoke(this, currentComposer, 0)
            }

            ComposeHelpers.spacer(24f, Modifier)
            // The legal header is drawn in the theme's error colour, unlike the other section
            // headers.
            Text(
                stringResource(R.string.settings_section_legal),
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall,
            )

            Card(
                modifier = AccentColors.cardModifier(Modifier.fillMaxWidth()),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Transparent,
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                )
            ) {
                // This SettingsCardLambda form takes four MutableState values and no view model,
                // unlike the auth card's call.
                SettingsCardLambda(
                    showClearHistoryDialog,
                    showLogoutDialog,
                    showDeleteAccountDialog,
                    showLeaveDialog,
                ).Content(this)
            }
            // This spacer separates the last card from the two footer lines, which have start
            // padding only and no bottom padding.
            ComposeHelpers.spacer(24f, Modifier)
            // settings_version is formatted with a fixed literal argument, so the shown version
            // comes from this string and not from any other source.
            Text(
                stringResource(R.string.settings_version, "1.2.48 (173)"),
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // The build-info resource is read with no format arguments.
            Text(
                stringResource(R.string.settings_build_info),
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
