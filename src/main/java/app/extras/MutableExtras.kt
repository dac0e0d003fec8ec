/*
 * A CreationExtras you can write to: it starts with the entries of initialExtras, and put then
 * adds or replaces an entry by key.
 */
package app.extras

class MutableExtras(
    initialExtras: CreationExtras = EmptyExtras.EMPTY
): CreationExtras() {

    init{
        map.putAll(initialExtras.map)
    }

    override fun get(key: ExtrasKey): Any? = map[key]

    fun put(key: ExtrasKey, value: Any?){
        map[key] = value
    }
}
