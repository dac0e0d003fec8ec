package com.tortara.app.billing

/** The UI's names for the billing manager's ready states. */
typealias PlayLoading = app.billing.LoadingState
typealias PlayUnavailable = app.billing.UnavailableState
