/*
 * Composable content lambda shared by four screens (login, chat, edit profile and settings, going
 * by the trace names). Each constructor fixes screenId and fills the same fields, whose meaning
 * depends on that id. invoke(composer, changedFlags) follows the Compose pattern: it skips when
 * unchanged, optionally traces, then builds a screen-specific body. Screens 0, 1 and 3 derive a
 * button-enabled flag from textState, remember a MultiActionLambda click handler keyed on the
 * captured inputs, and draw a TextButton. Screen 2 draws an edit-profile top app bar whose actions
 * slot is a remembered ScreenLambda.
 */
package app.ui.screens;

import android.content.Context;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Color;
import androidx.lifecycle.ViewModel;

import com.tortara.app.domain.model.DecryptedMessage;
import com.tortara.app.ui.viewmodel.AuthViewModel;
import com.tortara.app.ui.viewmodel.ChatViewModel;
import com.tortara.app.ui.viewmodel.EditProfileViewModel;
import com.tortara.app.ui.viewmodel.SettingsViewModel;

import androidx.activity.compose.ManagedActivityResultLauncher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.ui.chat.ChatComposableSingletons;
import app.ui.menu.ScreenLambda;
import app.ui.screens2.EditProfileTitles;
import app.ui.screens2.SettingsLogoutLabel;

public final class ScreenContentLambda implements Function2 {
    /**
     * Selects the branch in invoke: 0 for login, 1 for chat and 2 for edit profile. The default
     * branch handles 3, settings, and also any other value, which no constructor sets.
     */
    public final int screenId;
    public final ViewModel viewModel;
    /**
     * Holds a Context for screens 0, 1 and 3, and a State for screen 2; each branch casts it
     * accordingly.
     */
    public final Object contextOrState;
    public final MutableState textState;
    /**
     * Holds a Function0 action for screens 0 and 2, a DecryptedMessage for screen 1, and a
     * ManagedActivityResultLauncher for screen 3.
     */
    public final Object payload;
    /**
     * On screen 0 the button is enabled only while this state's value is non-null. The other
     * screens pass it on untouched to their handler or actions lambda.
     */
    public final MutableState passwordState;
    public final MutableState extraState;

    /**
     * Login variant (screenId 0); the action is later handed to MultiActionLambda together with
     * the view model and states.
     */
    public ScreenContentLambda(Function0 action, Context context, MutableState textState, MutableState passwordState, MutableState extraState, AuthViewModel viewModel) {
        this.screenId = 0;
        this.viewModel = viewModel;
        this.contextOrState = context;
        this.payload = action;
        this.textState = textState;
        this.passwordState = passwordState;
        this.extraState = extraState;
    }

    /**
     * Edit-profile variant (screenId 2); the state is passed as the second argument of the
     * ScreenLambda built in invoke.
     */
    public ScreenContentLambda(Function0 action, EditProfileViewModel viewModel, State state, MutableState textState, MutableState passwordState, MutableState extraState) {
        this.screenId = 2;
        this.payload = action;
        this.viewModel = viewModel;
        this.contextOrState = state;
        this.textState = textState;
        this.passwordState = passwordState;
        this.extraState = extraState;
    }

    /**
     * Chat variant (screenId 1). textState holds a Boolean here that disables the button while
     * true.
     */
    public ScreenContentLambda(Context context, MutableState textState, MutableState passwordState, MutableState extraState, DecryptedMessage decryptedMessage, ChatViewModel viewModel) {
        this.screenId = 1;
        this.textState = textState;
        this.viewModel = viewModel;
        this.payload = decryptedMessage;
        this.passwordState = passwordState;
        this.contextOrState = context;
        this.extraState = extraState;
    }

    /**
     * Settings variant (screenId 3). textState holds a String whose length gates the button.
     */
    public ScreenContentLambda(SettingsViewModel viewModel, ManagedActivityResultLauncher activityLauncher, Context context, MutableState textState, MutableState passwordState, MutableState extraState) {
        this.screenId = 3;
        this.viewModel = viewModel;
        this.payload = activityLauncher;
        this.contextOrState = context;
        this.textState = textState;
        this.passwordState = passwordState;
        this.extraState = extraState;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.screenId) {
            case 0: {
                Composer composer = (Composer) o;
                int changedFlags = (Integer) o2;
                // When the low two bits of changedFlags equal 2 and the composer reports it is
                // skipping, the body is not re-executed and the previous output is kept.
                if ((changedFlags & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Tracing runs only while a trace is in progress, and each traceEventStart is
                    // paired with a traceEventEnd in the same branch.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1552735674, changedFlags, -1, "com.tortara.app.ui.screens.auth.LoginScreen.<anonymous> (LoginScreen.kt:113)");
                    }
                    MutableState textState = this.textState;
                    int length = ((String) textState.getValue()).length();
                    MutableState passwordState = this.passwordState;
                    // Example: text "" gives a disabled button. Text "a" with a null passwordState
                    // value is also disabled. Text "a" with any non-null value is enabled.
                    boolean enabled = length > 0 && passwordState.getValue() != null;
                    AuthViewModel authViewModel = (AuthViewModel) this.viewModel;
                    // Only the view model, context and action are compared. If any of them
                    // changed, or nothing was remembered yet, a new handler replaces the cached
                    // one; otherwise the cached handler is reused across recompositions.
                    boolean dirty = composer.changedInstance(authViewModel);
                    Context context = (Context) this.contextOrState;
                    dirty |= composer.changedInstance(context);
                    Function0 action = (Function0) this.payload;
                    dirty |= composer.changed(action);
                    Object remembered = composer.rememberedValue();
                    if (dirty || remembered == Composer.Companion.getEmpty()) {
                        remembered = new MultiActionLambda(action, context, passwordState, textState, this.extraState, authViewModel);
                        composer.updateRememberedValue(remembered);
                    }
                    // The remembered handler becomes onClick, the computed flag becomes enabled,
                    // and confirmButtonContent is the label.
                    ButtonKt.TextButton(
                            (Function0) remembered,
                            null,
                            enabled, null, null, null, null, null, null,
                            TitledItem.confirmButtonContent,
                            composer,
                            805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer2 = (Composer) o;
                int changedFlags = (Integer) o2;
                if ((changedFlags & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(111352131, changedFlags, -1, "com.tortara.app.ui.screens.chat.ChatScreen.<anonymous>.<anonymous> (ChatScreen.kt:327)");
                    }
                    MutableState textState = this.textState;
                    // The Boolean in textState is inverted, so the report button is disabled while
                    // that value is true.
                    boolean enabled = !(Boolean) textState.getValue();
                    // Five inputs key this handler: textState, the view model, the message,
                    // passwordState and the context. Any change among them rebuilds the
                    // MultiActionLambda.
                    boolean dirty = composer2.changed(textState);
                    ChatViewModel chatViewModel = (ChatViewModel) this.viewModel;
                    dirty |= composer2.changedInstance(chatViewModel);
                    DecryptedMessage message = (DecryptedMessage) this.payload;
                    dirty |= composer2.changedInstance(message);
                    MutableState passwordState = this.passwordState;
                    dirty |= composer2.changed(passwordState);
                    Context context = (Context) this.contextOrState;
                    dirty |= composer2.changedInstance(context);
                    Object remembered = composer2.rememberedValue();
                    if (dirty || remembered == Composer.Companion.getEmpty()) {
                        remembered = new MultiActionLambda(context, textState, passwordState, this.extraState, message, chatViewModel);
                        composer2.updateRememberedValue(remembered);
                    }
                    ButtonKt.TextButton(
                            (Function0) remembered,
                            null,
                            enabled, null, null, null, null, null, null,
                            TitledItem.reportButtonContent, composer2, 805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer2 = (Composer) o;
                int i = (Integer) o2;
                if ((i & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1176584285, i, -1, "com.tortara.app.ui.screens.profile.EditProfileScreen.<anonymous> (EditProfileScreen.kt:106)");
                    }
                    // The title is a static composable singleton and is passed through unchanged
                    // as the bar's title slot.
                    ComposableLambda title = EditProfileTitles.content;
                    Function0 action = (Function0) this.payload;
                    EditProfileViewModel editProfileViewModel = (EditProfileViewModel) this.viewModel;
                    // The back button runs the action. The actions slot shows a ScreenLambda built
                    // from the view model and this screen's states; the container is transparent.
                    EditProfileTopBarKt.EditProfileTopAppBar(
                            (Function2) title,
                            action,
                            (kotlin.jvm.functions.Function3) ComposableLambdaKt.rememberComposableLambda(
                                    1082005842,
                                    true,
                                    new ScreenLambda(
                                            editProfileViewModel,
                                            (State) this.contextOrState,
                                            this.textState,
                                            this.passwordState,
                                            this.extraState),
                                    composer2,
                                    54),
                            composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) o;
                int changedFlags = (Integer) o2;
                if ((changedFlags & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-487764246, changedFlags, -1, "com.tortara.app.ui.screens.profile.SettingsScreen.<anonymous> (SettingsScreen.kt:196)");
                    }
                    MutableState textState = this.textState;
                    // Requires at least eight characters. For example, a seven-character text
                    // leaves the button disabled and eight enables it.
                    boolean enabled = ((String) textState.getValue()).length() >= 8;
                    SettingsViewModel settingsViewModel = (SettingsViewModel) this.viewModel;
                    // The handler is rebuilt only when the view model, launcher or context
                    // instance changes. The states are captured by reference, so their later
                    // values are read when the click runs.
                    boolean dirty = composer.changedInstance(settingsViewModel);
                    ManagedActivityResultLauncher activityLauncher = (ManagedActivityResultLauncher) this.payload;
                    dirty |= composer.changedInstance(activityLauncher);
                    Context context = (Context) this.contextOrState;
                    dirty |= composer.changedInstance(context);
                    Object remembered = composer.rememberedValue();
                    if (dirty || remembered == Composer.Companion.getEmpty()) {
                        remembered = new MultiActionLambda(settingsViewModel, activityLauncher, context, textState, this.passwordState, this.extraState);
                        composer.updateRememberedValue(remembered);
                    }
                    ButtonKt.TextButton(
                            (Function0) remembered,
                            null,
                            enabled,
                            null, null, null, null, null, null,
                            SettingsLogoutLabel.content,
                            composer,
                            805306368, 506);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

}
