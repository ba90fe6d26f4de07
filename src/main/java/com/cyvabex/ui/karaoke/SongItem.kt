/*
 * Renders one catalogue song as a full-width button with a note icon, the song name and a plus
 * icon. The caller's onClick runs when it is pressed.
 */
package com.cyvabex.ui.karaoke

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MusicNote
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
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextWhite

/** Una canción del catálogo; al pulsarla se añade a la cola. */
@Composable
internal fun SongItem(song: VodItem, onClick: () -> Unit) {
    // The button is nearly transparent at rest. Focus fills it with the accent colour and switches
    // the text and icons to the dark surface colour.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            contentColor = TextWhite,
            focusedContainerColor = BrandAccent,
            focusedContentColor = DeepBlueSurface
        )
    ) {
        Icon(Icons.Filled.MusicNote, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        // Weight 1 lets the name fill the space between the two icons, which keeps the plus icon
        // at the right edge. Long names are cut to one line.
        Text(song.name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Icon(Icons.Filled.Add, contentDescription = "Añadir a la cola", modifier = Modifier.size(20.dp))
    }
}
