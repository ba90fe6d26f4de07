package com.cyvabex.ui.player

import com.cyvabex.util.StreamSniffer

/** Resuelve la URL (sniffing) y carga el stream en el reproductor (cambio de canal / zap). */
private suspend fun PlayerViewModel.zapToUrl(streamUrl: String) {
    // The URL is always resolved first, so the player never loads the raw URL.
    val finalUrl = StreamSniffer.sniffAndResolveUrl(streamUrl)
    playerEngine.loadMedia(finalUrl)
}
