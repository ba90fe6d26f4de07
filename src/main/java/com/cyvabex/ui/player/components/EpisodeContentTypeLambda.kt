package com.cyvabex.ui.player.components

import com.cyvabex.data.model.Episode

/**
 * `contentType` provider for the episode list. Every row reports no content type.
 */
internal class EpisodeContentTypeLambda(
    private val items: List<Episode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result is discarded, but the read still throws for an out-of-range index.
        items[index]
        return null
    }
}
