package com.cyvabex.ui.karaoke

/** Acción que quita de la cola la canción en la posición [idx]. */
internal fun RemoveFromQueueAction(viewModel: KaraokeViewModel, idx: Int): () -> Unit = { viewModel.removeFromQueue(idx) }
