/*
 * Renders one queued karaoke song as a full-width button showing its position, its name, an
 * optional next marker and a close icon. Pressing it calls onRemove.
 */
package com.cyvabex.ui.karaoke

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextWhite

/** Una canción de la cola con su número; al pulsarla se quita de la cola. */
@Composable
internal fun QueueItem(song: VodItem, number: Int, isNext: Boolean, onRemove: () -> Unit, modifier: Modifier) {
    // The whole row is the remove control, and it turns red when focused to signal that pressing
    // removes the song.
    Button(
        onClick = onRemove,
        modifier = modifier.fillMaxWidth(),
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            contentColor = TextWhite,
            focusedContainerColor = ErrorRed,
            focusedContentColor = TextWhite
        )
    ) {
        Text("$number.")
        Spacer(Modifier.width(12.dp))
        // The name takes the width left between the number and the trailing items, and it is cut
        // to one line with an ellipsis.
        Text(song.name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The marker is shown only when the caller flags this song as the one to play next.
        if (isNext) {
            Text("Siguiente", color = BrandAccent)
            Spacer(Modifier.width(12.dp))
        }
        Icon(Icons.Filled.Close, contentDescription = "Quitar de la cola", modifier = Modifier.size(20.dp))
    }
}
