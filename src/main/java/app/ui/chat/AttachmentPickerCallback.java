/*
 * Takes the value from an activity result and passes it to the chat view model, with kind deciding
 * how it is read. Kind 0 reads a Uri and sends it as a file; any other kind reads a permission
 * answer that starts recording or shows a short toast.
 */
package app.ui.chat;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tortara.app.ui.viewmodel.ChatViewModel;

public final class AttachmentPickerCallback implements Function1 {
    public final int kind;
    public final ChatViewModel viewModel;
    public final Context context;

    public AttachmentPickerCallback(ChatViewModel viewModel, Context context, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) value;
                // A null Uri sends nothing.
                if (uri != null) {
                    this.viewModel.sendFile(this.context, uri);
                }
                return Unit.INSTANCE;
            default:
                // A null or non-Boolean value throws here.
                boolean booleanValue = ((Boolean) value).booleanValue();
                Context context = this.context;
                if (booleanValue) {
                    this.viewModel.startRecording(context);
                } else {
                    Toast.makeText(context, context.getString(2131755513), 0).show();
                }
                return Unit.INSTANCE;
        }
    }
}
