package app.license.screen

import com.tortara.app.ui.screens.license.LicenseViewModel
import kotlinx.coroutines.delay

// Раз в минуту заново публикует текущее состояние лицензии.
suspend fun pollLicenseStatus(
    viewModel: LicenseViewModel
) {
    while (true) {
        // Runs until cancelled; the first republish comes only after a full minute.
        delay(60_000L)
        val manager = viewModel.manager
        manager.statusFlow.value = manager.currentState()
    }
}
