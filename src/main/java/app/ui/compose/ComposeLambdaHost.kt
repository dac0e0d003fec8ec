/*
 * Runs one of several two-argument function bodies on the object captured at construction, picking
 * the body by the kind number, which never changes for an instance. Kinds 0 to 8 are Compose
 * content bodies: each takes a Composer and an int of change flags, then either emits its UI
 * between paired trace calls or skips to the end of its group. Kind 9, kind 10, kind 12 and every
 * other kind handle HTTP headers, filtering or joining the values before handing them to another
 * host, to an OkHttp request builder or to a StringValuesBuilder. Kind 11 is one fold step over
 * coroutine context elements: it counts the elements that match a flow collector's own context and
 * throws when the emitting job is not the collector's. Each body casts its arguments and the
 * captured object without checking them first, so a caller passing the wrong types gets a
 * ClassCastException at the first cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tortara.app.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import app.ui.chat.ChatViewModelAction
import app.ui.theme.AppColors
import com.tortara.app.domain.model.DecryptedMessage
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.ChatViewModel
import com.tortara.app.ui.viewmodel.ConferenceCallViewModel
import io.ktor.http.HttpHeaders
import io.ktor.util.StringValuesBuilder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import okhttp3.Request

/**
 * Two-argument lambda host: [kind] selects the body, [captured] is the
 * object the selected body works on.
 */
class ComposeLambdaHost(@JvmField val captured: Any?, @JvmField val kind: Int) :
    (Any?, Any?) -> Any? {
    /**
     * Only kind 11 yields a meaningful value, the Int count; the UI and header bodies are run only
     * for what they emit or append.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any? {
        // Any kind outside 0 to 13 falls through to the header-appending body.
        return when (kind) {

            0 ->
                // EmojiPicker: one tab per section, selecting the tab's index.
                run {
                    // For the UI kinds the first argument must be the current Composer and the
                    // second the change flags; anything else throws ClassCastException here.
                    val composer = first as Composer
                    val intArg = second as Int
                    // The body runs unless the two low flag bits equal 2 and the composer allows
                    // skipping. For example, flags 6 give 6 and 3 = 2, so a skipping composer
                    // jumps past the group, while flags 1 always run the body.
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        // Trace calls happen only while a trace is in progress, and each start is
                        // matched by the end call placed after the content.
                        if (isTraceInProgress()) {
                            traceEventStart(
                                400046089,
                                intArg,
                                -1,
                                "com.tortara.app.ui.components.EmojiPicker.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EmojiPicker.kt:305)",
                            )
                        }
                        // Each section yields one Tab, selected only when the shared int state
                        // equals that tab's index; with the state at 2 and five sections, only the
                        // third tab is selected.
                        GroupSections.sections.forEachIndexed { groupIndex, section ->
                            val _captured = captured as MutableIntState
                            val _selected = (_captured.intValue == groupIndex)
                            // changed is read before rememberedValue on every pass, keeping the
                            // slot reads in the same order from one composition to the next.
                            val _key = composer.changed(groupIndex)
                            var _slot = composer.rememberedValue()
                            // A new click action is built on the first composition, when the slot
                            // still holds Composer.Empty, or when the index differs from the
                            // stored one; otherwise the remembered instance is reused.
                            if (_key || _slot === Composer.Empty) {
                                _slot =
                                    SetIntStateAction(
                                        groupIndex,
                                        _captured,
                                        0,
                                    )
                                // Storing the action in the slot lets the next pass find it and
                                // skip rebuilding it.
                                composer.updateRememberedValue(_slot)
                            }
                            composeIn(composer) {
                                Tab(_selected, _slot as () -> Unit, icon = ComposableAdapter(section, groupIndex, _captured) as @Composable () -> Unit)
                            }
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        // Skipping still moves the composer past this group, so later slots stay
                        // aligned with what was recorded before.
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
                        // The captured object must be a participant, and its isSelf flag decides
                        // where the label text comes from.
                        val p = captured as ConferenceCallViewModel.Participant
                        // Self shows a string resource, peers their name.
                        val text =
                            if (p.isSelf) {
                                // Each branch opens a replace group under its own key, so when
                                // isSelf flips, the other branch's slots are replaced instead of
                                // being read as this one's.
                                composer.startReplaceGroup(244726475)
                                var _r = ""
                                composeIn(composer) { _r = stringResource(2131755768) }
                                composer.endReplaceGroup()
                                _r
                            } else {
                                // The peer branch opens and closes an empty group, so both
                                // branches leave the same group nesting around the Text that
                                // follows.
                                composer.startReplaceGroup(244727727)
                                composer.endReplaceGroup()
                                p.name
                            }
                        composeIn(composer) {
                            Text(text, Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, style = MaterialTheme.typography.labelMedium)
                        }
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
                        // The content is wrapped in curly quotes and cut with an ellipsis after
                        // three lines; empty content shows just the two quote marks.
                        composeIn(composer) { Text("“${dm.content}”", overflow = TextOverflow.Ellipsis, maxLines = 3) }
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
                        // The row fills the available width with 12 dp padding on every side; children are laid out
                        // from the start and centred vertically in the row.
                        composeIn(composer) {
                            Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.Start, Alignment.CenterVertically) {
                                CircularProgressIndicator(Modifier.size(20.dp), MaterialTheme.colorScheme.primary, 2.dp)
                                // After this gap, the label takes the remaining width through
                                // weight 1, so a long name is cut to one line with an ellipsis
                                // rather than crowding out the 20 dp spinner.
                                Spacer(Modifier.width(12.dp))
                                // The captured state holds the file name; "file" stands in while it is null.
                                val statefulName = (captured as State<*>).value as String?
                                Text(
                                    stringResource(2131755743, statefulName ?: "file"),
                                    Modifier.weight(1f),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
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
                        // Only the list's size reaches the label; an empty list formats it with 0.
                        val size = (captured as List<*>).size
                        composeIn(composer) { Text(stringResource(2131755263, size)) }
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
                        // The captured object must be the chat view model; it becomes the receiver
                        // of the remembered button action.
                        val vm = captured as ChatViewModel
                        val _captured = vm
                        // changedInstance compares by identity, so the action is rebuilt only on
                        // the first pass or when a different view model instance arrives.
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
                        composeIn(composer) {
                            // A click on the button runs the remembered action; the label comes
                            // from a string resource.
                            TextButton(_slot as () -> Unit) { Text(stringResource(R.string.alright_send_anyway)) }
                        }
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
                        // A null bitmap selects the icon branch. The two branches use distinct
                        // replace group keys, so switching between picture and icon replaces the
                        // earlier content.
                        val bitmap = captured as ImageBitmap?
                        if (bitmap != null) {
                            composer.startReplaceGroup(1282066956)
                            // Crop scales the bitmap to cover the whole area and clips what
                            // overflows; no content description is given.
                            composeIn(composer) { Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                            composer.endReplaceGroup()
                        } else {
                            // No picture: a centered group icon.
                            composer.startReplaceGroup(1282242757)
                            composeIn(composer) {
                                Box(Modifier, contentAlignment = Alignment.Center) {
                                    // The fallback icon is tinted with the theme's primary color
                                    // and also has no content description.
                                    Icon(Icons.Default.Group, null, tint = MaterialTheme.colorScheme.primary)
                                }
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

            7 ->
                run {
                    val composer = first as Composer
                    val intArg = second as Int
                    if ((intArg and 3) != 2 || !composer.skipping) {
                        if (isTraceInProgress()) {
                            traceEventStart(736752265, intArg, -1, "com.tortara.app.ui.screens.home.HomeScreen.<anonymous>.<anonymous> (HomeScreen.kt:249)")
                        }
                        // The captured object must be a User; only its username is read.
                        val u = captured as User
                        composeIn(composer) {
                            // With username x, the text reads @x, then a line break, then the
                            // resource string.
                            val text = "@" + u.username + "\n" + stringResource(2131755118)
                            Text(text)
                        }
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
                        // The captured vector is drawn as an icon without a content description,
                        // tinted with AppColors.iconTint read just before.
                        val icon = captured as ImageVector
                        val c = AppColors.iconTint
                        composeIn(composer) { Icon(icon, null, tint = c) }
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
                    // For the header kinds, the name arrives first and its values second.
                    val key = first as String
                    val vals = second as List<String>
                    // Content-Length and Content-Type are dropped completely, so the sink never
                    // receives them from this body.
                    if ("Content-Length" != key && "Content-Type" != key) {
                        // Date-valued headers contain commas in their values, so they are passed
                        // one value per call instead of being joined with commas.
                        val contains = key in setOf(HttpHeaders.Date, HttpHeaders.Expires, HttpHeaders.LastModified, HttpHeaders.IfModifiedSince, HttpHeaders.IfUnmodifiedSince)
                        // The sink is another host instance, and the body its own kind selects
                        // receives each name and value string.
                        val sink = captured as ComposeLambdaHost
                        if (contains) {
                            for (value in vals) sink.invoke(key, value)
                        } else {
                            // Other headers get a single call with their values joined: Accept
                            // with a and b becomes a,b, and Cookie with x=1 and y=2 becomes x=1;
                            // y=2. An empty list produces an empty string.
                            sink.invoke(
                                key,
                                vals.joinToString(if ("Cookie" == key) "; " else ","),
                            )
                        }
                    }
                    // Returning Unit keeps the result shape of the other non-counting kinds.
                    Unit
                }

            10 ->
                // Adds a single header to the captured request builder.
                run {
                    val name = first as String
                    val value = second as String
                    // Content-Length is skipped here, so this body never sets that header on the
                    // request.
                    if (name != "Content-Length") {
                        // addHeader checks the name and the value before anything is appended to
                        // the builder's headers.
                        (captured as Request.Builder).addHeader(name, value)
                    }
                    Unit
                }

            11 ->
                run {
                    // As a fold step, the first argument is the running count and the second is
                    // the next element of the emitting context.
                    val acc = first as Int
                    val element = second as CoroutineContext.Element
                    val key = element.key
                    // key2 is the element the collector's own context holds under the same key, or
                    // null when it has none.
                    val key2 = (captured as SafeCollector<*>).collectContext[key]
                    val count: Int
                    // The Job companion serves as the key of job elements, and the identity check
                    // picks out the job element.
                    if (key === Job) {
                        val ctx2 = key2 as Job?
                        var result: Job? = null
                        // Casting here throws ClassCastException if the element stored under
                        // Job is not a Job.
                        var ctx: Job? = element as Job
                        // Walk up through scope jobs until the expected job or any other job is reached.
                        while (ctx != null) {
                            // Scope coroutines are stepped over; the walk stops at the first job
                            // that is either the collector's job or not a scope coroutine.
                            if (ctx === ctx2 || ctx !is ScopeCoroutine<*>) {
                                result = ctx
                                break
                            }
                            // A missing parent ends the walk with result null, so a root job with
                            // no match still reaches the check below.
                            ctx = ctx.parent
                        }
                        // The walk must end at the collector's job. With no collector job, it
                        // passes only if every job up the chain is a scope coroutine, leaving
                        // result null.
                        if (result !== ctx2) {
                            throw IllegalStateException(("Flow invariant is violated:\n" + "\t\tEmission from another coroutine is detected.\n" + "\t\tChild of " + result + ", expected child of " + ctx2 + ".\n" + "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" + "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString())
                        }
                        // The job element adds to the count only when the collector's context also
                        // holds a job.
                        count = if (ctx2 != null) acc + 1 else acc
                    } else {
                        // Any other element must be the very instance the collector holds. A
                        // mismatch sets the count to Int.MIN_VALUE, and later matches add only
                        // small steps, so the result stays negative; three matching elements with
                        // a job on both sides fold from 0 to 3.
                        count = if (element !== key2) Int.MIN_VALUE else acc + 1
                    }
                    count
                }

            // Appends every value in the list under the given name to the captured builder, after
            // any values that builder already holds for it.
            12 ->
                run {
                    (captured as StringValuesBuilder).appendAll(first as String, second as List<String>)
                    Unit
                }

            else ->
                run {
                    (captured as StringValuesBuilder).appendAll(first as String, second as List<String>)
                    Unit
                }
        }
    }
}
