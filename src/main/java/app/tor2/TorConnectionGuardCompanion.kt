package app.tor2

/** TorConnectionGuard's companion object (it holds no members). */
class TorConnectionGuardCompanion
