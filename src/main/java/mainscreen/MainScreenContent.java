/*
 * Composable body of the main screen that draws one page chosen by the int state and gives each
 * page the scaffold padding and the callbacks it needs. Pages 0, 2 and 3 get handlers kept in
 * remembered slots and rebuilt only when their inputs change, while pages 1 and 4 take callbacks
 * directly. Each branch sits in its own replace group with a fixed key, so switching pages swaps
 * the whole subtree instead of matching slots across pages. When nothing changed and skipping is
 * allowed, the earlier output is kept.
 */
package mainscreen;

import app.ui.compose.ActionLambda;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.ui.Modifier;

import ui.videochats.ChatScreen;

import app.ui.chats.ChatListScreenKt;

import com.tortara.app.ui.viewmodel.MainViewModel;

import app.ui.compose2.HomeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import app.ui.screens2.ProfileHeader;

import tabs.TabScreenKt;

public final class MainScreenContent implements Function2 {
    public final PaddingValues padding;
    public final MainViewModel viewModel;
    public final Function2 body;
    public final Function0 floatingButton;
    public final Function4 onTabSelected;
    public final Function0 onSettings;
    public final Function0 onNavigate;
    public final Function0 onRestore;
    public final Function0 onBack;
    public final MutableIntState state;

    public MainScreenContent(PaddingValues padding, MainViewModel viewModel, Function2 body, Function0 floatingButton, Function4 onTabSelected, Function0 onSettings, Function0 onNavigate, Function0 onRestore, Function0 onBack, MutableIntState state) {
        this.padding = padding;
        this.viewModel = viewModel;
        this.body = body;
        this.floatingButton = floatingButton;
        this.onTabSelected = onTabSelected;
        this.onSettings = onSettings;
        this.onNavigate = onNavigate;
        this.onRestore = onRestore;
        this.onBack = onBack;
        this.state = state;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // The body runs unless the low two bits of changed equal 2 and the composer permits
        // skipping. Example: changed 2 while skipping goes to skipToGroupEnd, and changed 0, 1 or
        // 3 runs the body.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            // Trace start and end are issued only while a trace is active, and they must be
            // paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-471998972, changed, -1, "com.tortara.app.ui.screens.main.MainScreen.<anonymous>.<anonymous> (MainScreen.kt:312)");
            }
            // Shows the screen of the selected page
            switch (this.state.getIntValue()) {
                case 0: {
                    composer.startReplaceGroup(1675523351);
                    Modifier modifier = PaddingKt.padding(Modifier.Companion, this.padding);
                    // The non-short-circuit | makes both changed checks run on every pass, so each
                    // one records its slot. With ||, a true first check would skip the second and
                    // shift later slots.
                    boolean invalid = composer.changedInstance(this.viewModel) | composer.changed(this.body);
                    Object onAction = composer.rememberedValue();
                    // On first composition rememberedValue returns the Empty marker, so the action
                    // is built then as well as after an input changes.
                    if (invalid || onAction == Composer.Companion.getEmpty()) {
                        onAction = new ActionLambda(9, this.viewModel, this.body);
                        composer.updateRememberedValue(onAction);
                    }
                    // ActionLambda must be a Function1, or this cast fails.
                    Function1 action = (Function1) onAction;
                    // The tab handler depends only on onTabSelected, so a new viewModel or body
                    // leaves it in place. It is built with 0 here, and pages 2 and 3 use 1 and 2.
                    boolean tabChanged = composer.changed(this.onTabSelected);
                    Object onTab = composer.rememberedValue();
                    if (tabChanged || onTab == Composer.Companion.getEmpty()) {
                        onTab = new CallActionHandler(this.onTabSelected, 0);
                        composer.updateRememberedValue(onTab);
                    }
                    // Passing 0 as the changed flags tells HomeScreen nothing is known about its
                    // arguments, so it compares each one itself.
                    HomeScreenKt.HomeScreen(modifier, action, this.floatingButton, (Function2) onTab, this.onSettings, null, composer, 0);
                    composer.endReplaceGroup();
                    break;
                }
                case 1:
                    composer.startReplaceGroup(1675540623);
                    // The chat list takes body, onNavigate and onSettings as they are, so this
                    // branch uses no remembered slot.
                    ChatListScreenKt.ChatListScreen(PaddingKt.padding(Modifier.Companion, this.padding), this.body, this.onNavigate, this.onSettings, null, composer, 0);
                    composer.endReplaceGroup();
                    break;
                case 2: {
                    composer.startReplaceGroup(402405870);
                    Modifier modifier = PaddingKt.padding(Modifier.Companion, this.padding);
                    boolean tabChanged = composer.changed(this.onTabSelected);
                    Object onTab = composer.rememberedValue();
                    // This is the same remember pattern as page 0, but its separate group keeps
                    // this slot apart from the home page's.
                    if (tabChanged || onTab == Composer.Companion.getEmpty()) {
                        onTab = new CallActionHandler(this.onTabSelected, 1);
                        composer.updateRememberedValue(onTab);
                    }
                    TabScreenKt.tabScreen(modifier, (Function2) onTab, this.onSettings, null, composer, 0);
                    composer.endReplaceGroup();
                    break;
                }
                case 3: {
                    composer.startReplaceGroup(1675560082);
                    Modifier modifier = PaddingKt.padding(Modifier.Companion, this.padding);
                    boolean tabChanged = composer.changed(this.onTabSelected);
                    Object onTab = composer.rememberedValue();
                    if (tabChanged || onTab == Composer.Companion.getEmpty()) {
                        onTab = new CallActionHandler(this.onTabSelected, 2);
                        composer.updateRememberedValue(onTab);
                    }
                    ChatScreen.chatScreen(modifier, (Function2) onTab, this.onSettings, null, composer, 0);
                    composer.endReplaceGroup();
                    break;
                }
                case 4:
                    composer.startReplaceGroup(1675569254);
                    // The profile page gets the restore, settings and back callbacks directly.
                    ProfileHeader.profileHeader(PaddingKt.padding(Modifier.Companion, this.padding), this.onRestore, this.onSettings, this.onBack, null, composer, 0);
                    composer.endReplaceGroup();
                    break;
                default:
                    // Any other state value, such as 5 or -1, opens and closes an empty group, so
                    // nothing is drawn while the group structure stays balanced.
                    composer.startReplaceGroup(387532318);
                    composer.endReplaceGroup();
                    break;
            }
            // Closes the trace opened above, and both return paths yield Unit.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }
        // Skipping keeps the earlier output of this group without running any page.
        composer.skipToGroupEnd();
        return Unit.INSTANCE;
    }
}
