package com.tortara.app.ui.navigation

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tortara.app.R

/**
 * Terms shown before anything else. Accepting stores `eula_accepted` in `typex_settings`, where
 * TypexNavHost reads it, then calls [onAccepted]; declining closes the activity.
 */
@Composable
fun EulaScreen(onAccepted: () -> Unit) {
    val context = LocalContext.current
    Scaffold { inner ->
        Column(modifier = Modifier.fillMaxSize().padding(inner).padding(24.dp)) {
            Text(text = stringResource(R.string.eula_title), style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(16.dp))
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                Text(text = stringResource(R.string.eula_body), style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    context.getSharedPreferences("typex_settings", Context.MODE_PRIVATE)
                        .edit().putBoolean("eula_accepted", true).apply()
                    onAccepted()
                },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 14.dp),
            ) { Text(stringResource(R.string.action_continue)) }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { (context as? Activity)?.finish() },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(vertical = 14.dp),
            ) { Text(stringResource(R.string.action_cancel)) }
        }
    }
}
