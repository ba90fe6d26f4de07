package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

class SeriesByLastModifiedDescending() : Comparator<SeriesItem> {
    override fun compare(p0: SeriesItem, p1: SeriesItem): Int {
	// A missing or non-numeric lastModified counts as 0, so that series sorts last.
	val s1Mod = p1.lastModified?.toLongOrNull() ?: 0L
	val s2Mod = p0.lastModified?.toLongOrNull() ?: 0L
	return compareValues(s1Mod, s2Mod)
}
}
