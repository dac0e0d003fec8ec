/*
 * Same body as refreshLicense: the manager's refresh, run from a coroutine.
 */
package app.license.screen

import com.tortara.app.ui.screens.license.LicenseViewModel

suspend fun syncLicense(
    viewModel: LicenseViewModel
) {
    viewModel.manager.refresh()
}
