package com.cyvabex.ui.karaoke

import androidx.tv.foundation.lazy.list.TvLazyListScope
import com.cyvabex.data.model.VodItem

/** Resultados de búsqueda: al pulsar una canción se añade a la cola. */
internal fun TvLazyListScope.SongItemContent(songs: List<VodItem>, viewModel: KaraokeViewModel) {
    // Without a key, rows are tracked by position, so reordering songs moves state between them.
    items(
        count = songs.size,
        contentType = itemContentTypeLookup(songs, DefaultItemContentType)
    ) { index ->
        val song = songs[index]
        SongItem(song, AddSongToQueue(viewModel, song))
    }
}
