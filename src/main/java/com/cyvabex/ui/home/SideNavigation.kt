/*
 * Draws the home screen's side menu as a 200 dp wide vertical list on a translucent dark panel,
 * with one focusable card per entry. SideNavigation passes the current selectedMenu string and one
 * callback to each entry helper. MenuItem is the card that renders an icon and a label whose look
 * follows its selected flag. Selection is not stored here: the caller owns selectedMenu and
 * changes it in response to the callbacks, and the list then recomposes with the new highlight.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextWhite

/**
 * One entry of the side menu: icon and label, tinted with the accent while selected.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun MenuItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // Icon and label share one colour, so a selected entry reads in the accent colour and every
    // other entry in white.
    val tint = if (selected) BrandAccent else TextWhite
    // Selected cards get a faint accent fill at 20% alpha and others stay transparent. While
    // focused, the card switches to the theme surface at 90% alpha, grows to 103% and gains a 2 dp
    // accent border with 8 dp rounded corners, so focus and selection look different when they sit
    // on separate entries.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.colors(
            containerColor = if (selected) BrandAccent.copy(alpha = 0.2f) else Color.Transparent,
            focusedContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
        ),
        scale = CardDefaults.scale(focusedScale = 1.03f),
        border = CardDefaults.border(
            focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent), shape = RoundedCornerShape(8.dp))
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the label beside it names the entry.
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = label,
                color = tint,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/**
 * The home side menu. Tv Vivo, Cine, Series, Favoritos, Historial and Eventos report their menu
 * key through onMenuSelected; Karaoke (only when showKaraoke), Buscar and Ajustes have their own
 * callbacks.
 */
@Composable
internal fun SideNavigation(
    selectedMenu: String,
    showKaraoke: Boolean,
    onMenuSelected: (String) -> Unit,
    onKaraokeClicked: () -> Unit,
    onSearchClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The panel is 85% opaque, with 12 dp side padding, 24 dp top and bottom padding and 6 dp
    // between entries.
    TvLazyColumn(
        modifier = modifier
            .width(200.dp)
            .fillMaxHeight()
            .background(DeepBlueSurface.copy(alpha = 0.85f)),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Each helper receives the selected key and a callback, and its result is invoked with
        // this item's scope to emit the entry.
        item { SideNavigationLiveTvItem(selectedMenu, onMenuSelected)(this) }
        item { SideNavigationMovieItem(selectedMenu, onMenuSelected)(this) }
        item { SideNavigationSeriesItem(selectedMenu, onMenuSelected)(this) }
        item { SideNavigationFavoritesItem(selectedMenu, onMenuSelected)(this) }
        item { SideNavigationHistoryItem(selectedMenu, onMenuSelected)(this) }
        item { SideNavigationEventsItem(selectedMenu, onMenuSelected)(this) }
        // Karaoke appears only when showKaraoke is true, so the menu has nine entries with it and
        // eight without.
        if (showKaraoke) {
            item { SideNavigationKaraokeItem(selectedMenu, onKaraokeClicked)(this) }
        }
        // Search and settings hand their content lambda directly to item as its body instead of
        // being invoked inside one.
        item(content = SearchMenuItem(selectedMenu, onSearchClicked).content)
        item(content = SettingsMenuItem(selectedMenu, onSettingsClicked).content)
    }
}
