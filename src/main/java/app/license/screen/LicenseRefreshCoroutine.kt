/*
 * Asks the view model's license manager to refresh, from a coroutine.
 */
package app.license.screen

import com.tortara.app.ui.screens.license.LicenseViewModel

suspend fun refreshLicense(
    viewModel: LicenseViewModel
) {
    viewModel.manager.refresh()
}
