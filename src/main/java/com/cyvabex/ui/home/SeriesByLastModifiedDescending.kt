/*
 * Sorts series so that the most recently modified come first.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

class SeriesByLastModifiedDescending() : Comparator<SeriesItem> {
    override fun compare(first: SeriesItem, second: SeriesItem): Int {
	// A missing or non-numeric lastModified counts as 0, so such series sort last, e.g. "abc"
	// becomes 0L.
	val secondModified = second.lastModified?.toLongOrNull() ?: 0L
	val firstModified = first.lastModified?.toLongOrNull() ?: 0L
	return compareValues(secondModified, firstModified)
}
}
