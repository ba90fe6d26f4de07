package com.cyvabex.ui.details

// Orders season numbers numerically; numbers that don't parse count as 0
class SeasonNumberComparator : Comparator<String> {
    override fun compare(first: String, second: String): Int {
        // Numeric order puts "2" before "10"; unparsable values tie with "0".
        val season1 = first.toIntOrNull() ?: 0
        val season2 = second.toIntOrNull() ?: 0
        return compareValues(season1, season2)
    }
}
