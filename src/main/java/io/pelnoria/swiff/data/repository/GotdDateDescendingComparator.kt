/*
 * Orders game-of-the-day entries newest first by passing b before a to compareValues on date.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GotdEntity

private class GotdDateDescendingComparator : Comparator<GotdEntity> {
    override fun compare(a: GotdEntity, b: GotdEntity): Int {
        return compareValues(b.date, a.date)
    }
}
