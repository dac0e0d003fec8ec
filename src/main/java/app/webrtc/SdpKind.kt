package app.webrtc

/** Offer or answer, as the call engine signals it. */
enum class SdpKind { OFFER, ANSWER }

typealias SdpType = SdpKind
