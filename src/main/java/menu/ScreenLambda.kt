package menu

import actions.LogoutAction
import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyDslKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LogoutKt
import androidx.compose.material.icons.filled.CallKt
import androidx.compose.material.icons.filled.SettingsKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.Call
import com.tortara.app.domain.model.CurrentUser
import com.tortara.app.ui.viewmodel.AuthViewModel
import com.tortara.app.ui.viewmodel.CallsViewModel
import com.tortara.app.ui.viewmodel.EditProfileViewModel
import com.tortara.app.ui.viewmodel.NewChatViewModel
import common.HeightSpacer
import common.groupedStringResource
import app.ui.compose.AvatarImage
import components.CallDialog
import components.CallPeer
import components.DismissAction
import components.EditProfileAction
import components.ScreenTopBar
import groups.PreviewJoinAction
import invites.GroupInvitePreviewCard
import nodes.applyCompositeKeyHash
import nodes.applyMeasurePolicy
import profile.ProfileMenuItem
import profile.ProfileSingletons
import profile.QuantAddressRow
import screens.CallListContent
import screens.InviteJoinAction
import screens.TopBarActions
import theme.AppColors
import java.util.Locale

// Composable content for the calls, profile, edit profile and new chat screens; `tag` selects which one runs.
class ScreenLambda(val second: Any?, first: Any?, third: Any?, val fourth: Any?, val fifth: Any?, val tag: Int) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Each tag reads the same five slots differently. The profile constructor stores userState in
     * first and the view model in fourth. The edit profile constructor stores the last-name state
     * in third and the first-name state in fourth. The new chat constructor stores context in
     * first and the input state in fourth.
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
     * p1 is the receiver (padding, row scope or lazy item scope), p2 the composer and p3 the
     * change bitmask. A caller passing other types fails on these casts.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Tag 0 is the calls body, 1 the edit profile actions, 2 the profile body and 3 the invite
        // preview built from typed text. Any other tag renders a preview already held in second.
        when (this.tag) {
    0 -> {
                val paddingValues = p1 as PaddingValues
                val composer: Composer = p2 as Composer
                val realChangedInt: Int = p3 as Int
                var changedInt = realChangedInt
                // Zero in bits 1 and 2 means the padding's change state is unknown. It is compared
                // now, with 4 meaning changed and 2 meaning unchanged.
                if ((changedInt and 6) == 0) {
                    changedInt = changedInt or (if (composer.changed(paddingValues)) 4 else 2)
                }
                // The body is skipped only when the bits report the padding unchanged, nothing
                // forces a recomposition and the composer allows skipping.
                if ((changedInt and 19) != 18 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1453303837, changedInt, -1, "com.tortara.app.ui.screens.calls.CallsScreen.<anonymous> (CallsScreen.kt:84)")
                    }
                    // The column fills the screen and then insets itself by the incoming padding.
                    val modifier: Modifier = PaddingKt.padding(SizeKt.fillMaxSize(Modifier.Companion, 1f), paddingValues)
                    val columnMeasurePolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0)
                    val currentCompositeKeyHash: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                    var currentCompositionLocalMap: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val modifier1: Modifier = ComposedModifierKt.materializeModifier(composer, modifier)
                    val constructor: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
                    // Nodes can only be emitted with an applier, so this fails before any node is
                    // started.
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    // On first composition a new layout node is created. On later passes the node
                    // already in this slot is reused.
                    if (composer.getInserting()) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val composer2: Composer = Updater.constructor_impl(composer)
                    val setHash: Function2<ComposeUiNode, Int, Unit> = applyMeasurePolicy(ComposeUiNode.Companion, composer2, columnMeasurePolicy, composer2, currentCompositionLocalMap)
                    // The composite key hash is written only on insertion or when it differs from
                    // the stored one, which avoids a write on every pass.
                    if (composer2.getInserting() || composer2.rememberedValue() != currentCompositeKeyHash) {
                        applyCompositeKeyHash(currentCompositeKeyHash, composer2, currentCompositeKeyHash, setHash)
                    }
                    Updater.set_impl_2(composer2, modifier1, ComposeUiNode.Companion.getSetModifier())
                    val columnScopeInstance: ColumnScope = ColumnScopeInstance.INSTANCE
                    ScreenTopBar(this.second as Function0<Unit>, false, null, null, composer, 0, 13)
                    val text: String = StringResources_androidKt.stringResource(2131755155, composer, 0)
                    val theme: MaterialTheme = MaterialTheme.INSTANCE
                    val stable: Int = MaterialTheme.`$stable`
                    val headlineMedium: TextStyle = theme.getTypography(composer, stable).getHeadlineMedium()
                    val bold: FontWeight = FontWeight.Companion.getBold()
                    val fourDp: Float = 16f
                    val constructorImpl: Float = Dp.constructor_impl(fourDp)
                    val constructorImpl2: Float = Dp.constructor_impl(fourDp)
                    val sixDp: Float = 2f
                    val constructorImpl3: Float = Dp.constructor_impl(sixDp)
                    val twoDp: Float = 8f
                    // The title's padding in dp is 16 at start and end, 2 at the top and 8 at the
                    // bottom.
                    TextKt.Text__4IGK_g(
                        text,
                        PaddingKt.padding_qDBjuR0(Modifier.Companion, constructorImpl, constructorImpl3, constructorImpl2, Dp.constructor_impl(twoDp)),
                        0L,
                        0L,
                        null,
                        bold,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        headlineMedium,
                        composer,
                        196608,
                        0,
                        65500
                    )
                    // Weight 1 with fill set lets the box take all the height left under the top
                    // bar and title.
                    val modifier2: Modifier = ColumnScope.weight(columnScopeInstance, SizeKt.fillMaxWidth(Modifier.Companion, 1f), 1f, true)
                    val maybeCachedBoxMeasurePolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false)
                    val currentCompositeKeyHash2: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                    var currentCompositionLocalMap2: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val modifier3: Modifier = ComposedModifierKt.materializeModifier(composer, modifier2)
                    val constructor2: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(constructor2)
                    } else {
                        composer.useNode()
                    }
                    val constructorImpl4: Composer = Updater.constructor_impl(composer)
                    val setHash2: Function2<ComposeUiNode, Int, Unit> = applyMeasurePolicy(ComposeUiNode.Companion, constructorImpl4, maybeCachedBoxMeasurePolicy, constructorImpl4, currentCompositionLocalMap2)
                    if (constructorImpl4.getInserting() || constructorImpl4.rememberedValue() != currentCompositeKeyHash2) {
                        applyCompositeKeyHash(currentCompositeKeyHash2, constructorImpl4, currentCompositeKeyHash2, setHash2)
                    }
                    Updater.set_impl_2(constructorImpl4, modifier3, ComposeUiNode.Companion.getSetModifier())
                    val boxScopeInstance: BoxScope = BoxScopeInstance.INSTANCE
                    val callsState: State<List<*>> = this.first as State<List<*>>
                    val selectedCall: MutableState<Call?> = this.fourth as MutableState<Call?>
                    // Reading the list here re-runs this body when it changes. An empty list shows
                    // a centred placeholder, and any other list shows the lazy column.
                    if (callsState.getValue().isEmpty()) {
                        composer.startReplaceGroup(-567017510)
                        val modifier4: Modifier = PaddingKt.padding_3ABfNKs(SizeKt.fillMaxSize(Modifier.Companion, 1f), Dp.constructor_impl(32f))
                        val verticalCenter: Arrangement.HorizontalOrVertical = Arrangement.INSTANCE.getCenter()
                        val centerHorizontally: Alignment.Horizontal = Alignment.Companion.getCenterHorizontally()
                        val columnMeasurePolicy2: MeasurePolicy = ColumnKt.columnMeasurePolicy(verticalCenter, centerHorizontally, composer, 54)
                        val currentCompositeKeyHash3: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        var currentCompositionLocalMap3: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                        val modifier5: Modifier = ComposedModifierKt.materializeModifier(composer, modifier4)
                        val constructor3: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
                        if (composer.getApplier() == null) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.getInserting()) {
                            composer.createNode(constructor3)
                        } else {
                            composer.useNode()
                        }
                        val composer3: Composer = Updater.constructor_impl(composer)
                        val setHash3: Function2<ComposeUiNode, Int, Unit> = applyMeasurePolicy(ComposeUiNode.Companion, composer3, columnMeasurePolicy2, composer3, currentCompositionLocalMap3)
                        if (composer3.getInserting() || composer3.rememberedValue() != currentCompositeKeyHash3) {
                            applyCompositeKeyHash(currentCompositeKeyHash3, composer3, currentCompositeKeyHash3, setHash3)
                        }
                        Updater.set_impl_2(composer3, modifier5, ComposeUiNode.Companion.getSetModifier())
                        val call: ImageVector = CallKt.getCall(Icons.Default)
                        val onSurfaceVariant: Color = theme.getColorScheme(composer, stable).getOnSurfaceVariant()
                        // Mask 7 leaves start, top and end at their defaults, so only the 16 dp
                        // gap below the icon is set.
                        IconKt.Icon_ww6aTOc(call, null, PaddingKt.`padding_qDBjuR0$default`(Modifier.Companion, 0f, 0f, 0f, Dp.constructor_impl(fourDp), 7, null), onSurfaceVariant, composer, 432, 0)
                        val text2: String = StringResources_androidKt.stringResource(2131755534, composer, 0)
                        val titleLarge: TextStyle = theme.getTypography(composer, stable).getTitleLarge()
                        TextKt.Text__4IGK_g(
                            text2,
                            null,
                            theme.getColorScheme(composer, stable).getOnSurfaceVariant(),
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            titleLarge,
                            composer,
                            0,
                            0,
                            65530
                        )
                        HeightSpacer(twoDp, Modifier.Companion, composer, 6)
                        val body: String = StringResources_androidKt.stringResource(2131755154, composer, 0)
                        
                        TextKt.Text__4IGK_g(
                            body, null, theme.getColorScheme(composer, stable).getOnSurfaceVariant(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, theme.getTypography(composer, stable).getBodyMedium(), composer, 0, 0, 65530
                        )
                        // This closes the placeholder column node. The outer column and box stay
                        // open until the call after the dialog closes them.
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-565833589)
                        val modifier6: Modifier = SizeKt.fillMaxSize(Modifier.Companion, 1f)
                        val constructorImpl5: Float = Dp.constructor_impl(fourDp)
                        val constructorImpl6: Float = Dp.constructor_impl(fourDp)
                        // The list's content padding is 16 dp at start and end, 4 dp at the top
                        // and none at the bottom. Items sit 9 dp apart.
                        val padding: PaddingValues = PaddingKt.PaddingValues_a9UjIt4(
                            constructorImpl5,
                            Dp.constructor_impl(4f),
                            constructorImpl6,
                            Dp.constructor_impl(0f)
                        )
                        val spacedBy: Arrangement.Vertical = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(9f))
                        val changed2: Boolean = composer.changed(callsState)
                        val callsViewModel: CallsViewModel = this.third as CallsViewModel
                        val listChanged: Boolean = changed2 or composer.changedInstance(callsViewModel)
                        var listContent: Any? = composer.rememberedValue()
                        // The list builder is rebuilt only when the calls state object or the view
                        // model instance changes. The items themselves are read through callsState
                        // inside the builder.
                        if (listChanged || listContent == Composer.Companion.getEmpty()) {
                            listContent = CallListContent(callsState, callsViewModel, selectedCall)
                            composer.updateRememberedValue(listContent)
                        }

                        LazyDslKt.LazyColumn(modifier6, null, padding, false, spacedBy, null, null, false, listContent as Function1<LazyListScope, Unit>, composer, 24582, 234)
                        composer.endReplaceGroup()
                    }
                    val call2: Call? = selectedCall.getValue()
                    // Both branches open a group under different keys, and the single
                    // endReplaceGroup after the branch closes whichever one opened. An early exit
                    // from either branch would leave the groups unbalanced.
                    if (call2 == null) {
                        composer.startReplaceGroup(-565181226)
                    } else {
                        composer.startReplaceGroup(-565181225)
                        
                        // With no participant ids the peer gets an empty chat id rather than
                        // failing.
                        val chatId: String = call2.getParticipantIds().firstOrNull() ?: ""
                        val otherName: String? = call2.getOtherUser()?.displayName
                        val displayName: String
                        if (otherName == null) {
                            displayName = groupedStringResource(composer, 1838217010, 2131755740, composer, 0)
                        } else {
                            // This empty group gives the named-peer branch its own key, distinct
                            // from the fallback branch.
                            composer.startReplaceGroup(1838216049)
                            composer.endReplaceGroup()
                            displayName = otherName
                        }
                        val avatarUrl: String? = call2.getOtherUser()?.avatar
                        // The initials fall back to "??" when there is no other user or it has no
                        // initials.
                        val initials: String = call2.getOtherUser()?.initials ?: "??"
                        val chat2: CallPeer = CallPeer(chatId, displayName, avatarUrl, initials)
                        val onCallAction: Function2<*, *, *> = this.fifth as Function2<*, *, *>
                        val changed3: Boolean = composer.changed(onCallAction) or composer.changedInstance(call2)
                        // The remembered slots are read in a fixed order: primary action,
                        // secondary action, dismiss. Reordering these blocks would hand each one
                        // another's stored value.
                        var primaryAction: Any? = composer.rememberedValue()
                        if (changed3 || primaryAction == Composer.Companion.getEmpty()) {
                            // The two actions differ only in the last argument, 0 for the primary
                            // and 1 for the secondary. Both are rebuilt when the callback or the
                            // call instance changes.
                            primaryAction = CallAction(onCallAction, call2, selectedCall, 0)
                            composer.updateRememberedValue(primaryAction)
                        }
                        val openChat: Function0<Unit> = primaryAction as Function0<Unit>

                        val changed4: Boolean = composer.changed(onCallAction) or composer.changedInstance(call2)
                        var secondaryAction: Any? = composer.rememberedValue()
                        if (changed4 || secondaryAction == Composer.Companion.getEmpty()) {
                            secondaryAction = CallAction(onCallAction, call2, selectedCall, 1)
                            composer.updateRememberedValue(secondaryAction)
                        }
                        val callback: Function0<Unit> = secondaryAction as Function0<Unit>
                        // No input is compared here. The dismiss action is built once, when the
                        // slot is empty, and kept for as long as the group lives.
                        var dismiss: Any? = composer.rememberedValue()
                        if (dismiss == Composer.Companion.getEmpty()) {
                            dismiss = DismissAction(selectedCall, 15)
                            composer.updateRememberedValue(dismiss)
                        }
                        CallDialog(chat2, openChat, callback, dismiss as Function0<Unit>, composer, 3072)
                    }
                    composer.endReplaceGroup()
                    // Closes the open layout nodes and reports whether tracing is active
                    if (androidx.compose.foundation.text.input.internal.selection.a_2.C(composer)) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // When skipping, the previous output of this group is kept as is.
                    composer.skipToGroupEnd()
                }
            }
    1 -> {
                val rowScope: RowScope = p1 as RowScope
                val composer: Composer = p2 as Composer
                var changedInt2: Int = p3 as Int
                // Only the force bit and the stability bit are tested here, because the row scope
                // is never read.
                if ((changedInt2 and 17) != 16 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1082005842, changedInt2, -1, "com.tortara.app.ui.screens.profile.EditProfileScreen.<anonymous>.<anonymous> (EditProfileScreen.kt:121)")
                    }
                    // While saving, a spinner with 16 dp padding and a 2 dp stroke takes the
                    // button's place, so save cannot be tapped again until it finishes.
                    if ((this.first as State<Boolean>).getValue()) {
                        composer.startReplaceGroup(306527184)
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(16f)), AppColors.accent, Dp.constructor_impl(2f), 0L, 0, composer, 438, 24)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(306799023)
                        val viewModel: EditProfileViewModel = this.second as EditProfileViewModel
                        val changedInstance: Boolean = composer.changedInstance(viewModel)
                        var saveAction: Any? = composer.rememberedValue()
                        // The action is rebuilt only for a new view model instance. It is given
                        // the state holders, not their current text.
                        if (changedInstance || (saveAction == Composer.Companion.getEmpty())) {
                            // The slot order is swapped on purpose. fourth holds the first name
                            // and third the last name, so the action gets first name, last name,
                            // bio in that order. Passing third before fourth would swap the two
                            // names on save.
                            saveAction = EditProfileAction(viewModel, this.fourth as MutableState<String>, this.third as MutableState<String>, this.fifth as MutableState<String>)
                            composer.updateRememberedValue(saveAction)
                        }
                        IconButtonKt.IconButton(saveAction as Function0<Unit>, null, false, null, null, ProfileSingletons.actionIcon, composer, 196608, 30)
                        composer.endReplaceGroup()
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    2 -> {
                val paddingValues2: PaddingValues = p1 as PaddingValues
                val composer: Composer = p2 as Composer
                var changedInt3: Int = p3 as Int
                if ((changedInt3 and 6) == 0) {
                    changedInt3 = changedInt3 or (if (composer.changed(paddingValues2)) 4 else 2)
                }
                if ((changedInt3 and 19) != 18 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1804585750, changedInt3, -1, "com.tortara.app.ui.screens.profile.ProfileScreen.<anonymous> (ProfileScreen.kt:104)")
                    }
                    val modifier7: Modifier = PaddingKt.padding(SizeKt.fillMaxSize(Modifier.Companion, 1f), paddingValues2)
                    val columnMeasurePolicy3: MeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0)
                    val currentCompositeKeyHash5: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                    var currentCompositionLocalMap4: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val modifier8: Modifier = ComposedModifierKt.materializeModifier(composer, modifier7)
                    val constructor4: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(constructor4)
                    } else {
                        composer.useNode()
                    }
                    val composer4: Composer = Updater.constructor_impl(composer)
                    val setHash4: Function2<ComposeUiNode, Int, Unit> = applyMeasurePolicy(ComposeUiNode.Companion, composer4, columnMeasurePolicy3, composer4, currentCompositionLocalMap4)
                    if (composer4.getInserting() || composer4.rememberedValue() != currentCompositeKeyHash5) {
                        applyCompositeKeyHash(currentCompositeKeyHash5, composer4, currentCompositeKeyHash5, setHash4)
                    }
                    Updater.set_impl_2(composer4, modifier8, ComposeUiNode.Companion.getSetModifier())
                    val columnScopeInstance2: ColumnScope = ColumnScopeInstance.INSTANCE
                    // The top bar actions are held in a remembered lambda under a fixed key, so
                    // the bar keeps the same instance across passes.
                    val lambda: ComposableLambda = ComposableLambdaKt.rememberComposableLambda(-1336963768, true, TopBarActions(9, this.third as Function0<Unit>), composer, 54)
                    val onSettings: Function0<Unit> = this.second as Function0<Unit>

                    // The settings menu item further down uses this same callback.
                    ScreenTopBar(onSettings, false, null, lambda as Function2<Composer, Int, Unit>, composer, 3072, 5)
                    // The scroll position starts at 0 and survives recomposition.
                    val verticalScrollState: ScrollState = ScrollKt.rememberScrollState(0, composer, 0, 1)
                    // Mask 14 sets bits 1 to 3, so enabled, fling behaviour and reverse scrolling
                    // take their defaults. The false, null and false passed here are not used.
                    val modifier9: Modifier = ScrollKt.`verticalScroll$default`(SizeKt.fillMaxSize(Modifier.Companion, 1f), verticalScrollState, false, null, false, 14, null)
                    val fourDp2: Float = 16f
                    val modifier10: Modifier = PaddingKt.padding_3ABfNKs(modifier9, Dp.constructor_impl(fourDp2))
                    val top2: Arrangement.Vertical = Arrangement.INSTANCE.getTop()
                    val centerHorizontally3: Alignment.Horizontal = Alignment.Companion.getCenterHorizontally()
                    val columnMeasurePolicy4: MeasurePolicy = ColumnKt.columnMeasurePolicy(top2, centerHorizontally3, composer, 48)
                    val currentCompositeKeyHash6: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                    var currentCompositionLocalMap5: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val modifier11: Modifier = ComposedModifierKt.materializeModifier(composer, modifier10)
                    val constructor5: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(constructor5)
                    } else {
                        composer.useNode()
                    }
                    val composer5: Composer = Updater.constructor_impl(composer)
                    val setHash5: Function2<ComposeUiNode, Int, Unit> = applyMeasurePolicy(ComposeUiNode.Companion, composer5, columnMeasurePolicy4, composer5, currentCompositionLocalMap5)
                    if (composer5.getInserting() || composer5.rememberedValue() != currentCompositeKeyHash6) {
                        applyCompositeKeyHash(currentCompositeKeyHash6, composer5, currentCompositeKeyHash6, setHash5)
                    }
                    Updater.set_impl_2(composer5, modifier11, ComposeUiNode.Companion.getSetModifier())
                    val userState: State<CurrentUser?> = this.first as State<CurrentUser?>
                    val avatarUrl2: String? = userState.getValue()?.avatar
                    // Locale.ROOT keeps the upper-casing independent of the device locale. "alice"
                    // gives "AL" and "x" gives "X". A null user or username gives "??", but an
                    // empty username gives "", not "??".
                    val initials2: String = userState.getValue()?.username?.let {
                        it.take(2).toUpperCase(Locale.ROOT)
                    } ?: "??"
                    AvatarImage(avatarUrl2, initials2, null, composer, 0)
                    SpacerKt.Spacer(SizeKt.height(Modifier.Companion, Dp.constructor_impl(fourDp2)), composer, 6)
                    // The username is used only when both name parts are null. Otherwise the parts
                    // are joined with a space and trimmed: "Ada" with a null last name gives
                    // "Ada". Two empty strings give "", which does not fall back to the username.
                    val username: String? = userState.getValue()?.let {
                        if ((it.getFirstName() == null && (it.getLastName() == null))) {
                            it.getUsername()
                        } else {
                            "${it.getFirstName() ?: ""} ${it.getLastName() ?: ""}".trim()
                        }
                    }
                    val displayName: String
                    if (username == null) {
                        displayName = groupedStringResource(composer, -47949694, 2131755740, composer, 0)
                    } else {
                        // As with the calls dialog, the non-fallback branch records an empty group
                        // under its own key.
                        composer.startReplaceGroup(-47958188)
                        composer.endReplaceGroup()
                        displayName = username
                    }
                    val theme2: MaterialTheme = MaterialTheme.INSTANCE
                    val stable: Int = MaterialTheme.`$stable`
                    val headlineSmall: TextStyle = theme2.getTypography(composer, stable).getHeadlineSmall()
                    val bold2: FontWeight = FontWeight.Companion.getBold()

                    TextKt.Text__4IGK_g(displayName, null, theme2.getColorScheme(composer, stable).getOnSurface(), 0L, null, bold2, null, 0L, null, null, 0L, 0, false, 0, 0, null, headlineSmall, composer, 196608, 0, 65498)
                    val handle: String? = userState.getValue()?.getUsername()
                    if (handle == null) {
                        composer.startReplaceGroup(-1486182438)
                    } else {
                        composer.startReplaceGroup(-1486182437)
                        // The handle is shown as "@" followed by the username, for example
                        // "@alice".
                        val concat: String = "@" + handle
                        val bodyLarge: TextStyle = theme2.getTypography(composer, stable).getBodyLarge()
                        TextKt.Text__4IGK_g(concat, null, theme2.getColorScheme(composer, stable).getOnSurfaceVariant(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyLarge, composer, 0, 0, 65530)
                    }
                    composer.endReplaceGroup()
                    val bio: String? = userState.getValue()?.getBio()
                    if (bio == null) {
                        composer.startReplaceGroup(-1485918473)
                    } else {
                        composer.startReplaceGroup(-1485918472)
                        // A blank bio is treated like a missing one, and nothing is drawn. The
                        // inner keys keep the two cases apart.
                        if (!bio.isBlank()) {
                            composer.startReplaceGroup(-1340729976)
                            val bodyMedium2: TextStyle = theme2.getTypography(composer, stable).getBodyMedium()
                            val onSurfaceVariant2: Color = theme2.getColorScheme(composer, stable).getOnSurfaceVariant()
                            val twoDp2: Float = 8f
                            // Mask 5 leaves start and end at their defaults, so the bio gets 8 dp
                            // above and below only.
                            TextKt.Text__4IGK_g(bio, PaddingKt.`padding_qDBjuR0$default`(Modifier.Companion, 0f, Dp.constructor_impl(twoDp2), 0f, Dp.constructor_impl(twoDp2), 5, null), onSurfaceVariant2, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium2, composer, 48, 0, 65528)
                        } else {
                            composer.startReplaceGroup(-1347306905)
                        }
                        composer.endReplaceGroup()
                    }
                    composer.endReplaceGroup()
                    val sectionGap: Float = 24f
                    SpacerKt.Spacer(SizeKt.height(Modifier.Companion, Dp.constructor_impl(sectionGap)), composer, 6)
                    val value6: CurrentUser? = userState.getValue()
                    var quantAddress: String? = value6?.getQuantAddress()
                    // A blank address counts as absent, so neither the address row nor its spacer
                    // is emitted.
                    if (quantAddress != null && quantAddress.isBlank()) {
                        quantAddress = null
                    }
                    if (quantAddress == null) {
                        composer.startReplaceGroup(-1485209255)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-1485209254)
                        QuantAddressRow(quantAddress, composer, 0)
                        SpacerKt.Spacer(SizeKt.height(Modifier.Companion, Dp.constructor_impl(fourDp2)), composer, 6)
                        composer.endReplaceGroup()
                    }
                    ProfileMenuItem(
                        SettingsKt.getSettings(Icons.Default),
                        StringResources_androidKt.stringResource(2131755672, composer, 0),
                        StringResources_androidKt.stringResource(2131755679, composer, 0),
                        0L, 0L, true,
                        onSettings, composer, 196608, 24
                    )
                    HeightSpacer(fourDp2, Modifier.Companion, composer, 6)
                    val autoMirrored: ImageVector = LogoutKt.getLogout(Icons.AutoMirrored.Filled)
                    val signOut: String = StringResources_androidKt.stringResource(2131755449, composer, 0)
                    val error2: Color = AppColors.danger
                    val authViewModel: AuthViewModel = this.fourth as AuthViewModel
                    val changedInstance2: Boolean = composer.changedInstance(authViewModel)
                    val onLogout: Function0<Unit> = this.fifth as Function0<Unit>
                    // The logout action is rebuilt when the view model instance or the logout
                    // callback changes.
                    val logoutChanged: Boolean = changedInstance2 or composer.changed(onLogout)
                    var logoutAction: Any? = composer.rememberedValue()
                    if (logoutChanged || logoutAction == Composer.Companion.getEmpty()) {
                        logoutAction = LogoutAction(17, authViewModel, onLogout)
                        composer.updateRememberedValue(logoutAction)
                    }
                    // The sign-out row uses the danger colour for both icon and text, and unlike
                    // the settings row it has no subtitle.
                    ProfileMenuItem(autoMirrored, signOut, null, error2, error2, false, logoutAction as Function0<Unit>, composer, 27648, 36)
                    SpacerKt.Spacer(SizeKt.height(Modifier.Companion, Dp.constructor_impl(sectionGap)), composer, 6)
                    val fingerprint: String? = userState.getValue()?.getFingerprint()
                    // Without a fingerprint neither its label nor its value is shown.
                    if (fingerprint == null) {
                        composer.startReplaceGroup(-1483686256)
                    } else {
                        composer.startReplaceGroup(-1483686255)
                        TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(2131755770, composer, 0), null, theme2.getColorScheme(composer, stable).getOnSurfaceVariant(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, theme2.getTypography(composer, stable).getLabelMedium(), composer, 0, 0, 65530)
                        // First eight groups of four characters, space separated
                        val groupedFingerprint: String = fingerprint.chunked(4).take(8).joinToString(" ")
                        // Mask 13 leaves start, end and bottom at their defaults, so only the 4 dp
                        // top padding applies. A 40-character fingerprint gives ten chunks, of
                        // which eight (32 characters) are shown. A 10-character one shows three
                        // groups, the last holding two characters.
                        TextKt.Text__4IGK_g(groupedFingerprint, PaddingKt.`padding_qDBjuR0$default`(Modifier.Companion, 0f, Dp.constructor_impl(4f), 0f, 0f, 13, null), AppColors.accent, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, theme2.getTypography(composer, stable).getBodySmall(), composer, 432, 0, 65528)
                    }
                    composer.endReplaceGroup()
                    // Closes the open layout nodes and reports whether tracing is active
                    if (androidx.compose.foundation.text.input.internal.selection.a_2.C(composer)) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    3 -> {
                val lazyItemScope: LazyItemScope = p1 as LazyItemScope
                val composer: Composer = p2 as Composer
                var changedInt6: Int = p3 as Int
                if ((changedInt6 and 17) != 16 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1754986638, changedInt6, -1, "com.tortara.app.ui.screens.users.NewChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewChatScreen.kt:246)")
                    }
                    val state2: MutableState<String> = this.fourth as MutableState<String>
                    // The preview is looked up again whenever the typed text changes by value. The
                    // lookup uses the trimmed text, so surrounding spaces do not change the
                    // result.
                    val inputChanged: Boolean = composer.changed(state2.getValue())
                    var rememberedPreview: Any? = composer.rememberedValue()
                    val viewModel: NewChatViewModel = this.second as NewChatViewModel
                    if (inputChanged || (rememberedPreview == Composer.Companion.getEmpty())) {
                        rememberedPreview = viewModel.groupInvitePreview(state2.getValue().trim())
                        composer.updateRememberedValue(rememberedPreview)
                    }
                    val preview: GroupRepositoryImpl.GroupInvitePreview? = rememberedPreview as GroupRepositoryImpl.GroupInvitePreview?
                    if (preview != null) {
                        composer.startReplaceGroup(170356636)
                        val name3 = preview.getName()
                        val context: Context = this.first as Context
                        val successMessage: String = this.third as String
                        val failureMessage: String = this.fifth as String
                        // The join action is rebuilt if any captured input changes. The input
                        // state is passed along but not compared.
                        val joinChanged: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(preview) or composer.changedInstance(context) or composer.changed(successMessage) or composer.changed(failureMessage)
                        var joinAction: Any? = composer.rememberedValue()
                        if (joinChanged || joinAction == Composer.Companion.getEmpty()) {
                            // Unlike the join action for a preview held in second, this action
                            // also receives the input state.
                            joinAction = InviteJoinAction(viewModel, preview, context, successMessage, failureMessage, state2, 3)
                            composer.updateRememberedValue(joinAction)
                        }
                        GroupInvitePreviewCard(name3, joinAction as Function0<Unit>, composer, 0)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(171551283)
                        val invalidFormat2: String = StringResources_androidKt.stringResource(2131755352, composer, 0)
                        val theme4: MaterialTheme = MaterialTheme.INSTANCE
                        val stable: Int = MaterialTheme.`$stable`
                        val bodyMedium: TextStyle = theme4.getTypography(composer, stable).getBodyMedium()
                        val errorColor: Color = theme4.getColorScheme(composer, stable).getError()
                        TextKt.Text__4IGK_g(invalidFormat2, PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(8f)), errorColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 48, 0, 65528)
                        composer.endReplaceGroup()
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
    }
    else -> {
                val lazyItemScope: LazyItemScope = p1 as LazyItemScope
                val composer: Composer = p2 as Composer
                var changedInt5: Int = p3 as Int
                if ((changedInt5 and 17) != 16 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(911264783, changedInt5, -1, "com.tortara.app.ui.screens.users.NewChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NewChatScreen.kt:300)")
                    }
                    // The preview comes straight from the slot here rather than from the typed
                    // text. The card and error layout match tag 3.
                    val preview: GroupRepositoryImpl.GroupInvitePreview? = this.second as GroupRepositoryImpl.GroupInvitePreview?
                    if (preview != null) {
                        composer.startReplaceGroup(-999004529)
                        val name = preview.getName()
                        val viewModel: NewChatViewModel = this.first as NewChatViewModel
                        val context: Context = this.third as Context
                        val successMessage: String = this.fourth as String
                        val failureMessage: String = this.fifth as String
                        val joinChanged: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(preview) or composer.changedInstance(context) or composer.changed(successMessage) or composer.changed(failureMessage)
                        var joinAction: Any? = composer.rememberedValue()
                        if (joinChanged || joinAction == Composer.Companion.getEmpty()) {
                            joinAction = PreviewJoinAction(viewModel, preview, context, successMessage, failureMessage, 5)
                            composer.updateRememberedValue(joinAction)
                        }
                        GroupInvitePreviewCard(name, joinAction as Function0<Unit>, composer, 0)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-998299558)
                        val invalidFormat: String = StringResources_androidKt.stringResource(2131755352, composer, 0)
                        val theme3: MaterialTheme = MaterialTheme.INSTANCE
                        val stable: Int = MaterialTheme.`$stable`
                        val bodyMedium: TextStyle = theme3.getTypography(composer, stable).getBodyMedium()
                        val errorColor: Color = theme3.getColorScheme(composer, stable).getError()
                        TextKt.Text__4IGK_g(invalidFormat, PaddingKt.padding_3ABfNKs(Modifier.Companion, Dp.constructor_impl(8f)), errorColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 48, 0, 65528)
                        composer.endReplaceGroup()
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
    }
    }
}
