/*
 * Shows a long toast with the failed-save message, its placeholder filled with the exception's
 * message or left blank when that message is null.
 */
package com.tortara.app.ui.viewmodel

import android.content.Context
import android.widget.Toast
import com.tortara.app.R

internal fun ChatViewModel.showSaveFileFailureToast(
    context: Context,
    e: Exception
) {
    Toast.makeText(
        context,
        strings.format(
            R.string.typex_msg_save_failed,
            e.message ?: ""
        ),
        Toast.LENGTH_LONG
    ).show()
}
