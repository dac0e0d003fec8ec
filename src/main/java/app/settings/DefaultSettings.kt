package app.settings

/**
 * Both constructors produce identical instances because neither stores anything.
 */
class DefaultSettings : contact_filter {
    constructor()

    // The argument is accepted but not used.
    constructor(string: String)
}
