package com.cyvabex.ui.karaoke

import com.cyvabex.data.model.VodItem

/** Acción que añade [song] a la cola de karaoke. */
internal fun AddSongToQueue(viewModel: KaraokeViewModel, song: VodItem): () -> Unit = { viewModel.addToQueue(song) }
