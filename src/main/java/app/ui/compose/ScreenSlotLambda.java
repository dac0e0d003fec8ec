/*
 * Replays one of nine screen-level composables with arguments captured at construction. $variant
 * picks the switch case, and four shared Object fields hold the arguments in a case-specific
 * layout. invoke casts the fields back, passes the Composer and the stored flags (after ORing in
 * bit 0 and running them through updateChangedFlags), and returns Unit.INSTANCE. Two constructors
 * fix their variant at 5 and 6. The other two take the variant from the caller and differ in where
 * they put their second and third arguments.
 */
package app.ui.compose;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.CallsViewModel;
import com.tortara.app.ui.viewmodel.GroupInfoViewModel;
import com.tortara.app.ui.viewmodel.NewChatViewModel;
import com.tortara.app.ui.viewmodel.SettingsViewModel;
import com.tortara.app.ui.viewmodel.VideoChatsViewModel;

import app.ui.compose2.HomeScreenKt;
import app.ui.menu.CallsMenu;
import app.ui.newchat.NewChatScreenKt;
import app.ui.screens2.SettingsScreenKt;
import ui.screens.group.GroupInfoScreenKt;
import ui.videochats.ChatScreen;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenSlotLambda implements Function2 {
    public final int $changedFlags;
    // selects the composable that invoke() restarts
    public final int $variant;
    public final Object $this_searchResultsPanel;
    public final Object p$first;
    public final Object p$second;
    public final Object p$third;

    /**
     * Variant 6 for newChatScreen: the Function2 is parked in $this_searchResultsPanel, and the
     * two callbacks go to p$first and p$second.
     */
    public ScreenSlotLambda(Function0 function0, Function2 composableSlot, Function0 function02, NewChatViewModel newChatViewModel, int i) {
        this.$variant = 6;
        this.p$first = function0;
        this.$this_searchResultsPanel = composableSlot;
        this.p$second = function02;
        this.p$third = newChatViewModel;
        this.$changedFlags = i;
    }

    /**
     * Variant 5 for SettingsScreen: the three callbacks fill p$first, p$second and p$third in
     * order, and the view model takes $this_searchResultsPanel.
     */
    public ScreenSlotLambda(Function0 function0, Function0 function02, Function0 function03, SettingsViewModel settingsViewModel, int i) {
        this.$variant = 5;
        this.p$first = function0;
        this.p$second = function02;
        this.p$third = function03;
        this.$this_searchResultsPanel = settingsViewModel;
        this.$changedFlags = i;
    }

    /**
     * The caller chooses the variant. The second argument goes to p$second and the Function0 to
     * p$first, which is the layout read by case 1 (callsMenu) and by the default videoChatsScreen
     * branch.
     */
    public ScreenSlotLambda(Object obj, Object obj2, Function0 function0, Object obj3, int i, int i2) {
        this.$variant = i2;
        this.$this_searchResultsPanel = obj;
        this.p$second = obj2;
        this.p$first = function0;
        this.p$third = obj3;
        this.$changedFlags = i;
    }

    /**
     * The caller chooses the variant, and the arguments are stored in plain order, as cases 0, 2,
     * 3 and 7 read them. For example, variant 2 yields GroupInfoScreen(String, callback, callback,
     * view model).
     */
    public ScreenSlotLambda(Object obj, Object obj2, Object obj3, Object obj4, int i, int i2) {
        this.$variant = i2;
        this.$this_searchResultsPanel = obj;
        this.p$first = obj2;
        this.p$second = obj3;
        this.p$third = obj4;
        this.$changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object obj) {
        Composer composer2 = (Composer) composer;
        ((Integer) obj).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$changedFlags | 1);
        switch (this.$variant) {
            case 0:
                SearchResultsList.searchResultsPanel((User) this.$this_searchResultsPanel, (Function0) this.p$first, (Function0) this.p$second, (Function0) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                CallsMenu.callsMenu((Modifier) this.$this_searchResultsPanel, (Function2) this.p$second, (Function0) this.p$first, (CallsViewModel) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 2:
                GroupInfoScreenKt.GroupInfoScreen((String) this.$this_searchResultsPanel, (Function0) this.p$first, (Function0) this.p$second, (GroupInfoViewModel) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 3:
                HomeScreenKt.CallChoiceSheet((User) this.$this_searchResultsPanel, (Function0) this.p$first, (Function0) this.p$second, (Function0) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 4:
                HomeScreenKt.SearchResultItem((User) this.$this_searchResultsPanel, (String) this.p$second, (Function1) this.p$first, (Function2) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 5:
                // SettingsScreen takes one extra int after the flags, and 0 is always supplied for
                // it.
                SettingsScreenKt.SettingsScreen((Function0) this.p$first, (Function0) this.p$second, (Function0) this.p$third, (SettingsViewModel) this.$this_searchResultsPanel, composer2, updateChangedFlags, 0);
                return Unit.INSTANCE;
            case 6:
                NewChatScreenKt.newChatScreen((Function0) this.p$first, (Function2) this.$this_searchResultsPanel, (Function0) this.p$second, (NewChatViewModel) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            case 7:
                ChatScreen.videoChatLists((List) this.$this_searchResultsPanel, (List) this.p$first, (List) this.p$second, (Function1) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                ChatScreen.videoChatsScreen((Modifier) this.$this_searchResultsPanel, (Function2) this.p$second, (Function0) this.p$first, (VideoChatsViewModel) this.p$third, composer2, updateChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
