/*
 * Captures the arguments of one of six composable calls and replays that call when invoked with a
 * Composer. A constructor sets $variant and spreads its arguments over the shared first, second,
 * last, p$second and p$third fields in a layout specific to the target. invoke casts each field
 * back to the type its case expects, in that composable's parameter order, and returns
 * Unit.INSTANCE.
 */
package app.ui.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.tortara.app.domain.model.Chat;
import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.AuthViewModel;
import com.tortara.app.ui.viewmodel.ChatListViewModel;

import app.ui.chats.ChatListScreenKt;
import app.ui.compose2.HomeScreenKt;
import app.ui.screens2.ProfileHeader;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ChatSlotLambda implements Function2 {
    /**
     * Caller-supplied flag bits, never changed here; invoke ORs in bit 0 and passes the value
     * through updateChangedFlags before handing it to the target.
     */
    public final int $changedFlags;
    // selects the composable that invoke() restarts
    public final int $variant;
    /**
     * These untyped slots are reused by every variant, so the type a field holds depends on which
     * constructor filled it.
     */
    public final Function0 p$second;
    public final Object p$third;
    public final Object first;
    public final Object last;
    public final Object second;

    /**
     * Variant 0 layout for UserHeader.userHeader: the three strings fill first, second and last in
     * order, then the two callbacks.
     */
    public ChatSlotLambda(String str, String str2, String str3, Function0 function0, Function0 function02, int i) {
        this.$variant = 0;
        this.first = str;
        this.second = str2;
        this.last = str3;
        this.p$second = function0;
        this.p$third = function02;
        this.$changedFlags = i;
    }

    /**
     * Variant 2 for chatItem: the Chat sits in second and the String in first, the reverse of the
     * parameter order, and the third callback lands in last.
     */
    public ChatSlotLambda(Chat chat, String str, Function0 function0, Function0 function02, Function0 function03, int i) {
        this.$variant = 2;
        this.second = chat;
        this.first = str;
        this.p$second = function0;
        this.p$third = function02;
        this.last = function03;
        this.$changedFlags = i;
    }

    /**
     * Variant 1 for iconHeader: the icon is kept in last and the brush in p$third, while the
     * callback uses p$second.
     */
    public ChatSlotLambda(ImageVector imageVector, String str, String str2, Brush brush, Function0 function0, int i) {
        this.$variant = 1;
        this.last = imageVector;
        this.first = str;
        this.second = str2;
        this.p$third = brush;
        this.p$second = function0;
        this.$changedFlags = i;
    }

    /**
     * The caller picks the variant. With i2 of 4 this layout feeds UserListItem (User, three
     * callbacks, Modifier), and any value the switch does not match falls to profileHeader with
     * the same slot order.
     */
    public ChatSlotLambda(Object obj, Function0 function0, Function0 function02, Function0 function03, Object obj2, int i, int i2) {
        this.$variant = i2;
        this.first = obj;
        this.p$second = function0;
        this.p$third = function02;
        this.second = function03;
        this.last = obj2;
        this.$changedFlags = i;
    }

    public ChatSlotLambda(Modifier modifier, Function2 composableSlot, Function0 function0, Function0 function02, ChatListViewModel chatListViewModel, int i) {
        this.$variant = 3;
        this.first = modifier;
        this.second = composableSlot;
        this.p$second = function0;
        this.p$third = function02;
        this.last = chatListViewModel;
        this.$changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object obj) {
        Composer composer2 = (Composer) composer;
        ((Integer) obj).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$changedFlags | 1);
        switch (this.$variant) {
            case 0:
                UserHeader.userHeader((String) this.first, (String) this.second, (String) this.last, this.p$second, (Function0) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                UserHeader.iconHeader((ImageVector) this.last, (String) this.first, (String) this.second, (Brush) this.p$third, this.p$second, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 2:
                ChatListScreenKt.chatItem((Chat) this.second, (String) this.first, this.p$second, (Function0) this.p$third, (Function0) this.last, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 3:
                ChatListScreenKt.ChatListScreen((Modifier) this.first, (Function2) this.second, this.p$second, (Function0) this.p$third, (ChatListViewModel) this.last, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 4:
                // UserListItem takes one more int than the other targets, and 0 is always passed
                // for it.
                HomeScreenKt.UserListItem((User) this.first, this.p$second, (Function0) this.p$third, (Function0) this.second, (Modifier) this.last, composer2, updateChangedFlags, 0);
                return Unit.INSTANCE;
            default:
                ProfileHeader.profileHeader((Modifier) this.first, this.p$second, (Function0) this.p$third, (Function0) this.second, (AuthViewModel) this.last, composer2, updateChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
