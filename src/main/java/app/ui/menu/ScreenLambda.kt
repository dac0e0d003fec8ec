/*
 * Renders the content of several screens from one Function3 object: a calls list with a call
 * dialog, the edit profile save button, the profile page, and group invite preview rows in the new
 * chat list. The composition runtime calls invoke with a scope or padding, the current Composer
 * and the changed bit flags, and tag picks the branch. Each branch casts the five stored slots
 * back to the types it expects, so a constructor and the branch it feeds must keep the same slot
 * order. Each branch uses the changed flags and composer.skipping to decide whether to compose or
 * skip, and keeps its click handlers in remembered slots that are rebuilt when their keys change.
 */
package app.ui.menu

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.CallsViewModel
import com.tortara.app.ui.viewmodel.EditProfileViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel
import app.serialization.ActionThunk
import app.ui.callbacks.ViewModelActionLambda
import app.ui.compose.AvatarImage
import app.ui.compose.GroupInviteCard
import app.ui.compose.UiActionLambda
import app.ui.compose.BrandHeader
import app.ui.compose.composeIn
import app.ui.screens.MultiActionLambda
import app.ui.screens2.StateSetAction
import app.ui.theme.AppColors
import java.util.Locale

// Composable content for the calls, profile, edit profile and new chat screens; `tag` selects which one runs.
@Suppress("UNCHECKED_CAST")
class ScreenLambda(val second: Any?, first: Any?, third: Any?, val fourth: Any?, val fifth: Any?, val tag: Int) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * first and third are plain constructor parameters kept here, while second, fourth and fifth
     * are declared in the primary constructor. What each slot holds depends on tag. For example,
     * the profile constructor puts userState in first and onTopBarAction in third, and the edit
     * profile constructor puts isSaving in first and lastNameState in third.
     */
    val first = first
    val third = third

    // Profile screen content
    constructor(onSettings: () -> Unit, onTopBarAction: () -> Unit, viewModel: AuthViewModel, onLogout: () -> Unit, userState: State<CurrentUser?>) :
        this(onSettings, userState, onTopBarAction, viewModel, onLogout, 2)

    // Edit profile top bar actions
    constructor(viewModel: EditProfileViewModel, isSaving: State<Boolean>, firstNameState: MutableState<String>, lastNameState: MutableState<String>, bioState: MutableState<String>) :
        this(viewModel, isSaving, lastNameState, firstNameState, bioState, 1)

    // New chat group invite preview item
    constructor(viewModel: NewChatViewModel, context: Context, successMessage: String, failureMessage: String, inputState: MutableState<String>) :
        this(viewModel, context, successMessage, inputState, failureMessage, 3)

    /**
     * p1 is the branch's scope or padding, p2 is the active Composer and p3 holds the changed bit
     * flags. Tags 0 to 3 have their own branches, and any other tag falls to the else branch,
     * which expects the invite preview in second. No secondary constructor builds tag 0 or the
     * else case, so both are reached only through the primary constructor.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (this.tag) {
    0 -> {
                val paddingValues = p1 as PaddingValues
                val composer: Composer = p2 as Composer
                val realChangedInt: Int = p3 as Int
                var changedInt = realChangedInt
                // When bits 2 and 4 are both clear, the caller has not said whether the padding
                // changed. composer.changed then decides: 4 marks it as changed and 2 as the same.
                if ((changedInt and 6) == 0) {
                    changedInt = changedInt or (if (composer.changed(paddingValues)) 4 else 2)
                }
                // The body is skipped only when the value masked with 19 is exactly 18 and the
                // composer is skipping. For example, changed 16 with the same padding becomes 18,
                // and 18 and 19 is 18, so it skips. A changed padding gives 20, and 20 and 19 is
                // 16, so it composes. Setting bit 1 forces composition.
                if ((changedInt and 19) != 18 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(1453303837, changedInt, -1, "com.tortara.app.ui.screens.calls.CallsScreen.<anonymous> (CallsScreen.kt:84)")
                    }
                    // These slot reads mirror the primary constructor order used for the calls
                    // screen: second is onSettings, first is callsState, third is the view model,
                    // fourth is the selected call and fifth is the call action callback.
                    val onSettings: () -> Unit = this.second as () -> Unit
                    val callsState: State<List<*>> = this.first as State<List<*>>
                    val selectedCall: MutableState<Call?> = this.fourth as MutableState<Call?>
                    val callsViewModel: CallsViewModel = this.third as CallsViewModel
                    val onCallAction: (Call, Boolean) -> Unit = this.fifth as (Call, Boolean) -> Unit
                    composeIn(composer) {
                    val modifier: Modifier = Modifier.fillMaxSize().padding(paddingValues)
                    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    BrandHeader(onSettings, false)
                    val text: String = stringResource(2131755155)
                    val theme = MaterialTheme
                    val headlineMedium: TextStyle = theme.typography.headlineMedium
                    val bold: FontWeight = FontWeight.Bold
                    val fourDp: Float = 16f
                    val sixDp: Float = 2f
                    val twoDp: Float = 8f
                    Text(
                        text,
                        Modifier.padding(start = fourDp.dp, top = sixDp.dp, end = fourDp.dp, bottom = twoDp.dp),
                        fontWeight = bold,
                        style = headlineMedium
                    )
                    // weight with fill set to true gives the Box all the height left after the
                    // header and title, so the list or placeholder fills only the remaining space.
                    val modifier2: Modifier = Modifier.fillMaxWidth().weight(1f, true)
                    Box(modifier2, contentAlignment = Alignment.TopStart) {
                    // Reading callsState.value here ties this scope to the state. A list going
                    // from empty to non-empty recomposes and swaps the placeholder for the
                    // LazyColumn.
                    if (callsState.value.isEmpty()) {
                        val modifier4: Modifier = Modifier.fillMaxSize().padding(32.dp)
                        val verticalCenter: Arrangement.HorizontalOrVertical = Arrangement.Center
                        val centerHorizontally: Alignment.Horizontal = Alignment.CenterHorizontally
                        Column(modifier4, verticalArrangement = verticalCenter, horizontalAlignment = centerHorizontally) {
                        val call: ImageVector = Icons.Default.Call
                        val onSurfaceVariant: Color = theme.colorScheme.onSurfaceVariant
                        // Only the 16 dp gap below the icon is set.
                        Icon(call, null, Modifier.padding(bottom = fourDp.dp), onSurfaceVariant)
                        val text2: String = stringResource(2131755534)
                        val titleLarge: TextStyle = theme.typography.titleLarge
                        Text(
                            text2,
                            color = theme.colorScheme.onSurfaceVariant,
                            style = titleLarge
                        )
                        HeightSpacer(twoDp, Modifier)
                        val body: String = stringResource(2131755154)

                        Text(
                            body, color = theme.colorScheme.onSurfaceVariant, style = theme.typography.bodyMedium
                        )
                        }
                    } else {
                        val modifier6: Modifier = Modifier.fillMaxSize()
                        // The list gets 16 dp at the sides, 4 dp on top and none at the bottom,
                        // with 9 dp between items.
                        val padding: PaddingValues = PaddingValues(
                            start = fourDp.dp,
                            top = 4.dp,
                            end = fourDp.dp,
                            bottom = 0.dp
                        )
                        val spacedBy: Arrangement.Vertical = Arrangement.spacedBy(9.dp)
                        // Keyed on callsState and callsViewModel only. A new selectedCall object
                        // alone does not rebuild the list content.
                        val listContent = remember(callsState, callsViewModel) {
                            CallListContent(callsState, callsViewModel, selectedCall)
                        }

                        LazyColumn(modifier6, contentPadding = padding, verticalArrangement = spacedBy, content = listContent)
                    }
                    // The dialog is composed inside the same Box, after the list or placeholder,
                    // whenever a call is selected. It is not composed when selectedCall is null.
                    val call2: Call? = selectedCall.value
                    if (call2 != null) {

                        // An empty participantIds list gives an empty chatId instead of throwing.
                        val chatId: String = call2.participantIds.firstOrNull() ?: ""
                        val otherName: String? = call2.otherUser?.displayName
                        // The resource fallback applies when there is no other user or when the
                        // user has a null display name.
                        val displayName: String = otherName ?: stringResource(2131755740)
                        val avatarUrl: String? = call2.otherUser?.avatar
                        // "??" is used when otherUser is null or its initials are null.
                        val initials: String = call2.otherUser?.initials ?: "??"
                        val chat2: CallPeer = CallPeer(chatId, displayName, avatarUrl, initials)
                        // The remembered slots are read in a fixed order: primary action,
                        // secondary action, dismiss.
                        // The two actions differ only in the last argument, 0 for the primary
                        // and 1 for the secondary. Both are rebuilt when the callback or the
                        // call instance changes.
                        val openChat: () -> Unit = remember(onCallAction, call2) { CallAction(onCallAction, call2, selectedCall, 0) }

                        val callback: () -> Unit = remember(onCallAction, call2) { CallAction(onCallAction, call2, selectedCall, 1) }
                        // No input is compared here. The dismiss action is built once and kept for
                        // as long as the group lives.
                        val dismiss = remember { StateSetAction(selectedCall, 15) }
                        CallDialog(chat2, openChat, callback, dismiss as () -> Unit)
                    }
                    }
                    }
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // While skipping, the composer keeps the output from the last composition for
                    // this whole group.
                    composer.skipToGroupEnd()
                }
            }
    1 -> {
                // The edit profile constructor stored the view model in second, isSaving in first,
                // lastNameState in third, firstNameState in fourth and bioState in fifth.
                val rowScope: RowScope = p1 as RowScope
                val composer: Composer = p2 as Composer
                var changedInt2: Int = p3 as Int
                // RowScope is never compared, so only bits 1 and 16 matter. The masked value 16,
                // with bit 1 clear and bit 16 set, together with a skipping composer, skips the
                // body.
                if ((changedInt2 and 17) != 16 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(1082005842, changedInt2, -1, "com.tortara.app.ui.screens.profile.EditProfileScreen.<anonymous>.<anonymous> (EditProfileScreen.kt:121)")
                    }
                    // While isSaving is true, a spinner takes the place of the save button. The
                    // two branches use different replace group keys, so the slot that holds the
                    // remembered save action exists only in the button branch.
                    if ((this.first as State<Boolean>).value) {
                        composer.startReplaceGroup(306527184)
                        composeIn(composer) { CircularProgressIndicator(Modifier.padding(16.dp), color = AppColors.accent, strokeWidth = 2.dp) }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(306799023)
                        val viewModel: EditProfileViewModel = this.second as EditProfileViewModel
                        // Only the view model instance is compared, so the three text states are
                        // not keys. The action is rebuilt when a new view model arrives or on the
                        // first composition, when the slot holds Composer.Empty.
                        val changedInstance: Boolean = composer.changedInstance(viewModel)
                        var saveAction: Any? = composer.rememberedValue()
                        if (changedInstance || (saveAction == Composer.Empty)) {
                            // The state slots are passed in the order first name (fourth), last
                            // name (third), bio (fifth), which undoes the swap made by the
                            // constructor.
                            saveAction = UiActionLambda(viewModel, this.fourth as MutableState<String>, this.third as MutableState<String>, this.fifth as MutableState<String>)
                            composer.updateRememberedValue(saveAction)
                        }
                        composeIn(composer) { IconButton(saveAction as () -> Unit, content = ProfileSingletons.actionIcon) }
                        composer.endReplaceGroup()
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    2 -> {
                // The same changed flag test as the calls branch applies here: padding state is
                // resolved first, then a masked 18 with a skipping composer skips.
                val paddingValues2: PaddingValues = p1 as PaddingValues
                val composer: Composer = p2 as Composer
                var changedInt3: Int = p3 as Int
                if ((changedInt3 and 6) == 0) {
                    changedInt3 = changedInt3 or (if (composer.changed(paddingValues2)) 4 else 2)
                }
                if ((changedInt3 and 19) != 18 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(1804585750, changedInt3, -1, "com.tortara.app.ui.screens.profile.ProfileScreen.<anonymous> (ProfileScreen.kt:104)")
                    }
                    val onSettings: () -> Unit = this.second as () -> Unit
                    val onTopBarAction: () -> Unit = this.third as () -> Unit
                    val userState: State<CurrentUser?> = this.first as State<CurrentUser?>
                    val authViewModel: AuthViewModel = this.fourth as AuthViewModel
                    val onLogout: () -> Unit = this.fifth as () -> Unit
                    composeIn(composer) {
                    val modifier7: Modifier = Modifier.fillMaxSize().padding(paddingValues2)
                    Column(modifier7, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The top bar action content is wrapped in a remembered composable lambda with
                    // a fixed key. It is then called from rightContent with the current composer
                    // and 0 changed flags, so it compares nothing itself.
                    val lambda: ComposableLambda = rememberComposableLambda(-1336963768, true, TopBarActions(9, onTopBarAction))

                    BrandHeader(onSettings, false, rightContent = { lambda.invoke(currentComposer, 0) })
                    // Starts at offset 0. The remembered state keeps the scroll position across
                    // recompositions.
                    val verticalScrollState: ScrollState = rememberScrollState(0)
                    // Enabled, fling behaviour and reverse scrolling take their defaults.
                    val modifier9: Modifier = Modifier.fillMaxSize().verticalScroll(verticalScrollState)
                    val fourDp2: Float = 16f
                    val modifier10: Modifier = modifier9.padding(fourDp2.dp)
                    val top2: Arrangement.Vertical = Arrangement.Top
                    val centerHorizontally3: Alignment.Horizontal = Alignment.CenterHorizontally
                    Column(modifier10, verticalArrangement = top2, horizontalAlignment = centerHorizontally3) {
                    val avatarUrl2: String? = userState.value?.avatar
                    // Locale.ROOT keeps the upper-casing independent of the device locale. "alice"
                    // gives "AL" and "x" gives "X". A null user gives "??", but an empty nickname
                    // gives "", not "??".
                    val initials2: String = userState.value?.nickname?.let {
                        it.take(2).uppercase(Locale.ROOT)
                    } ?: "??"
                    AvatarImage(avatarUrl2, initials2)
                    Spacer(Modifier.height(fourDp2.dp))
                    // The nickname is used only when both name parts are null. Otherwise the parts
                    // are joined with a space and trimmed: "Ada" with a null last name gives
                    // "Ada". Two empty strings give "", which does not fall back to the nickname.
                    val username: String? = userState.value?.let {
                        if ((it.firstName == null && (it.lastName == null))) {
                            it.nickname
                        } else {
                            "${it.firstName ?: ""} ${it.lastName ?: ""}".trim()
                        }
                    }
                    // The resource fallback covers a null user, and a user whose first name, last
                    // name and nickname are all null.
                    val displayName: String = username ?: stringResource(2131755740)
                    val theme2 = MaterialTheme
                    val headlineSmall: TextStyle = theme2.typography.headlineSmall
                    val bold2: FontWeight = FontWeight.Bold

                    Text(displayName, color = theme2.colorScheme.onSurface, fontWeight = bold2, style = headlineSmall)
                    // Any non-null nickname shows a handle. An empty nickname still shows a lone
                    // "@".
                    val handle: String? = userState.value?.nickname
                    if (handle != null) {
                        // The handle is shown as "@" followed by the nickname, for example
                        // "@alice".
                        val concat: String = "@" + handle
                        val bodyLarge: TextStyle = theme2.typography.bodyLarge
                        Text(concat, color = theme2.colorScheme.onSurfaceVariant, style = bodyLarge)
                    }
                    val bio: String? = userState.value?.bio
                    if (bio != null) {
                        // A blank bio is treated like a missing one, and nothing is drawn.
                        if (!bio.isBlank()) {
                            val bodyMedium2: TextStyle = theme2.typography.bodyMedium
                            val onSurfaceVariant2: Color = theme2.colorScheme.onSurfaceVariant
                            val twoDp2: Float = 8f
                            // Start and end stay at their defaults, so the bio gets 8 dp above and
                            // below only.
                            Text(bio, Modifier.padding(top = twoDp2.dp, bottom = twoDp2.dp), color = onSurfaceVariant2, style = bodyMedium2)
                        }
                    }
                    // The same 24 dp gap is used before the menu items and again before the
                    // fingerprint section.
                    val sectionGap: Float = 24f
                    Spacer(Modifier.height(sectionGap.dp))
                    val value6: CurrentUser? = userState.value
                    var quantAddress: String? = value6?.quantAddress
                    // A blank address such as "   " is treated as null, so neither the address row
                    // nor its 16 dp spacer is drawn.
                    if (quantAddress != null && quantAddress.isBlank()) {
                        quantAddress = null
                    }
                    if (quantAddress != null) {
                        QuantAddressRow(quantAddress)
                        Spacer(Modifier.height(fourDp2.dp))
                    }
                    ProfileMenuItem(
                        Icons.Default.Settings,
                        stringResource(2131755672),
                        stringResource(2131755679),
                        showChevron = true,
                        onClick = onSettings
                    )
                    HeightSpacer(fourDp2, Modifier)
                    val autoMirrored: ImageVector = Icons.AutoMirrored.Filled.Logout
                    val signOut: String = stringResource(2131755449)
                    val error2: Color = AppColors.danger
                    // The logout click handler is rebuilt only when the view model or the onLogout
                    // callback instance changes.
                    val logoutAction = remember(authViewModel, onLogout) {
                        ActionThunk(17, authViewModel, onLogout)
                    }
                    ProfileMenuItem(autoMirrored, signOut, iconTint = error2, textColor = error2, onClick = logoutAction as () -> Unit)
                    Spacer(Modifier.height(sectionGap.dp))
                    val fingerprint: String? = userState.value?.fingerprint
                    // With a null fingerprint, both the label and the grouped value are left out.
                    if (fingerprint != null) {
                        Text(stringResource(2131755770), color = theme2.colorScheme.onSurfaceVariant, style = theme2.typography.labelMedium)
                        // First eight groups of four characters, space separated
                        val groupedFingerprint: String = fingerprint.chunked(4).take(8).joinToString(" ")
                        // Only the 4 dp top padding applies. A 40-character fingerprint gives ten
                        // chunks, of which eight (32 characters) are shown. A 10-character one
                        // shows three groups, the last holding two characters.
                        Text(groupedFingerprint, Modifier.padding(top = 4.dp), color = AppColors.accent, style = theme2.typography.bodySmall)
                    }
                    }
                    }
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    3 -> {
                val lazyItemScope: LazyItemScope = p1 as LazyItemScope
                val composer: Composer = p2 as Composer
                var changedInt6: Int = p3 as Int
                // LazyItemScope is not compared. The same mask 17 and value 16 test used in the
                // edit profile branch decides whether to skip.
                if ((changedInt6 and 17) != 16 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(1754986638, changedInt6, -1, "com.tortara.app.ui.screens.users.NewChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewChatScreen.kt:246)")
                    }
                    // The new chat constructor put the input state in fourth, the view model in
                    // second, the context in first, the success message in third and the failure
                    // message in fifth.
                    val state2: MutableState<String> = this.fourth as MutableState<String>
                    // Reading state2.value subscribes this item to the input. Comparing the text
                    // means the preview lookup runs again only when the text differs from the last
                    // composition.
                    val inputChanged: Boolean = composer.changed(state2.value)
                    var rememberedPreview: Any? = composer.rememberedValue()
                    val viewModel: NewChatViewModel = this.second as NewChatViewModel
                    if (inputChanged || (rememberedPreview == Composer.Empty)) {
                        // The lookup uses the trimmed input, so "  abc " and "abc" give the same
                        // query. It runs during composition, on the first pass and on each text
                        // change.
                        rememberedPreview = viewModel.groupInvitePreview(state2.value.trim())
                        composer.updateRememberedValue(rememberedPreview)
                    }
                    val preview: GroupRepositoryImpl.GroupInvitePreview? = rememberedPreview as GroupRepositoryImpl.GroupInvitePreview?
                    if (preview != null) {
                        // Separate replace group keys keep the join action slot, which exists only
                        // in the preview branch, apart from the error text branch.
                        composer.startReplaceGroup(170356636)
                        val name3 = preview.name
                        val context: Context = this.first as Context
                        val successMessage: String = this.third as String
                        val failureMessage: String = this.fifth as String
                        // The non-short-circuit or makes every changed and changedInstance call
                        // run on each pass. Each of these calls uses its own slot, so all of them
                        // must run in the same order every time. The join action is rebuilt if any
                        // one of the five inputs differs.
                        val joinChanged: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(preview) or composer.changedInstance(context) or composer.changed(successMessage) or composer.changed(failureMessage)
                        var joinAction: Any? = composer.rememberedValue()
                        if (joinChanged || joinAction == Composer.Empty) {
                            // Unlike the else branch, this action also gets the input state.
                            joinAction = MultiActionLambda(viewModel, preview, context, successMessage, failureMessage, state2, 3)
                            composer.updateRememberedValue(joinAction)
                        }
                        // name3 is read before the group invite card is composed, and the click
                        // runs the remembered join action.
                        composeIn(composer) { GroupInviteCard(name3, joinAction as () -> Unit) }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(171551283)
                        composeIn(composer) {
                        // Shown when groupInvitePreview returns null for the trimmed input.
                        val invalidFormat2: String = stringResource(2131755352)
                        val theme4 = MaterialTheme
                        val bodyMedium: TextStyle = theme4.typography.bodyMedium
                        val errorColor: Color = theme4.colorScheme.error
                        Text(invalidFormat2, Modifier.padding(8.dp), color = errorColor, style = bodyMedium)
                        }
                        composer.endReplaceGroup()
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    else -> {
                val lazyItemScope: LazyItemScope = p1 as LazyItemScope
                val composer: Composer = p2 as Composer
                var changedInt5: Int = p3 as Int
                if ((changedInt5 and 17) != 16 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(911264783, changedInt5, -1, "com.tortara.app.ui.screens.users.NewChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewChatScreen.kt:300)")
                    }
                    // In this branch the preview is passed in already built rather than looked up
                    // from input, so no preview slot is remembered before the replace groups.
                    val preview: GroupRepositoryImpl.GroupInvitePreview? = this.second as GroupRepositoryImpl.GroupInvitePreview?
                    if (preview != null) {
                        composer.startReplaceGroup(-999004529)
                        val name = preview.name
                        // The slot order differs from tag 3: here the view model is in first, the
                        // context in third, the success message in fourth and the failure message
                        // in fifth.
                        val viewModel: NewChatViewModel = this.first as NewChatViewModel
                        val context: Context = this.third as Context
                        val successMessage: String = this.fourth as String
                        val failureMessage: String = this.fifth as String
                        // As in tag 3, the non-short-circuit or keeps all five comparisons
                        // running, so the slot order stays stable across passes.
                        val joinChanged: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(preview) or composer.changedInstance(context) or composer.changed(successMessage) or composer.changed(failureMessage)
                        var joinAction: Any? = composer.rememberedValue()
                        if (joinChanged || joinAction == Composer.Empty) {
                            // The join action is built without the input state and is kept until
                            // one of the five compared values changes.
                            joinAction = ViewModelActionLambda(viewModel, preview, context, successMessage, failureMessage, 5)
                            composer.updateRememberedValue(joinAction)
                        }
                        composeIn(composer) { GroupInviteCard(name, joinAction as () -> Unit) }
                        composer.endReplaceGroup()
                    } else {
                        // A null preview shows the same error text as tag 3, under its own replace
                        // group key.
                        composer.startReplaceGroup(-998299558)
                        composeIn(composer) {
                        val invalidFormat: String = stringResource(2131755352)
                        val theme3 = MaterialTheme
                        val bodyMedium: TextStyle = theme3.typography.bodyMedium
                        val errorColor: Color = theme3.colorScheme.error
                        Text(invalidFormat, Modifier.padding(8.dp), color = errorColor, style = bodyMedium)
                        }
                        composer.endReplaceGroup()
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
    }
    }
}
