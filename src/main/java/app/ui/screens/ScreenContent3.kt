/*
 * Draws one piece of screen chrome chosen by an integer index: a back button, a top app bar, a
 * floating action button or an edit action. Each top bar builds its navigation icon by invoking a
 * fresh ScreenContent3 with another index, so the bar and its button share the same onBack
 * callback. Every clickable element here, including the floating action button and the edit
 * button, runs onBack when pressed.
 */
package app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.compose.ActionIconButton
import app.ui.compose.GlassIconButton
import ui.screens.group.GroupInfoSlots
import app.ui.screens2.BlockedUsersSlots
import app.ui.screens2.SettingsLogoutLabel
import app.ui.newchat.ChatScreenComposables
import app.ui.newchat.ProfileComposables
import app.ui.screens.verification.VerifyIdentitySlots
import app.ui.theme.AppColors
import com.tortara.app.R

/** Content of the floating action button (index 3): the add icon, as on the chat list. */
private val FabContent: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }

// The index selects which screen's top bar, navigation icon or action button is drawn.
class ScreenContent3(val index: Int, val onBack: () -> Unit) {
    /**
     * The opt-in is needed because TopAppBar is marked as experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Any index outside 0 to 17, including negative values, falls through to the else branch
        // and draws the verification title bar.
        when (index) {
            0 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            // The navigation icon comes from index 0, and the transparent container lets whatever
            // lies behind the bar show through.
            1 -> TopAppBar(
                ScreenTitle.title,
                navigationIcon = { ScreenContent3(0, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            // This matches index 0 but adds 8 dp of start padding; the modifier and icon are
            // passed by position, so their order must match GlassIconButton's parameters.
            2 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                Modifier.padding(
                    start = 8.dp
                ),
                Icons.AutoMirrored.Filled.ArrowBack
            )

            // Even though the callback is named onBack, it is what runs when the floating action
            // button is clicked.
            3 -> FloatingActionButton(
                onBack,
                containerColor = AppColors.fabContainer,
                content = FabContent
            )

            // A plain IconButton whose content is GroupInfoSlots.navigationIcon; index 5 embeds it
            // as its navigation icon.
            4 -> IconButton(onBack, content = GroupInfoSlots.navigationIcon)
            // No colors argument is passed, so this bar keeps the default top bar colors, unlike
            // the other bars here.
            5 -> TopAppBar(
                GroupInfoSlots.title,
                navigationIcon = { ScreenContent3(4, onBack)() }
            )

            // This uses R.string.back instead of back_cd, as index 11 does, so its content
            // description can differ from the other back buttons.
            6 -> GlassIconButton(
                onBack,
                stringResource(R.string.back),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            7 -> TopAppBar(
                BlockedUsersSlots.title,
                navigationIcon = { ScreenContent3(6, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            8 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            // The edit-contact action calls onBack, just like the other buttons.
            9 -> ActionIconButton(
                icon = Icons.Default.Edit,
                contentDescription = stringResource(R.string.edit_contact_cd),
                onClick = onBack
            )

            // Unlike the other bars, this one takes its navigation icon from the index after it
            // (11), not the one before.
            10 -> TopAppBar(
                SettingsLogoutLabel.title,
                navigationIcon = { ScreenContent3(11, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            11 -> GlassIconButton(
                onBack,
                stringResource(R.string.back),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            12 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            13 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            // The title invokes the stored chat header lambda directly, passing the current
            // composer and 0 as its second argument.
            14 -> TopAppBar(
                { ChatScreenComposables.chatHeaderLambda.invoke(currentComposer, 0) },
                navigationIcon = { ScreenContent3(13, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            15 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            // This follows the same pattern as index 14, using the profile header and index 15 as
            // the navigation icon.
            16 -> TopAppBar(
                { ProfileComposables.profileHeaderLambda.invoke(currentComposer, 0) },
                navigationIcon = { ScreenContent3(15, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            // The else branch's verification bar embeds this button and sets onSurface colors for
            // both its title and its navigation icon.
            17 -> GlassIconButton(
                onBack,
                stringResource(R.string.back_cd),
                icon = Icons.AutoMirrored.Filled.ArrowBack
            )

            else -> TopAppBar(
                VerifyIdentitySlots.title,
                navigationIcon = { ScreenContent3(17, onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        }
    }
}
