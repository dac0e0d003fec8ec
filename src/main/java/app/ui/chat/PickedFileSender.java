/*
 * Handles a permission answer by sending a Uri that was stored earlier in a state holder, not one
 * carried by the result. The state must already hold the Uri when the answer arrives; both kinds
 * behave the same.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import com.tortara.app.ui.viewmodel.ChatViewModel;

public final class PickedFileSender implements Function1 {
    public final int kind;
    public final MutableState pendingFile;
    public final ChatViewModel viewModel;
    public final Context context;

    public PickedFileSender(MutableState pendingFile, ChatViewModel viewModel, Context context, int kind) {
        this.kind = kind;
        this.pendingFile = pendingFile;
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxed before the switch, so a null or non-Boolean value throws for every kind.
        boolean granted = ((Boolean) value).booleanValue();
        switch (this.kind) {
            case 0: {
                if (granted) {
                    Uri uri = (Uri) this.pendingFile.getValue();
                    // Nothing is sent when access is denied or no Uri is stored, and the stored
                    // Uri is not cleared here.
                    if (uri != null) {
                        this.viewModel.sendFile(this.context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                if (granted) {
                    Uri uri = (Uri) this.pendingFile.getValue();
                    if (uri != null) {
                        this.viewModel.sendFile(this.context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
