package com.tortara.app.ui.screens.license

import androidx.lifecycle.ViewModel
import app.billing.BillingManager
import com.tortara.app.licensing.LicenseManager

/** Holds the licence manager and billing for the lock overlay and the settings card. */
class LicenseViewModel(val manager: LicenseManager, val billing: BillingManager) : ViewModel()
