/*
 * Draws a full-width header row in a TV lazy list, with a title on the left and a button on the
 * right pushed apart by SpaceBetween. ClearHistoryItem wires the button to a MutableState flag
 * owned by the caller. Pressing the button only sets that flag; showing any dialog and clearing
 * data are left to whoever reads it.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextWhite

@Composable
internal fun TvLazyListItemScope.ClearHistoryItem(showClearConfirmDialog: MutableState<Boolean>) {
    // This sets true and never false, so the flag stays raised until the code reading it resets
    // it.
    ClearHistoryButton(onClick = { showClearConfirmDialog.value = true })
}

@Composable
internal fun TvLazyListItemScope.ClearHistoryButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Mi Historial",
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White
        )
        // The container stays faint (white at 0.1 alpha) and turns ErrorRed only while the button
        // has focus.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.colors(
                containerColor = Color.White.copy(alpha = 0.1f),
                contentColor = TextWhite,
                focusedContainerColor = ErrorRed,
                focusedContentColor = TextWhite
            )
        ) {
            Text("Borrar Historial")
        }
    }
}
