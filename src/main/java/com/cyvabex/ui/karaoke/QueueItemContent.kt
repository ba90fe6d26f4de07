package com.cyvabex.ui.karaoke

import androidx.compose.ui.Modifier
import androidx.tv.foundation.lazy.list.TvLazyListScope
import com.cyvabex.data.model.VodItem

/** Canciones en la cola de espera; la primera es la siguiente en sonar. */
internal fun TvLazyListScope.QueueItemContent(queue: List<VodItem>, viewModel: KaraokeViewModel) {
    items(
        count = queue.size,
        contentType = itemIndexedDefaultContentType(queue)
    ) { index ->
        val song = queue[index]
        // The shown number is 1-based: the third row shows 3, isn't marked next, and removes index
        // 2.
        QueueItem(
            song,
            index + 1,
            index == 0,
            RemoveFromQueueAction(viewModel, index),
            Modifier
        )
    }
}
