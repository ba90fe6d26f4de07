package com.cyvabex.ui.settings

/**
 * Content function for rendering individual category preference items in a lazy list
 */
class CategoryPreferenceItemContent(
    private val categoryPreferences: List<com.cyvabex.data.model.CategoryPreference>,
    private val onVisibilityChanged: (categoryId: String, isVisible: Boolean, categoryType: String) -> Unit
) {
    /**
     * index must fall within categoryPreferences; an index past its end throws rather than
     * rendering nothing.
     */
    @androidx.compose.runtime.Composable
    operator fun androidx.tv.foundation.lazy.list.TvLazyListItemScope.invoke(index: Int) {
        CategoryPreferenceItem(
            categoryPreferences[index],
            onVisibilityChanged
        )
    }
}
