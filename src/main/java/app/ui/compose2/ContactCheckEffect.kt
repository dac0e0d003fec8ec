/*
 * Turns the view model's contact lookup into a suspending check.
 */
package app.ui.compose2

import com.tortara.app.ui.viewmodel.HomeViewModel

fun contactCheck(viewModel: HomeViewModel): suspend (String) -> Boolean = { pubkey ->
        viewModel.isContact(pubkey)
}
