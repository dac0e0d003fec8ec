/*
 * Bundles several unrelated one-argument callbacks into one class, chosen by kind and fed from
 * five untyped slots that each constructor fills in its own order. Kind 0 confirms an unlock
 * pattern entered twice, and kind 1 reacts to a permission result by launching a photo or video
 * capture. Kind 2 runs a key restore with a password, and any other kind fills a LazyListScope
 * with profile sections. Each branch casts its argument and slots back to the types its
 * constructor stored, so the constructor that built an instance decides which branch can run.
 */
package app.ui.compose

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.ui.chat.createSharedFileUri
import app.ui.screens2.ToastOnResult
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.KeyRestoreViewModel

/**
 * Slot meanings depend on kind: for kind 2, first is the view model, second the context, third the
 * phrase, state the success flag and secondState the target; for kind 3, first, second and state
 * hold the three lists, third the label and secondState the view callback.
 */
internal class SetupScreenCallback private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val state: Any?,
    private val secondState: Any?
) : Function1<Any?, Unit> {

    constructor(viewModel: KeyRestoreViewModel, context: Context, phrase: String, target: String, onSuccess: MutableState<Boolean>) : this(2, viewModel, context, phrase, onSuccess, target)

    /**
     * This general form serves kinds 0 and 1; kind is passed last and moved to the front, and both
     * state slots must be MutableState.
     */
    constructor(first: Any?, second: Any?, third: Any?, state: MutableState<*>, secondState: MutableState<*>, kind: Int) : this(kind, first, second, third, state, secondState)

    constructor(selected: List<Profile>, sendingProfileIds: List<Profile>, others: List<String>, onViewProfile: (Profile) -> Unit, label: String) : this(3, selected, sendingProfileIds, label, others, onViewProfile)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            // Two-step pattern entry: the first entry is stored, the second must match it.
            0 -> {
                val seq = p1 as String
                val pattern = state as MutableState<String?>
                val firstEntry = pattern.value
                val mismatchError = secondState as MutableState<String?>
                // A null stored pattern marks the first entry. For example, entering 1234 stores
                // it and clears the error. Entering 1234 again saves it through setPattern and
                // calls the second slot. Entering 1243 instead shows the third slot as the error
                // and clears the stored entry, so the user starts over.
                if (firstEntry == null) {
                    pattern.value = seq
                    mismatchError.value = null
                } else if (seq == pattern.value) {
                    (first as AppLockSetupViewModel).setPattern(seq)
                    (second as () -> Unit)()
                } else {
                    mismatchError.value = third as String
                    pattern.value = null
                }
            }
            // Permission result: launches photo (1) or video (2) capture into a fresh file.
            1 -> {
                val granted = p1 as Boolean
                val context = third as Context
                val captureTarget = state as MutableState<Int>
                if (granted) {
                    val target = captureTarget.value
                    val pickedUri = secondState as MutableState<Uri?>
                    if (target == 1) {
                        // The new URI is kept in pickedUri before launching, so the code handling
                        // the capture result can read where the file was written.
                        pickedUri.value = createSharedFileUri(context, "jpg")
                        (first as ActivityResultLauncher<Uri>).launch(pickedUri.value!!)
                    } else if (target == 2) {
                        pickedUri.value = createSharedFileUri(context, "mp4")
                        (second as ActivityResultLauncher<Uri>).launch(pickedUri.value!!)
                    }
                } else {
                    // shown when the permission was not granted
                    Toast.makeText(context, context.getString(2131755159), Toast.LENGTH_SHORT).show()
                }
                // The target is reset whether or not permission was granted, so a later permission
                // result cannot reuse an old request.
                captureTarget.value = 0
            }
            2 -> {
                val pw = p1 as String
                val onSuccess = state as MutableState<Boolean>
                val context = second as Context
                val phrase = third as String
                val target = secondState as String
                // The boolean outcome of restore is passed straight to ToastOnResult, along with
                // the context, phrase, target and success flag; this branch never writes onSuccess
                // itself.
                val onResult = ToastOnResult(context, phrase, target, onSuccess, 0)
                (first as KeyRestoreViewModel).restore(pw) { ok -> onResult.invoke(ok) }
            }
            else -> {
                val lazyListScope = p1 as LazyListScope
                val profiles = first as List<Profile>
                val onViewProfile = secondState as (Profile) -> Unit
                // Sections appear in a fixed order (selected, sending, others), and each is
                // emitted only when its list is non-empty. The selected profiles share one
                // combined item between the header and the divider.
                if (profiles.isNotEmpty()) {
                    lazyListScope.item { LazyListContent.header() }
                    lazyListScope.item { ChatItemContentLambda(profiles, onViewProfile) }
                    lazyListScope.item { LazyListContent.divider() }
                }
                val sendingProfiles = second as List<Profile>
                if (sendingProfiles.isNotEmpty()) {
                    lazyListScope.item { LazyListContent.section() }
                    val label = third as String
                    // Sending profiles get one lazy item per index with a list-derived
                    // contentType. For example, three sending profiles emit section, three items
                    // and footer, five items in all.
                    lazyListScope.items(count = sendingProfiles.size, contentType = ItemTypeFactory(sendingProfiles)) { index ->
                        ItemContentLambda(sendingProfiles, onViewProfile, label, index)
                    }
                    lazyListScope.item { LazyListContent.footer() }
                }
                val others = state as List<String>
                if (others.isNotEmpty()) {
                    lazyListScope.item { LazyListContent.empty() }
                    lazyListScope.items(count = others.size, contentType = UserListLambda(others)) { index ->
                        UserListItem(others, onViewProfile, index)
                    }
                }
            }
        }
    }
}
