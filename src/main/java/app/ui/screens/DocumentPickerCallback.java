/*
 * Handles two kinds of UI callback, chosen by the kind field fixed at construction. Kind 0 takes a
 * picked document Uri and reads the whole stream through the content resolver as UTF-8 text. On
 * success it stores the text in textState and sets loadingState to true; on failure it shows a
 * short toast. Any other kind takes a Boolean, writes false into textState and null into
 * loadingState, and shows a toast saying encryption is enabled or disabled. Because of this, the
 * two MutableState fields hold different value types depending on kind.
 */
package app.ui.screens;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;

import com.tortara.app.R;

import java.io.InputStream;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class DocumentPickerCallback implements Function1<Object, Unit> {
    public final MutableState textState;
    public final Context context;
    public final MutableState loadingState;
    public final int kind;

    public DocumentPickerCallback(Context context, MutableState textState, MutableState loadingState, int kind) {
        this.kind = kind;
        this.context = context;
        this.textState = textState;
        this.loadingState = loadingState;
    }

    @Override
    public final Unit invoke(Object o) {
        // Kind 0 expects a Uri or null. Every other kind expects a non-null Boolean, since
        // unboxing null at the cast would throw.
        switch (this.kind) {
            case 0: {
                Uri uri = (Uri) o;
                Context context = this.context;
                // A null Uri returns Unit without touching either state or showing a toast.
                if (uri != null) {
                    Object result;
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        // A null stream leaves result null, which the check after the try sends to
                        // the decode_failed toast.
                        if (inputStream == null) {
                            result = null;
                        } else {
                            try {
                                result = new String(ByteStreamsKt.readBytes(inputStream), Charsets.UTF_8);
                            } catch (Throwable error) {
                                // Closes the stream on the error path, attaching any close failure
                                // to the original error, before rethrowing it into the outer
                                // catch.
                                CloseableKt.closeFinally(inputStream, error);
                                throw error;
                            }
                            CloseableKt.closeFinally(inputStream, null);
                        }
                    } catch (Throwable throwable) {
                        // Any throwable from opening, reading or closing becomes a Result.Failure.
                        // The next line maps it to null, so every failure ends at the same toast.
                        result = ResultKt.createFailure(throwable);
                    }
                    String string = (String) (!(result instanceof Result.Failure) ? result : null);
                    if (string != null) {
                        this.textState.setValue(string);
                        // The text is set before loadingState, so whatever observes loadingState
                        // sees the new text already in place.
                        this.loadingState.setValue(true);
                    } else {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(context, context.getString(R.string.decode_failed), 0).show();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                boolean bl = (Boolean) o;
                this.textState.setValue(false);
                this.loadingState.setValue(null);
                // true selects the encryption_enabled message and false selects
                // encryption_disabled.
                String string = this.context.getString(bl ? R.string.encryption_enabled : R.string.encryption_disabled);
                Toast.makeText(this.context, string, 0).show();
                return Unit.INSTANCE;
            }
        }
    }
}
