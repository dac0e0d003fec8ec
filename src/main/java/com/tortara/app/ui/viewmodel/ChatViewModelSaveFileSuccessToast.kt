/*
 * Shows a short toast confirming a saved file, with relativePath formatted into the
 * typex_msg_file_saved string.
 */
package com.tortara.app.ui.viewmodel

import android.content.Context
import android.widget.Toast
import com.tortara.app.R

internal fun ChatViewModel.showSaveFileSuccessToast(
    context: Context,
    relativePath: String
) {
    Toast.makeText(
        context,
        strings.format(R.string.typex_msg_file_saved, relativePath),
        Toast.LENGTH_SHORT
    ).show()
}
