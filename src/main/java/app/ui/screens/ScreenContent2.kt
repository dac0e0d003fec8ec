/*
 * Builds one of four Compose screens for a single callable object: a login screen, a group info
 * screen, or one of two settings cards. Each constructor fixes `kind` and fills the same set of
 * untyped fields, and what each field holds depends on which constructor ran. `invoke` and
 * `content` switch on `kind` and call the matching private composable. That composable casts the
 * fields back to the types its constructor received. So the slot layout in each constructor and
 * the casts in its content function must stay in step, or the screen fails at runtime with a
 * `ClassCastException`.
 */
package app.ui.screens

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import app.core.AppColors
import app.core.cardModifier
import app.core.isDarkThemeActive
import app.media.Base64Codec
import app.ui.callbacks.ViewModelActionLambda
import app.ui.callbacks.ContextAction
import app.ui.compose.AvatarContent
import app.ui.compose.GradientButton
import app.ui.theme.drawAuthBackground
import app.ui.screens.group.GroupExitAction
import ui.screens.group.GroupInfoSlots
import app.ui.screens.group.GroupToggleAction
import app.ui.screens.group.MemberAction
import app.ui.screens.group.groupSettingRow
import app.ui.screens.group.groupToggleRow
import app.ui.screens2.SettingsToggleHandler
import app.ui.screens2.SettingsClickItem
import app.ui.screens2.SettingsSwitchItem
import app.ui.state.StateFlagAction
import com.tortara.app.data.local.entity.GroupEntity
import com.tortara.app.data.local.entity.GroupMemberEntity
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.BiometricViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import com.tortara.app.ui.viewmodel.SettingsViewModel

/**
 * Needed because every content function casts the generic slots back to parameterized `State` and
 * `MutableState` types, and those casts cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class ScreenContent2 : (Any?, Composer, Int) -> Unit {
    /**
     * Chooses the content: 0 is login, 1 is group info, 2 is the account switches card, and 3 is
     * the preferences card. Only the constructors set it. Any value other than 0 to 2 falls
     * through to the preferences card.
     */
    val kind: Int
    /**
     * Holds an `AuthViewModel` for kind 0, a `GroupInfoViewModel` for kind 1, and a
     * `SettingsViewModel` for kinds 2 and 3. Each content function casts it back to that type.
     */
    val viewModel: ViewModel
    /**
     * This field and every field after it are reused slots whose type changes with `kind`. Here,
     * kind 0 stores the login callback, kind 1 the back callback, kind 2 a `State<Boolean>` and
     * kind 3 the cache size state. To see what a slot holds, read the constructor for that kind.
     */
    val onAction: Any?
    val context: Any?
    val launcher: Any?
    val loadingState: State<*>?
    val extraState: Any?
    val screenId: Any?
    val mutableState: MutableState<*>?
    val aboutState: State<*>?
    val modeState: Any?

    private val loginContent: @Composable (PaddingValues) -> Unit = { padding -> loginScreen(padding) }
    /**
     * Wraps the private composables in lambdas so that `invoke` can hand one to the composer by
     * `kind` without calling it directly.
     */
    private val groupInfoContent: @Composable (PaddingValues) -> Unit = { padding -> groupInfoScreen(padding) }
    /**
     * The account card runs inside a `ColumnScope`, so the caller is expected to place it in a
     * column, such as a card body.
     */
    private val accountCardContent: @Composable ColumnScope.() -> Unit = { settingsAccountCard() }
    private val preferencesCardContent: @Composable ColumnScope.() -> Unit = { settingsPreferencesCard() }

    /**
     * Login screen (kind 0). The biometric view model goes in `extraState`, the activity in
     * `screenId`, username and password in `mutableState` and `aboutState`, the login state in
     * `loadingState`, and the register navigation in `modeState`.
     */
    constructor(
        vm: AuthViewModel,
        bioVm: BiometricViewModel,
        activity: FragmentActivity?,
        onLogin: () -> Unit,
        context: Context,
        launcher: ManagedActivityResultLauncher<String, Uri?>,
        username: MutableState<String>,
        password: MutableState<String>,
        loginState: State<AuthViewModel.LoginState>,
        onNavigateRegister: () -> Unit
    ) {
        kind = 0
        viewModel = vm
        extraState = bioVm
        // The activity may be null. `loginScreen` casts this slot to a nullable type, so a null
        // activity reaches the biometric action unchanged.
        screenId = activity
        this.onAction = onLogin
        this.context = context
        this.launcher = launcher
        // Username and password are stored as `MutableState`, so the text fields write straight
        // back into state the caller owns.
        mutableState = username
        aboutState = password
        loadingState = loginState
        modeState = onNavigateRegister
    }

    /**
     * Group info screen (kind 1). The group goes in `loadingState`, the admin flag in
     * `extraState`, the members in `screenId`, the invite code in `modeState`, and the two dialog
     * flags in `mutableState` and `aboutState`.
     */
    constructor(
        vm: GroupInfoViewModel,
        onBack: () -> Unit,
        context: Context,
        launcher: ManagedActivityResultLauncher<String, Uri?>,
        group: State<GroupEntity?>,
        isAdmin: State<Boolean>,
        members: State<List<GroupMemberEntity>>,
        showEditDialog: MutableState<Boolean>,
        groupCode: State<String?>,
        showAddMemberDialog: MutableState<Boolean>
    ) {
        kind = 1
        viewModel = vm
        this.onAction = onBack
        this.context = context
        this.launcher = launcher
        loadingState = group
        extraState = isAdmin
        screenId = members
        mutableState = showEditDialog
        // A null group code hides the code row in `groupInfoScreen`.
        modeState = groupCode
        aboutState = showAddMemberDialog
    }

    /**
     * Preferences card (kind 3). Apart from the language name, lock type and cache size states,
     * every slot holds a `MutableState<Boolean>` dialog flag that a row sets through
     * `StateFlagAction`.
     */
    constructor(
        vm: SettingsViewModel,
        languageName: State<String>,
        showLanguageDialog: MutableState<Boolean>,
        showThemeDialog: MutableState<Boolean>,
        lockType: State<String>,
        showLockDialog: MutableState<Boolean>,
        cacheSize: State<Long>,
        showCacheDialog: MutableState<Boolean>,
        showKeyDialog: MutableState<Boolean>,
        showShieldDialog: MutableState<Boolean>
    ) {
        kind = 3
        viewModel = vm
        loadingState = languageName
        mutableState = showLanguageDialog
        aboutState = showThemeDialog
        extraState = lockType
        screenId = showLockDialog
        // `onAction` and `context` hold states here, not a callback or a `Context`, so they are
        // read only with the kind 3 casts.
        onAction = cacheSize
        modeState = showCacheDialog
        context = showKeyDialog
        launcher = showShieldDialog
    }

    /**
     * Account card (kind 2). The slots take seven setting states in order, then the shield pending
     * state and the shield dialog flag. Seven of the nine slots are read-only `State` values.
     */
    constructor(
        vm: SettingsViewModel,
        visibilitySetting: State<Boolean>,
        checkSetting: State<Boolean>,
        editSetting: State<Boolean>,
        keySetting: State<Boolean>,
        videoSetting: State<Boolean>,
        audioSetting: State<Boolean>,
        shieldSetting: State<Boolean>,
        shieldPending: State<Boolean>,
        showShieldDialog: MutableState<Boolean>
    ) {
        kind = 2
        viewModel = vm
        loadingState = visibilitySetting
        extraState = checkSetting
        screenId = editSetting
        onAction = keySetting
        modeState = videoSetting
        context = audioSetting
        launcher = shieldSetting
        aboutState = shieldPending
        mutableState = showShieldDialog
    }

    /**
     * Composer entry point. `p1` is the padding for kinds 0 and 1, and `p2` and `p3` are passed
     * through unchanged to the chosen content.
     */
    override fun invoke(p1: Any?, p2: Composer, p3: Int): Unit {
        // Uses the same kind-to-content mapping as `content` below, so any new kind must be added
        // to both switches.
        val content: Any = when (kind) {
            0 -> loginContent
            1 -> groupInfoContent
            2 -> accountCardContent
            else -> preferencesCardContent
        }
        // A composable lambda receives the composer and the change flags as trailing arguments
        (content as androidx.compose.runtime.internal.ComposableLambda).invoke(p1, p2 as Composer, p3 as Int)
    }

    /**
     * The same dispatch for a Kotlin caller: p1 is the PaddingValues for kinds 0 and 1. Not named
     * invoke: a composable invoke(p1) compiles to the same JVM signature as the override above.
     */
    @Composable
    fun content(p1: Any?) {
        // For kinds 0 and 1 `p1` must be a `PaddingValues`, or the cast throws. For kinds 2 and 3
        // it is ignored.
        when (kind) {
            0 -> loginScreen(p1 as PaddingValues)
            1 -> groupInfoScreen(p1 as PaddingValues)
            2 -> settingsAccountCard()
            else -> settingsPreferencesCard()
        }
    }

    @Composable
    private fun groupInfoScreen(padding: PaddingValues) {
        val model = viewModel as GroupInfoViewModel
        val context = this.context as Context
        val group = loadingState as State<GroupEntity?>
        val isAdmin = extraState as State<Boolean>
        val members = screenId as State<List<GroupMemberEntity>>
        // The outer padding comes from the caller's scaffold, and the inner 16dp pads the
        // scrolling content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar is stored as a data URI; an undecodable one shows no image
                val avatarBitmap = remember(group.value?.avatar) {
                    group.value?.avatar?.let { avatar ->
                        runCatching {
                            // If the string has no "base64," marker, `substringAfter` returns it
                            // whole, so a bare Base64 string is also accepted.
                            val bytes = Base64Codec.decode(avatar.substringAfter("base64,"))
                            // `decodeByteArray` returns null for bytes it cannot decode, and
                            // `runCatching` turns decode exceptions into null. Both cases leave
                            // `avatarBitmap` null, and `AvatarContent` receives no image.
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                        }.getOrNull()
                    }
                }
                // Only admins get a clickable avatar. For other members the modifier is empty and
                // tapping does nothing.
                val avatarClick = if (isAdmin.value) {
                    val launcher = this@ScreenContent2.launcher as ManagedActivityResultLauncher<String, Uri?>
                    // The avatar opens the file chooser with code 2, while the login screen uses
                    // code 0 on the same kind of launcher. The action is rebuilt only if the
                    // launcher changes.
                    val launchAction = remember(launcher) { FileChooserLambda(launcher, 2) }
                    Modifier.clickable { launchAction.invoke() }
                } else {
                    Modifier
                }
                Surface(
                    modifier = Modifier.size(56.dp).then(avatarClick),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                    content = AvatarContent(avatarBitmap, 6)
                )
                Column(
                    modifier = Modifier
                        .padding(start = 14.dp)
                        .fillMaxWidth()
                ) {
                    // Shows the fallback title while the group state is still null.
                    Text(
                        text = group.value?.name ?: stringResource(2131755340),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        text = pluralStringResource(2131623936, members.value.size, members.value.size),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (isAdmin.value) {
                        Text(
                            text = stringResource(2131755373),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 14.dp))
            if (isAdmin.value) {
                Text(
                    text = stringResource(2131755344),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleSmall
                )
                // `mutableState` holds the edit dialog flag for kind 1, so `!!` never throws on
                // this path. With no key, `remember` keeps the first action for as long as the
                // screen stays composed.
                groupSettingRow(
                    stringResource(2131755367),
                    remember { StateFlagAction(mutableState!!, 5) }
                )
                groupToggleRow(
                    stringResource(2131755372),
                    group.value?.rosterVisibleToAll == true,
                    remember(model) { GroupToggleAction(model, 0) }
                )
                groupToggleRow(
                    stringResource(2131755371),
                    group.value?.showSenderIdentityInChat != false,
                    remember(model) { GroupToggleAction(model, 1) }
                )
                // `modeState` is the invite code state. The code row appears only once the code is
                // non-null.
                val code = (modeState as State<String?>).value
                if (code != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(2131755353),
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = code.take(28) + "\u2026",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        IconButton(
                            onClick = remember(context, code) { ContextAction(3, context, code) },
                            content = GroupInfoSlots.codeButtonContent
                        )
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
            }
            // Admins always see the roster. Other members see it only when the group allows it or
            // when the group mode is "PEER".
            if (isAdmin.value || group.value?.rosterVisibleToAll == true || group.value?.mode == "PEER") {
                Text(
                    text = stringResource(2131755510),
                    style = MaterialTheme.typography.titleSmall
                )
                for (member in members.value) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            val isSelf = member.memberId == group.value?.myMemberId
                            // If a member has no display name, the member's own row shows the self
                            // label and every other row shows the first 8 characters of the member
                            // ID.
                            val displayName = member.displayName
                                ?: if (isSelf) stringResource(2131755768) else member.memberId.take(8)
                            Text(
                                text = displayName,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = stringResource(if (member.role == "ADMIN") 2131755368 else 2131755369),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // Admin controls never appear on the admin's own row, and never for
                        // non-admins.
                        if (isAdmin.value && member.memberId != group.value?.myMemberId) {
                            // The code 0 button appears only for members who are not yet admins.
                            // The code 1 button below appears on every other member's row.
                            if (member.role != "ADMIN") {
                                TextButton(
                                    onClick = remember(model, member) { MemberAction(model, member, 0) },
                                    content = GroupInfoSlots.nonAdminMemberButtonContent
                                )
                            }
                            TextButton(
                                onClick = remember(model, member) { MemberAction(model, member, 1) },
                                content = GroupInfoSlots.memberButtonContent
                            )
                        }
                    }
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
            if (isAdmin.value) {
                // `aboutState` holds the add-member dialog flag for kind 1. Code 6 tells this
                // action apart from the edit flag's code 5.
                val showAddMember = remember { StateFlagAction(aboutState as MutableState<Boolean>, 6) }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .clickable { showAddMember() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.GroupAdd,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = stringResource(2131755354),
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
            }
            // Both messages are read here because `stringResource` is composable and cannot run
            // inside the `remember` blocks. Each message is also a `remember` key, so a locale
            // change rebuilds the action.
            val exitMessage = stringResource(2131755363)
            val adminExitMessage = stringResource(2131755347)
            val onBack = onAction as () -> Unit
            // Every member gets the code 0 exit action.
            TextButton(
                onClick = remember(model, onBack, context, exitMessage) {
                    GroupExitAction(model, onBack, context, exitMessage, 0)
                },
                modifier = Modifier.fillMaxWidth(),
                content = GroupInfoSlots.exitButtonContent
            )
            // Admins also get the code 1 action, which carries its own message.
            if (isAdmin.value) {
                TextButton(
                    onClick = remember(model, onBack, context, adminExitMessage) {
                        GroupExitAction(model, onBack, context, adminExitMessage, 1)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = GroupInfoSlots.adminExitButtonContent
                )
            }
        }
    }

    @Composable
    private fun loginScreen(padding: PaddingValues) {
        val model = viewModel as AuthViewModel
        val bioVm = extraState as BiometricViewModel
        val username = mutableState as MutableState<String>
        val password = aboutState as MutableState<String>
        val loginState = loadingState as State<AuthViewModel.LoginState>
        // Read during composition because the `drawBehind` lambda is not composable. The captured
        // value is then used when drawing.
        val isDark = isDarkThemeActive()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind { drawAuthBackground(isDark) }
        ) {
            // `imePadding` comes after `verticalScroll`, so the scrolling area shrinks when the
            // keyboard opens and the fields can scroll into view.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                authBrandMark()
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = stringResource(2131755764),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    text = stringResource(2131755686),
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(28.dp))
                // Each keystroke writes into the caller's `MutableState`, which recomposes the
                // field and the button's enabled check.
                authField(
                    username.value,
                    { username.value = it },
                    stringResource(2131755529),
                    Icons.Default.Person,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Pressing Done on the keyboard runs the login action with code 0, and the button
                // below uses code 1. Both actions capture the state objects, not their current
                // values, so keying only on `model` still lets them read the latest text.
                authField(
                    password.value,
                    { password.value = it },
                    stringResource(2131755552),
                    Icons.Default.Lock,
                    isPassword = true,
                    imeAction = ImeAction.Done,
                    onImeAction = remember(model) { LoginActionLambda(model, username, password, 0) }
                )
                Spacer(modifier = Modifier.height(24.dp))
                GradientButton(
                    stringResource(2131755685),
                    remember(model) { LoginActionLambda(model, username, password, 1) },
                    enabled = username.value.isNotBlank() && password.value.isNotBlank(),
                    isLoading = loginState.value is AuthViewModel.LoginState.Loading
                )
                Spacer(modifier = Modifier.height(18.dp))
                // Both checks run on every recomposition. The biometric row appears only when the
                // device supports biometrics and the user has turned them on.
                if (bioVm.isBiometricAvailable() && bioVm.isBiometricEnabled()) {
                    val activity = screenId as FragmentActivity?
                    val onLogin = onAction as () -> Unit
                    val context = this@ScreenContent2.context as Context
                    Row(
                        modifier = Modifier.clickable(
                            onClick = remember(activity, bioVm, model, onLogin, context) {
                                // The action's result is dropped by the wrapping lambda, so
                                // `clickable` receives a plain `() -> Unit`.
                                ViewModelActionLambda(activity, bioVm, model, onLogin, context)
                            }.let { action -> { action.invoke(); Unit } }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AppColors.accent
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = stringResource(2131755448),
                            color = AppColors.accent,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    Spacer(modifier = Modifier.height(14.dp))
                }
                Row(horizontalArrangement = Arrangement.Center) {
                    Text(
                        text = stringResource(2131755267) + " ",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // `modeState` holds the register navigation callback for kind 0.
                    val onNavigateRegister = modeState as () -> Unit
                    Text(
                        text = stringResource(2131755687),
                        modifier = Modifier.clickable { onNavigateRegister() },
                        color = AppColors.accent,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Spacer(modifier = Modifier.height(18.dp))
                // Here the launcher is a real `ManagedActivityResultLauncher`. On the login screen
                // it is opened with code 0.
                val launcher = this@ScreenContent2.launcher as ManagedActivityResultLauncher<String, Uri?>
                Row(
                    modifier = cardModifier(14, Modifier.fillMaxWidth())
                        .clickable(onClick = remember(launcher) { FileChooserLambda(launcher, 0) })
                        .padding(vertical = 15.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.VpnKey,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = AppColors.accent
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = stringResource(2131755635),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                authFootnote(stringResource(2131755773), Icons.Default.Lock)
            }
        }
    }

    @Composable
    private fun settingsAccountCard() {
        val model = viewModel as SettingsViewModel
        SettingsSwitchItem(
            Icons.Default.Visibility,
            stringResource(2131755681),
            stringResource(2131755682),
            (loadingState as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 2) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.CheckCircle,
            stringResource(2131755594),
            stringResource(2131755595),
            (extraState as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 3) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.Edit,
            stringResource(2131755736),
            stringResource(2131755737),
            (screenId as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 4) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.VpnKey,
            stringResource(2131755376),
            stringResource(2131755377),
            (onAction as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 5) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.Videocam,
            stringResource(2131755380),
            stringResource(2131755381),
            (modeState as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 6) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        SettingsSwitchItem(
            Icons.Default.GraphicEq,
            stringResource(2131755661),
            stringResource(2131755662),
            (context as State<Boolean>).value,
            remember(model) { SettingsToggleHandler(model, 7) }.let { handler -> { checked: Boolean -> handler.invoke(checked); Unit } }
        )
        HorizontalDivider()
        // For kind 2, `launcher` and `aboutState` hold the shield setting and its pending flag,
        // not a launcher or dialog flag.
        val shieldSetting = launcher as State<Boolean>
        val shieldPending = aboutState as State<Boolean>
        // This switch does not call the view model. It only sets the dialog flag in
        // `mutableState`. It is enabled only while the setting is off and no change is pending, so
        // once the setting is on it cannot be switched back here. The subtitle resource depends on
        // the current value.
        SettingsSwitchItem(
            Icons.Default.Shield,
            stringResource(2131755060),
            stringResource(if (shieldSetting.value) 2131755059 else 2131755058),
            shieldSetting.value,
            { (mutableState as MutableState<Boolean>).value = it },
            enabled = !shieldSetting.value && !shieldPending.value
        )
    }

    @Composable
    private fun settingsPreferencesCard() {
        val model = viewModel as SettingsViewModel
        SettingsClickItem(
            Icons.Default.Language,
            stringResource(2131755394),
            (loadingState as State<String>).value,
            remember { StateFlagAction(mutableState!!, 23) }
        )
        HorizontalDivider()
        // Collects the view model's theme flow, so the label updates as soon as the theme changes.
        val themeMode = model.themeMode.collectAsState()
        val themeTitle = stringResource(2131755711)
        // Maps the three theme ordinals 0 to 2 to labels. Any other ordinal throws.
        val themeLabel = when (themeMode.value.ordinal) {
            0 -> stringResource(2131755714)
            1 -> stringResource(2131755713)
            2 -> stringResource(2131755712)
            else -> throw NoWhenBranchMatchedException()
        }
        SettingsClickItem(
            Icons.Default.Palette,
            themeTitle,
            themeLabel,
            remember { StateFlagAction(aboutState as MutableState<Boolean>, 24) }
        )
        HorizontalDivider()
        val lockTitle = stringResource(2131755094)
        // Three lock names are matched exactly. Any other value, including different letter case,
        // gets the fallback label.
        val lockLabel = when ((extraState as State<String>).value) {
            "biometric" -> stringResource(2131755090)
            "pin" -> stringResource(2131755093)
            "pattern" -> stringResource(2131755092)
            else -> stringResource(2131755091)
        }
        SettingsClickItem(
            Icons.Default.Lock,
            lockTitle,
            lockLabel,
            remember { StateFlagAction(screenId as MutableState<Boolean>, 25) }
        )
        HorizontalDivider()
        SettingsClickItem(
            Icons.Default.Storage,
            stringResource(2131755194),
            model.formatCacheSize((onAction as State<Long>).value).toString(),
            remember { StateFlagAction(modeState as MutableState<Boolean>, 26) }
        )
        HorizontalDivider()
        SettingsClickItem(
            Icons.Default.VpnKey,
            stringResource(2131755105),
            stringResource(2131755107),
            remember { StateFlagAction(context as MutableState<Boolean>, 27) }
        )
        HorizontalDivider()
        SettingsClickItem(
            Icons.Default.Shield,
            stringResource(2131755677),
            stringResource(2131755678),
            remember { StateFlagAction(launcher as MutableState<Boolean>, 28) }
        )
    }
}
