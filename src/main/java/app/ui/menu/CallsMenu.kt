@file:JvmName("CallsMenu")

package app.ui.menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tortara.app.domain.model.Call
import com.tortara.app.ui.viewmodel.CallsViewModel
import tabs.tabScreen

/** The calls screen under the name its restart block (`ScreenSlotLambda`) calls; same as [tabScreen]. */
@Composable
fun callsMenu(modifier: Modifier, onCall: (Call, Boolean) -> Unit, onSettings: () -> Unit, viewModel: CallsViewModel?) {
    tabScreen(modifier, onCall, onSettings, viewModel)
}
