/*
 * Shows one season as a full-width focusable card with "Temporada" and its number on the left and
 * the episode count on the right. The click goes unchanged to the caller, which decides what
 * opening or closing means.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface

// A season's row; clicking it opens or closes the season's episode list
@Composable
fun SeasonHeader(seasonNumber: String, episodeCount: Int, onClick: () -> Unit) {
    // The accent border appears only while the card has focus, which marks where the remote's
    // selection is.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.colors(containerColor = DeepBlueSurface),
        border = CardDefaults.border(focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent)))
    ) {
        // SpaceBetween pushes the title to the left edge and the count to the right edge of the
        // padded row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Temporada $seasonNumber", style = MaterialTheme.typography.titleMedium, color = Color.White, fontWeight = FontWeight.Bold)
            Text("$episodeCount episodios", style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.7f))
        }
    }
}
