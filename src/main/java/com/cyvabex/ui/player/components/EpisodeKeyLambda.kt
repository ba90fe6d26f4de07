package com.cyvabex.ui.player.components

import com.cyvabex.data.model.Episode

/**
 * Key provider for the episode list: passes each index and its item to [keyFactory].
 */
internal class EpisodeKeyLambda(
    private val keyFactory: (index: Int, item: Episode) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = keyFactory(index, items[index]) }
