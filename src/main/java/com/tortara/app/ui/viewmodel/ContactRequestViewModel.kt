/*
 * Holds no state of its own: respond and refresh are forwarded unchanged, and pending and accepted
 * are the manager's own properties, read once when the ViewModel is built.
 */
package com.tortara.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.tortara.app.data.ContactRequestManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Тонкая ViewModel-обёртка над [ContactRequestManager]: pending-запросы,
 * принятые запросы и их accept/decline-действия.
 */
@HiltViewModel
class ContactRequestViewModel @Inject constructor(
    private val manager: ContactRequestManager
) : ViewModel() {

    val pending = manager.pending
    val accepted = manager.accepted

    /**
     * Both callbacks default to no-ops, so callers may omit them.
     */
    fun respond(
        requestId: String,
        accept: Boolean,
        onAccepted: (String) -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        manager.respond(requestId, accept, onAccepted, onFailed)
    }

    fun refresh() {
        manager.refresh()
    }
}
