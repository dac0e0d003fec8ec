/*
 * A CreationExtras that has no entries, so every lookup gives null; EMPTY is one shared instance.
 */
package app.extras

class EmptyExtras: CreationExtras() {

    override fun get(key: ExtrasKey): Any? = null

    companion object{
        val EMPTY: EmptyExtras = EmptyExtras()
    }
}
