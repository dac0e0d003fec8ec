package com.tortara.app.licensing

/** Why a licence request failed without an answer the client maps to [ActivationFailure]. */
enum class ErrorKind { NETWORK, SERVER, RATE_LIMIT }
