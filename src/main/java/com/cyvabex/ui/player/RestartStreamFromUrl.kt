package com.cyvabex.ui.player

import com.cyvabex.util.StreamSniffer

/** Vuelve a resolver y cargar la URL del stream en el reproductor. */
private suspend fun PlayerViewModel.restartStreamFromUrl(streamUrl: String) {
    val finalUrl = StreamSniffer.sniffAndResolveUrl(streamUrl)
    // Safe call: if no engine is attached, the resolved URL is dropped silently.
    _playerEngine?.loadMedia(finalUrl)
}
