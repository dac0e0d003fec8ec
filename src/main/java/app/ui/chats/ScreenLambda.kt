/*
 * Renders one of two screens from a single composable object: a chat list with search and
 * group-invite handling, or an identity verification page with a QR code, a scanner and a copyable
 * code. Each public constructor fixes kind and packs its arguments into the same generic slots
 * (payload, extra, holder), and invoke casts them back according to kind. The list branch reads
 * inviteCode as the search text, dataState as the item list and holder as a loading flag. The
 * verification branch reads dataState as a nullable User, flagState as the verified flag and extra
 * as the selected tab, and hands actions out as remembered callable objects built around the view
 * model.
 */
package app.ui.chats

import app.ui.callbacks.ViewModelActionLambda
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dispatch.DispatchLambda
import app.ui.compose.QrCodeImage
import com.tortara.app.data.repository.GroupRepositoryImpl
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.ChatListViewModel
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import app.ui.compose.AvatarImage
import app.ui.compose.BrandHeader
import app.ui.compose.MultiAction
import app.ui.compose.GradientButton
import app.ui.compose.GroupInviteCard
import app.ui.verify.QrScanner
import app.ui.screens.MultiLambda
import app.serialization.DispatchingLambda
import theme.AccentColors
import theme.AppColors
import app.ui.verify.ModeSelectLambda
import app.ui.verify.ToggleTab

// kind 0 renders the chat list content, kind 1 the identity verification content
class ScreenLambda private constructor(
    val kind: Int,
    val inviteCode: State<String>,
    val payload: Any?,
    val viewModel: Any?,
    val dataState: State<*>,
    val flagState: State<*>,
    val extra: Any?,
    val holder: Any?,
) {
    /**
     * Builds kind 0: onBack goes to payload, onItem to extra and loadingState to holder, which is
     * where invoke looks for them. loadingState must hold a Boolean and dataState a List, or the
     * casts in invoke throw.
     */
    constructor(
        inviteCode: State<String>,
        onBack: () -> Unit,
        viewModel: ChatListViewModel,
        dataState: State<*>,
        flagState: State<*>,
        onItem: Function2<*, *, *>,
        loadingState: State<*>,
    ) : this(0, inviteCode, onBack, viewModel, dataState, flagState, onItem, loadingState)

    /**
     * Builds kind 1: label goes to payload, mode to extra and context to holder. dataState must
     * hold a User or null, and flagState a Boolean.
     */
    constructor(
        inviteCode: State<String>,
        context: Context,
        label: String,
        viewModel: VerifyIdentityViewModel,
        dataState: State<*>,
        flagState: State<*>,
        mode: MutableIntState,
    ) : this(1, inviteCode, label, viewModel, dataState, flagState, mode, context)

    /**
     * Picks the branch by kind. Since the primary constructor is private, kind is only ever 0 or
     * 1.
     */
    @Composable
    fun invoke(padding: PaddingValues) {
        when (kind) {
            0 -> {
                val context = LocalContext.current
                // These texts are resolved during composition, so the open action built below can
                // capture them as plain strings, and they also serve as its remember keys.
                val groupInviteSent = stringResource(2131755361)
                val cannotOpenConversation = stringResource(2131755359)

                // The invite check uses the trimmed text and is case-sensitive: " grpinvAB "
                // counts as an invite, but "GRPINV" does not.
                val code = inviteCode.value.trim()
                val isInvite = code.startsWith("grpinv", false)
                val vm = viewModel as ChatListViewModel

                Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                    // payload holds the onBack callback from the kind 0 constructor.
                    BrandHeader(payload as () -> Unit, false)

                    Text(
                        text = stringResource(2131755189),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 10.dp),
                    )

                    // Kept across recompositions and rebuilt only when the view model instance
                    // changes.
                    val onQueryChange = remember(vm) { DispatchingLambda(vm, 10) }
                    // The field shows the untrimmed text, so leading or trailing spaces the user
                    // typed stay visible, and each edit is forwarded to onQueryChange.
                    ChatsSearchField(inviteCode.value) { onQueryChange(it) }
                    Spacer(Modifier.height(10.dp))

                    // weight(1f) gives this box all the height left under the header and search
                    // field, so the list scrolls inside it.
                    Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                        if (isInvite) {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Keyed on the raw text, so the preview lookup runs synchronously
                                // during composition once per distinct query and is reused while
                                // the text stays the same.
                                val preview: GroupRepositoryImpl.GroupInvitePreview? = remember(inviteCode.value) {
                                    vm.groupInvitePreview(inviteCode.value.trim())
                                }
                                // A null preview means the lookup found nothing usable, and the
                                // error text is shown in place of a card.
                                if (preview != null) {
                                    // Every captured value is a key, so a new preview or a change
                                    // in the resolved strings rebuilds the open action.
                                    val onOpen = remember(vm, preview, context, groupInviteSent, cannotOpenConversation) {
                                        ViewModelActionLambda(vm, preview, context, groupInviteSent, cannotOpenConversation, 4)
                                    }
                                    GroupInviteCard(preview.name, { onOpen() })
                                } else {
                                    Text(
                                        stringResource(2131755352),
                                        modifier = Modifier.padding(8.dp),
                                        color = MaterialTheme.colorScheme.error,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            }
                        } else {
                            // holder carries the loading state and dataState the item list. Both
                            // casts fail if the states hold other types.
                            val loading = (holder as State<*>).value as Boolean
                            val items = dataState.value as List<*>
                            // Order matters: the spinner shows only while loading with no items,
                            // the empty message only once loading has ended with no items, and
                            // existing items stay listed during a reload.
                            when {
                                loading && items.isEmpty() -> {
                                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.Accent)
                                }
                                items.isEmpty() -> {
                                    Column(
                                        modifier = Modifier.fillMaxSize().padding(32.dp),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        // A non-empty query selects the no-results wording. An
                                        // empty one selects the no-chats wording.
                                        val title = when {
                                            inviteCode.value.isNotEmpty() -> stringResource(2131755535)
                                            else -> stringResource(2131755539)
                                        }
                                        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleLarge)
                                        Spacer(Modifier.height(8.dp))
                                        val subtitle = when {
                                            inviteCode.value.isNotEmpty() -> stringResource(2131755542)
                                            else -> stringResource(2131755695)
                                        }
                                        Text(
                                            subtitle,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                }
                                else -> {
                                    // extra holds the onItem callback passed to the kind 0
                                    // constructor.
                                    val onItem = extra as Function2<*, *, *>
                                    // The keys are the State holders, not their values, so the
                                    // content lambda survives data changes and reads the current
                                    // values itself.
                                    val listContent = remember(dataState, flagState, onItem, vm) {
                                        NavComposableLambda(dataState, flagState, onItem, vm, 0)
                                    }
                                    LazyColumn(
                                        modifier = Modifier.fillMaxSize(),
                                        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 0.dp),
                                        verticalArrangement = Arrangement.spacedBy(9.dp),
                                        content = listContent,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // These casts mirror the slot assignments in the second constructor.
                val vm = viewModel as VerifyIdentityViewModel
                val mode = extra as MutableIntState
                val context = holder as Context
                val label = payload as String

                // Modifier order: the outer padding sits outside the scroll, the 16.dp padding
                // scrolls with the content, and the navigation bar inset is added last.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A null user gives a null avatar and the initials "??".
                    AvatarImage(
                        (dataState.value as User?)?.avatar,
                        (dataState.value as User?)?.initials ?: "??",
                        null,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Falls back to a string resource when there is no user.
                    Text(
                        text = (dataState.value as User?)?.displayName ?: stringResource(2131755427),
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // flagState must hold a non-null Boolean. When it is true, the verified badge
                    // shows under the name.
                    if (flagState.value as Boolean) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier.padding(top = 8.dp),
                        ) {
                            Icon(Icons.Default.Verified, null, tint = AppColors.Verified, modifier = Modifier.size(20.dp))
                            Text(" " + stringResource(2131755383), color = AppColors.Verified, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Text(
                        stringResource(2131755750),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 8.dp),
                    )
                    Spacer(Modifier.height(20.dp))

                    // Both tabs get weight(1f), so they split the row width evenly, with 12.dp
                    // between them.
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                        val modelTrailing = Modifier.weight(1f)
                        val qrIcon = Icons.Default.QrCode
                        // Remembered without keys, so each tab action keeps the mode instance from
                        // the first composition.
                        val showMyCode = remember { ModeSelectLambda(mode, 0) }
                        // The tab is drawn as selected when mode is 0. The second tab uses mode 1.
                        ToggleTab(modelTrailing, qrIcon, stringResource(2131755683), mode.intValue == 0, showMyCode)
                        val showScanner = remember { ModeSelectLambda(mode, 1) }
                        ToggleTab(Modifier.weight(1f), Icons.Default.QrCodeScanner, stringResource(2131755653), mode.intValue == 1, showScanner)
                    }

                    Spacer(Modifier.height(20.dp))

                    // The white rounded box sits behind both the QR image and the scanner.
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(Color.White).padding(16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only values 0 and 1 draw anything. Any other mode leaves the box holding
                        // just its padding.
                        when (mode.intValue) {
                            // The QR encodes the full, unchunked inviteCode text.
                            0 -> QrCodeImage(inviteCode.value, size = 200f)
                            1 -> {
                                val onScanned = remember(vm) { DispatchingLambda(vm, 15) }
                                // Each scanned result is forwarded to the view model action built
                                // on the line above.
                                QrScanner(null, 200.dp) { onScanned(it) }
                            }
                        }
                    }

                    Spacer(Modifier.height(20.dp))

                    // Tapping anywhere on the card below calls onCopy, which is rebuilt when the
                    // inviteCode state, context or label changes.
                    val onCopy = remember(inviteCode, context, label) { MultiAction(context, label, inviteCode, 11) }
                    Column(
                        modifier = AccentColors.cardSurface(20, Modifier.fillMaxWidth())
                            .clickable { onCopy() }
                            .padding(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            Text(
                                text = stringResource(2131755648),
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Icon(Icons.Default.ContentCopy, stringResource(2131755242), tint = AppColors.Accent, modifier = Modifier.padding(start = 8.dp).size(18.dp))
                        }

                        Spacer(Modifier.height(12.dp))

                        val digits = inviteCode.value
                        // Keeps at most 64 characters, cuts them into groups of 4, and puts 4
                        // groups on each line. For example, 64 characters give 4 lines of 4
                        // groups, and 10 characters "abcdefghij" give one line built from
                        // ["abcd","efgh","ij"]. Each line's group list is turned into text by
                        // MultiLambda(11), and the result is cast to String.
                        val spaced = if (digits.isEmpty()) "" else digits.take(64).chunked(4).chunked(4).joinToString("\n") { MultiLambda(11)(it) as String }
                        Text(
                            text = spaced,
                            style = MaterialTheme.typography.bodyLarge,
                            color = AppColors.Accent,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center,
                            lineHeight = 28.sp,
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    // The mark-verified button appears only while the identity is not verified, so
                    // it disappears once flagState turns true.
                    if (!(flagState.value as Boolean)) {
                        val markVerifiedLbl = stringResource(2131755509)
                        // Remembered per view model, so the button keeps the same action across
                        // recompositions.
                        val onMarkVerified = remember(vm) { DispatchLambda(vm, 11) }
                        GradientButton(markVerifiedLbl, { onMarkVerified() })
                    }
                }
            }
        }
    }
}
