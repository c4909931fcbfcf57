/*
 * Orders pairs by their Long first element, ascending, ignoring the second element.
 */
package com.drateza.app.ui

class TimestampComparator : Comparator<Pair<Long, *>> {
    override fun compare(a: Pair<Long, *>, b: Pair<Long, *>): Int =
        compareValues(a.first, b.first)
}
