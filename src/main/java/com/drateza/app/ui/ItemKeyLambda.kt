package com.drateza.app.ui

import com.drateza.common.model.SongInfo

/**
 * Turns a per-song key function into an index-based key lookup.
 */
internal class ItemKeyLambda(val key: Function1<SongInfo, Any>, val items: List<SongInfo>) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
