/*
 * Holds one menu's content rows and whether they are still loading.
 */
package com.cyvabex.ui.home

data class MenuContentState(
    val menuId: String,
    val rows: List<ContentRow>,
    val isLoadingRows: Boolean = false
)
