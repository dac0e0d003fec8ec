package app.settings

/**
 * Both constructors produce identical instances because neither stores anything. Nothing in the
 * tree refers to this class; its scrambled supertype (`contact_filter`) names no type and is dropped.
 */
class DefaultSettings {
    constructor()

    // The argument is accepted but not used.
    constructor(string: String)
}
