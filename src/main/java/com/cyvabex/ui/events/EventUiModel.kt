package com.cyvabex.ui.events

import com.cyvabex.data.model.LiveStream
import java.time.LocalTime

/**
 * startTime may be null; equality and hashCode include originalStream.
 */
data class EventUiModel(
    val originalStream: LiveStream,
    val cleanTitle: String,
    val startTime: LocalTime?,
    val isLive: Boolean
) {
    // Keys cards and focus requesters by the channel's stream id.
    val id: String get() = originalStream.streamId.toString()
}
