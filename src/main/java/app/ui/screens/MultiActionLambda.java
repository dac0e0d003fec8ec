/*
 * A no-argument callback whose kind selects one of five actions across four view models. The
 * fields typed Object are reused with a different meaning per constructor. Kind 0 restores keys
 * from a backup, kind 1 reports a chat message, kind 2 exports a key backup and hands it to a
 * launcher, kind 3 asks to join a group, and higher kinds send a contact request. Most branches
 * read their inputs from Compose state, reset some of that state, and pass a result callback built
 * with the captured Context.
 */
package app.ui.screens;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModel;

import com.tortara.app.data.repository.GroupRepositoryImpl;
import com.tortara.app.domain.model.DecryptedMessage;
import com.tortara.app.domain.model.User;
import com.tortara.app.ui.viewmodel.AuthViewModel;
import com.tortara.app.ui.viewmodel.ChatViewModel;
import com.tortara.app.ui.viewmodel.NewChatViewModel;
import com.tortara.app.ui.viewmodel.SettingsViewModel;

import app.ui.chats.ContactRequestCallback;
import app.ui.screens2.ToastOnResult;

public final class MultiActionLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    // Selects which of the merged action bodies runs.
    public final int kind;
    /**
     * auxiliary, secondaryState and payload hold different types for each kind. Each branch of
     * invoke casts them to what its constructor stored, so a constructor paired with the wrong
     * kind fails at the cast.
     */
    public final Object auxiliary;
    public final Object secondaryState;
    public final Context context;
    public final Object payload;
    public final MutableState primaryState;
    public final ViewModel viewModel;

    public MultiActionLambda(kotlin.jvm.functions.Function0 obj, Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, AuthViewModel authViewModel) {
        this.kind = 0;
        this.viewModel = authViewModel;
        this.primaryState = mutableState;
        this.secondaryState = mutableState2;
        this.auxiliary = mutableState3;
        this.context = context;
        this.payload = obj;
    }

    /**
     * The only constructor that takes kind. invoke treats obj as a GroupInvitePreview when kind is
     * 3 and as a User for any kind above 3.
     */
    public MultiActionLambda(NewChatViewModel newChatViewModel, Object obj, Context context, String str, String str2, MutableState mutableState, int kind) {
        this.kind = kind;
        this.viewModel = newChatViewModel;
        this.secondaryState = obj;
        this.context = context;
        this.auxiliary = str;
        this.payload = str2;
        this.primaryState = mutableState;
    }

    public MultiActionLambda(SettingsViewModel settingsViewModel, androidx.activity.compose.ManagedActivityResultLauncher activityLauncher, Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.kind = 2;
        this.viewModel = settingsViewModel;
        this.payload = activityLauncher;
        this.context = context;
        this.primaryState = mutableState;
        this.secondaryState = mutableState2;
        this.auxiliary = mutableState3;
    }

    public MultiActionLambda(Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, DecryptedMessage decryptedMessage, ChatViewModel chatViewModel) {
        this.kind = 1;
        this.viewModel = chatViewModel;
        this.payload = decryptedMessage;
        this.primaryState = mutableState;
        this.secondaryState = mutableState2;
        this.context = context;
        this.auxiliary = mutableState3;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String backup = (String) this.primaryState.getValue();
                MutableState mutableState = (MutableState) this.secondaryState;
                // Both strings are read before any state is reset, so the password survives the
                // field being cleared two lines below.
                String str = (String) mutableState.getValue();
                ((MutableState) this.auxiliary).setValue(Boolean.FALSE);
                mutableState.setValue("");
                // With no backup text nothing is restored, yet the flag in auxiliary and the
                // password field have already been reset.
                if (backup != null) {
                    Context context = this.context;
                    kotlin.jvm.functions.Function0 onRestored = (kotlin.jvm.functions.Function0) this.payload;
                    ((AuthViewModel) this.viewModel).restoreFromBackup(backup, str, new RestoreCallback(context, onRestored));
                }
                return unit;
            case 1:
                // The flag is set true before reportMessage is called, and the same primaryState
                // is handed to DocumentPickerCallback together with auxiliary and mode 1.
                this.primaryState.setValue(Boolean.TRUE);
                ((ChatViewModel) this.viewModel).reportMessage(((DecryptedMessage) this.payload).getId(), (String) ((MutableState) this.secondaryState).getValue(), new DocumentPickerCallback(this.context, this.primaryState, (MutableState) this.auxiliary, 1));
                return unit;
            case 2:
                MutableState mutableState2 = this.primaryState;
                // exportKeyBackup returns its result directly, and null means there is no export
                // text. The flag in secondaryState and the password field are reset whether or not
                // the export succeeds.
                String exportedBackup = ((SettingsViewModel) this.viewModel).exportKeyBackup((String) mutableState2.getValue());
                ((MutableState) this.secondaryState).setValue(Boolean.FALSE);
                mutableState2.setValue("");
                if (exportedBackup != null) {
                    ((MutableState) this.auxiliary).setValue(exportedBackup);
                    ((androidx.activity.compose.ManagedActivityResultLauncher) this.payload).launch("typex-keys-backup.txt");
                } else {
                    // On a null export a short toast (duration 0) shows a string resource from the
                    // context, and nothing is launched.
                    Toast.makeText(this.context, this.context.getString(2131755104), 0).show();
                }
                return unit;
            case 3:
                ((NewChatViewModel) this.viewModel).requestJoinGroup(((GroupRepositoryImpl.GroupInvitePreview) this.secondaryState).getHandle(), new ToastOnResult(this.context, (String) this.auxiliary, (String) this.payload, this.primaryState, 1));
                return unit;
            default:
                ((NewChatViewModel) this.viewModel).sendContactRequest(((User) this.secondaryState).getId(), new ContactRequestCallback(this.context, (String) this.auxiliary, 4, (String) this.payload));
                // primaryState is set to null as soon as the request has been handed off, not when
                // it completes.
                this.primaryState.setValue(null);
                return unit;
        }
    }
}
