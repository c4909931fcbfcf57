/*
 * Turns a per-song key function into a lookup by index over a fixed song list.
 */
package com.drateza.app.ui

import com.drateza.common.model.SongInfo

internal class ItemKeyLambda(val key: (SongInfo) -> Any, val items: List<SongInfo>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
