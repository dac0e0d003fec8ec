package app.ui.compose

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TabKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.call.ui.stringResourceSafe
import app.client.HeaderAppender
import app.coroutines.CoroutineContextElement
import app.flow.CheckedCollector
import app.headers.HeaderCollection
import app.http.HeaderLists
import app.jobs.CallJob
import app.jobs.CollectionJob
import app.jobs.JobKey
import app.jobs.ParentHandle
import app.layout.LayoutUpdater
import app.listeners.Listener
import app.net.HeadersBuilder
import app.net.RequestBuilder
import app.scope.ScopeJob
import app.state.ListenerSet
import app.ui.chat.ChatComposableSingletons
import app.ui.chat.ChatViewModelAction
import app.ui.theme.AppColors
import app.util.Checks
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel

/**
 * Two-argument lambda host: [kind] selects the body, [captured] is the
 * object the selected body works on.
 */
class ComposeLambdaHost(@JvmField val captured: Any?, @JvmField val kind: Int) :
    (Any?, Any?) -> Any? {
    /**
     * Arguments are cast according to kind, and a mismatched type throws ClassCastException. Kinds
     * 0 to 8 take a Composer and an Int of changed flags. Kind 11 returns an Int, and the other
     * non-UI kinds return Unit.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any? {
        // Any kind outside 0 to 13 falls through to the HeaderAppender body.
        return when (kind) {

            0 ->
                // EmojiPicker: one tab per section, selecting the tab's index.
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    // The low two bits of the changed flags equal 2 only when the caller reports
                    // nothing changed. Only then, and only if the composer allows skipping, is the
                    // previous output reused. Any other combination runs the body.
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            // Tracing is optional, but every traceEventStart taken here must be
                            // matched by the traceEventEnd at the end of the same branch.
                            traceEventStart(
                                400046089,
                                intArg,
                                -1,
                                "com.tortara.app.ui.components.EmojiPicker.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EmojiPicker.kt:305)",
                            )
                        }
                        GroupSections.sections.forEachIndexed { groupIndex, section ->
                            val _captured = captured as MutableIntState
                            // A tab is selected when the shared state's intValue equals its index.
                            // If intValue matches no index, no tab is selected.
                            val _selected = (_captured.intValue == groupIndex)
                            // The click action is remembered per slot and rebuilt only when
                            // groupIndex changes or on the first composition (Composer.Empty).
                            // Otherwise each tab keeps the same action instance across
                            // recompositions.
                            val _key = composer.changed(groupIndex)
                            var _slot = composer.rememberedValue()
                            if (_key || _slot === Composer.Empty) {
                                _slot =
                                    SetIntStateAction(
                                        groupIndex,
                                        _captured,
                                        0,
                                    )
                                composer.updateRememberedValue(_slot)
                            }
                            // The tab content is remembered as a composable lambda and gets the
                            // section, its index and the selection state.
                            TabKt.Tab_wqdebIU(
                                _selected,
                                _slot as () -> Unit,
                                null,
                                false,
                                null,
                                ComposableLambdaKt.rememberComposableLambda(
                                    2102163595,
                                    true,
                                    ComposableAdapter(section, groupIndex, _captured),
                                    composer,
                                    54,
                                ),
                                0L,
                                0L,
                                null,
                                composer,
                                196608,
                                476,
                            )
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        // Skipping keeps the group's previous output. No trace events are emitted
                        // on this path.
                        composer.skipToGroupEnd()
                    }
                }

            1 ->
                // NameChip: participant name label.
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1461705547,
                                intArg,
                                -1,
                                "com.tortara.app.ui.screens.call.NameChip.<anonymous> (ConferenceCallScreen.kt:258)",
                            )
                        }
                        val p = captured as ConferenceCallViewModel.Participant
                        // Self shows a string resource, peers their name.
                        val text =
                            if (p.isSelf) {
                                // Each branch opens its own replace group with a distinct key.
                                // When isSelf flips, the two branches' slots are not mixed up. The
                                // peer branch opens an empty group for the same reason.
                                composer.startReplaceGroup(244726475)
                                val _r = stringResourceSafe(composer, 2131755768)
                                composer.endReplaceGroup()
                                _r
                            } else {
                                composer.startReplaceGroup(244727727)
                                composer.endReplaceGroup()
                                p.name
                            }
                        val labelMedium = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).labelMedium
                        val white = Color.Companion.getWhite_0d7_KjU()
                        // The padding is 8 dp horizontally and 3 dp vertically. The text is always
                        // white, independent of the theme's colours.
                        TextKt.Text__4IGK_g(
                            text,
                            PaddingKt.padding_VpY3zN4(
                                Modifier.Companion,
                                Dp.constructor_impl(8f),
                                Dp.constructor_impl(3f),
                            ),
                            white,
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
                            labelMedium,
                            composer,
                            432,
                            0,
                            65528,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            2 ->
                // Quoted message content, up to three lines.
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(-1687182185, intArg, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous>.<anonymous> (ChatScreen.kt:232)")
                        }
                        val dm = captured as DecryptedMessage
                        TextKt.Text__4IGK_g(
                            "“${dm.content}”",
                            null,
                            0L,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            TextOverflow.Companion.getEllipsis_gIe3tQ8(),
                            false,
                            3,
                            0,
                            null,
                            null,
                            composer,
                            0,
                            3120,
                            120830,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            3 ->
                // Row with a progress spinner and a single-line file name label.
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(1991865096, intArg, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatScreen.kt:721)")
                        }
                        val companion = Modifier.Companion
                        val spacing = 12f
                        // The row fills the available width with 12 dp padding on every side.
                        val rowModifier = PaddingKt.padding_3ABfNKs(companion.fillMaxWidth(), Dp.constructor_impl(spacing))
                        val centerVertically = Alignment.CenterVertically
                        // Children are laid out from the start and centred vertically in the row.
                        val policy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, composer, 48)
                        val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val localMap = composer.currentCompositionLocalMap
                        val materialized = ComposedModifierKt.materializeModifier(composer, rowModifier)
                        val nodeCompanion = ComposeUiNode.Companion
                        val constructor = nodeCompanion.Constructor
                        // A node can only be emitted through an applier, so a missing one fails
                        // before any node is created.
                        if (composer.applier == null) {
                            ComposablesKt.invalidApplier()
                        }
                        // On first insertion a new layout node is created. On recomposition the
                        // existing node is reused, and the updates below are applied to it.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        val constructorImpl = Updater.constructor_impl(composer)
                        val setHash = LayoutUpdater.setPolicyAndLocals(nodeCompanion, constructorImpl, policy, constructorImpl, localMap)
                        // The composite key hash is written only on insertion or when it has
                        // changed, which avoids redundant node updates.
                        if (constructorImpl.inserting || constructorImpl.rememberedValue() != compositeKeyHash) {
                            LayoutUpdater.updateCompositeKeyHash(compositeKeyHash, constructorImpl, compositeKeyHash, setHash)
                        }
                        // The modifier is materialized against the current composer before it is
                        // set, so composed modifiers resolve their locals here.
                        Updater.set_impl_2(constructorImpl, materialized, nodeCompanion.SetModifier)
                        val rowScope = RowScopeInstance
                        val strokeWidth = Dp.constructor_impl(2f)
                        val stable = MaterialTheme.`$stable`
                        // The spinner is 20 dp with a 2 dp stroke in the theme's primary colour.
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                            SizeKt.size_3ABfNKs(companion, Dp.constructor_impl(20f)),
                            MaterialTheme.getColorScheme(composer, stable).getPrimary_0d7_KjU(),
                            strokeWidth,
                            0L,
                            0,
                            composer,
                            390,
                            24,
                        )
                        androidx.compose.foundation.text.input.internal.selection.a_2.v(spacing, companion, composer, 6)
                        // The captured state holds the file name; "file" stands in while it is null.
                        val statefulName = (captured as State<*>).value as String?
                        val label = StringResources_androidKt.stringResource(
                            2131755743,
                            arrayOf<Any>(statefulName ?: "file"),
                            composer,
                            0,
                        )
                        val bodyMedium = MaterialTheme.getTypography(composer, stable).bodyMedium
                        val onSurface = MaterialTheme.getColorScheme(composer, stable).getOnSurface_0d7_KjU()
                        val ellipsis = TextOverflow.Companion.getEllipsis_gIe3tQ8()
                        TextKt.Text__4IGK_g(
                            label,
                            with(rowScope) { companion.weight(1.0f) },
                            onSurface,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            ellipsis,
                            false,
                            1,
                            0,
                            null,
                            bodyMedium,
                            composer,
                            0,
                            3120,
                            55288,
                        )
                        // This closes the node opened by startReusableNode. The spinner, spacer
                        // and label must all be emitted between the two calls to become children
                        // of the row.
                        composer.endNode()
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            4 ->
                // Label formatted with the size of the captured list.
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(1456953695, intArg, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous> (ChatScreen.kt:271)")
                        }
                        // The list size is the only format argument, so an empty list shows 0.
                        val size = (captured as List<*>).size
                        TextKt.Text__4IGK_g(
                            StringResources_androidKt.stringResource(2131755263, arrayOf<Any>(size), composer, 0),
                            null,
                            0L,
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
                            null,
                            composer,
                            0,
                            0,
                            131070,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            5 ->
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(-38943354, intArg, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous> (ChatScreen.kt:364)")
                        }
                        val vm = captured as ChatViewModel
                        val _captured = vm
                        // changedInstance compares by identity. A new action is built only when a
                        // different view model instance arrives, so the button's onClick stays
                        // stable otherwise.
                        val _key = composer.changedInstance(_captured)
                        var _slot = composer.rememberedValue()
                        if (_key || _slot === Composer.Empty) {
                            _slot =
                                ChatViewModelAction(
                                    _captured,
                                    3,
                                )
                            composer.updateRememberedValue(_slot)
                        }
                        ButtonKt.TextButton(
                            _slot as () -> Unit,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            ChatComposableSingletons.buttonContent,
                            composer,
                            805306368,
                            510,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            6 ->
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(1916782658, intArg, -1, "com.tortara.app.ui.screens.group.GroupInfoScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GroupInfoScreen.kt:149)")
                        }
                        // A null bitmap selects the icon branch, and each branch keeps its own
                        // replace group.
                        val bitmap = captured as ImageBitmap?
                        if (bitmap != null) {
                            composer.startReplaceGroup(1282066956)
                            // Crop fills the full size and clips overflow rather than
                            // letterboxing.
                            val crop = ContentScale.Crop
                            ImageKt.Image_5h_nEew(
                                bitmap,
                                null,
                                Modifier.fillMaxSize(),
                                null,
                                crop,
                                0.0f,
                                null,
                                0,
                                composer,
                                25008,
                                232,
                            )
                            composer.endReplaceGroup()
                        } else {
                            // No picture: a centered group icon.
                            composer.startReplaceGroup(1282242757)
                            val center = Alignment.Center
                            val companion = Modifier.Companion
                            // The box centres its single child, the group icon.
                            val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
                            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                            val localMap = composer.currentCompositionLocalMap
                            val materialized = ComposedModifierKt.materializeModifier(composer, companion)
                            val nodeCompanion = ComposeUiNode.Companion
                            val constructor = nodeCompanion.Constructor
                            if (composer.applier == null) {
                                ComposablesKt.invalidApplier()
                            }
                            // This uses the same node sequence as the progress row. The icon must
                            // be emitted before endNode, and endNode must come before
                            // endReplaceGroup.
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(constructor)
                            } else {
                                composer.useNode()
                            }
                            val constructorImpl = Updater.constructor_impl(composer)
                            val setHash = LayoutUpdater.setPolicyAndLocals(nodeCompanion, constructorImpl, boxPolicy, constructorImpl, localMap)
                            if (constructorImpl.inserting || constructorImpl.rememberedValue() != compositeKeyHash) {
                                LayoutUpdater.updateCompositeKeyHash(compositeKeyHash, constructorImpl, compositeKeyHash, setHash)
                            }
                            Updater.set_impl_2(constructorImpl, materialized, nodeCompanion.SetModifier)
                            IconKt.Icon_ww6aTOc(
                                Icons.Default.Group,
                                null,
                                null,
                                MaterialTheme.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(),
                                composer,
                                48,
                                4,
                            )
                            composer.endNode()
                            composer.endReplaceGroup()
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            7 ->
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(736752265, intArg, -1, "com.tortara.app.ui.screens.home.HomeScreen.<anonymous>.<anonymous> (HomeScreen.kt:249)")
                        }
                        val u = captured as User
                        // The username is prefixed with "@" and followed by a line break and the
                        // resource string. For example, username "ann" gives "@ann" on the first
                        // line.
                        val text = "@" + u.username + "\n" + StringResources_androidKt.stringResource(2131755118, composer, 0)
                        TextKt.Text__4IGK_g(
                            text,
                            null,
                            0L,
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
                            null,
                            composer,
                            0,
                            0,
                            131070,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            8 ->
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(-1414379712, intArg, -1, "com.tortara.app.ui.screens.profile.SettingsSwitchItem.<anonymous> (SettingsScreen.kt:909)")
                        }
                        val icon = captured as ImageVector
                        // The tint comes from AppColors rather than the surrounding content
                        // colour.
                        val c = AppColors.iconTint
                        IconKt.Icon_ww6aTOc(
                            icon,
                            null,
                            null,
                            c,
                            composer,
                            3120,
                            4,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }

            9 ->
                // Header forwarding: skips length/type, passes listed headers value by value,
                // joins the values of all others.
                run {
                    val key = first as String
                    val vals = second as List<String>
                    // Content-Length and Content-Type are never forwarded by this step, whatever
                    // their values.
                    if ("Content-Length" != key && "Content-Type" != key) {
                        // Listed headers go to the sink once per value. All others go once with
                        // the values joined. An empty list therefore gives no call for a listed
                        // header, and one call with an empty value for any other header.
                        val contains = HeaderLists.separateValueHeaders.contains(key)
                        // The sink is another host of this class, called with one (name, String)
                        // pair each time.
                        val sink = captured as ComposeLambdaHost
                        if (contains) {
                            for (value in vals) sink.invoke(key, value)
                        } else {
                            sink.invoke(
                                key,
                                vals.joinToString(if ("Cookie" == key) "; " else ","),
                            )
                        }
                    }
                    Unit
                }

            10 ->
                // Adds a single header to the captured request builder.
                run {
                    val name = first as String
                    val value = second as String
                    // Only Content-Length is dropped here. Content-Type passes through to the
                    // builder.
                    if (name != "Content-Length") {
                        val headers = (captured as RequestBuilder).headers as HeadersBuilder
                        // The name and value are both checked before anything is appended to the
                        // builder's headers.
                        Checks.checkName(name)
                        Checks.checkValue(value, name)
                        headers.append(name, value)
                    }
                    Unit
                }

            11 ->
                run {
                    // This body is a fold step over context elements. acc is the running count of
                    // matching elements, and the returned Int becomes the next acc.
                    val acc = first as Int
                    val element = second as CoroutineContextElement
                    val key = element.key
                    val key2 = (captured as CheckedCollector).collectContext[key]
                    val count: Int
                    if (key === JobKey.key) {
                        val ctx2 = key2 as CollectionJob?
                        var result: CollectionJob? = null
                        // Casting here throws ClassCastException if the element stored under
                        // JobKey.key is not a CollectionJob.
                        var ctx: CollectionJob? = element as CollectionJob
                        // Walk up through scope jobs until the expected job or any other job is reached.
                        while (ctx != null) {
                            // The walk stops at the expected job, or at the first job that is not
                            // a ScopeJob. Scope jobs are skipped because they sit between the
                            // emitting coroutine and the job the collector started under.
                            if (ctx === ctx2 || ctx !is ScopeJob) {
                                result = ctx
                                break
                            }
                            // The parent is read through the handle field. A missing handle ends
                            // the walk with result null, so a root job with no match still reaches
                            // the check below.
                            val still = CallJob.parentHandleField.get(ctx) as ParentHandle?
                            ctx = if (still != null) still.parent else null
                        }
                        if (result !== ctx2) {
                            // A throw here means a value was emitted from a coroutine whose job is
                            // not the collecting job or a scope job below it. Emissions must stay
                            // in the collecting coroutine.
                            throw IllegalStateException(("Flow invariant is violated:\n" + "\t\tEmission from another coroutine is detected.\n" + "\t\tChild of " + result + ", expected child of " + ctx2 + ".\n" + "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" + "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString())
                        }
                        // The job counts once, and only when the collect context holds one. This
                        // keeps the total in step with the number of elements in that context.
                        count = if (ctx2 != null) acc + 1 else acc
                    } else {
                        // Every other element must be the very same instance as in the collect
                        // context. Int.MIN_VALUE marks a mismatch, and later acc + 1 steps cannot
                        // lift it back to a real element count.
                        count = if (element !== key2) Int.MIN_VALUE else acc + 1
                    }
                    count
                }

            12 ->
                run {
                    (captured as HeaderCollection).values.appendAll(first as String, second as List<String>)
                    Unit
                }

            13 ->
                // Flips each listener's flag for the key when the new value differs from the stored one.
                run {
                    val name = first
                    val add = second as Boolean
                    // Every listener in the set receives the update for the same key.
                    val cur = ((captured as ListenerSet).listeners as Set<*>).iterator()
                    while (cur.hasNext()) {
                        val listener = cur.next() as Listener
                        // This is an exclusive-or of the new value with the stored flag, and a
                        // missing key counts as false. With add = true, an absent flag becomes
                        // true and a true flag becomes false. With add = false, the stored flag is
                        // kept.
                        val toggled = add != (listener.owner.flags[name] == true)
                        listener.owner.setFlag(name, toggled)
                    }
                    Unit
                }

            else ->
                run {
                    (captured as HeaderAppender).appendAll(first as String, second as List<String>)
                    Unit
                }
        }
    }
}
