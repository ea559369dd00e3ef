/*
 * Gives every index a null content type after reading the list.
 */
package com.example.mycompose.ammusic

class ItemsIndexedContentTypeWrapper(
    val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
