/*
 * Yields a media item's favorite state, or a constant false flow when no id is given.
 */
package com.cyvabex.ui.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

private fun PlayerViewModel.favoriteStateFlow(mediaId: String?): Flow<Boolean> =
    mediaId?.let { contentRepository.isFavorite(it) } ?: flowOf(false)
