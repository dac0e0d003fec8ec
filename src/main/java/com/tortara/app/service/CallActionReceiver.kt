package com.tortara.app.service

import android.content.Context
import android.content.Intent
import com.tortara.app.domain.repository.CallRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CallActionReceiver : Hilt_CallActionReceiver() {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Inject lateinit var callRepository: CallRepository

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val callId = intent.getStringExtra(EXTRA_CALL_ID) ?: return

        when (intent.action) {
            ACTION_DECLINE -> {
                val pendingResult = goAsync()
                scope.launch {
                    try {
                        callRepository.rejectCall(callId)
                    } catch (e: Exception) {
                        // A failed decline is ignored; the broadcast still finishes below
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "CallActionReceiver"
        const val ACTION_DECLINE = "com.tortara.app.action.DECLINE_CALL"
        const val EXTRA_CALL_ID = "callId"
    }
}
