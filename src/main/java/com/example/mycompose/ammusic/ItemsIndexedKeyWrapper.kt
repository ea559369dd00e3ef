/*
 * Adapts a key of index and item into one taking only the index.
 */
package com.example.mycompose.ammusic

class ItemsIndexedKeyWrapper(
    val key: (index: Int, item: Any?) -> Any?,
    val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
