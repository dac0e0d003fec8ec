/*
 * Shows a full-width, flat card with 12dp corners, the surface color and a 1dp accent border. The
 * card's column content comes from a UiLambda object built with kind 1, the join callback and the
 * name.
 */
package app.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

@Composable
fun GroupInviteCard(name: String, onJoin: () -> Unit, modifier: Modifier = Modifier) {
    Card(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = AppColors.surface(),
                contentColor = MaterialTheme.colorScheme.onSurface,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, AppColors.accent()),
    ) {
        ComposableGroupInviteBody(name, onJoin)
    }
}

@Composable
private fun ColumnScope.ComposableGroupInviteBody(name: String, onJoin: () -> Unit) {
    // Builds UiLambda from 1, onJoin and name, then invokes it with this column scope, the current
    // composer and 0, so whatever it emits becomes the card's content.
    UiLambda(1, onJoin, name).invoke(this, currentComposer, 0)
}
