/*
 * Shows a full-screen overlay for a channel that failed to play: a sad-face icon, a fixed apology,
 * the error code and, when showActions is true, a row of two card buttons. hasNextChannel picks
 * the pair, either retry plus next channel or back plus retry. One FocusRequester is attached to
 * one button in each pair, and the LaunchedEffect moves focus to it once after the first frame.
 * ErrorButton keeps its own focus flag, so each button dims its icon and label independently.
 */
package com.cyvabex.ui.player

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.outlined.SentimentVeryDissatisfied
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.ui.theme.BrandAccent
import kotlinx.coroutines.delay

@Composable
fun PlayerErrorScreen(
    errorMsg: String,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    showActions: Boolean,
    hasNextChannel: Boolean,
    onNextChannel: () -> Unit
) {
    // Foco inicial sobre el botón principal
    val firstButtonFocusRequester = remember { FocusRequester() }
    
    // Keyed on Unit, so focus is requested once per entry; later changes to showActions or
    // hasNextChannel never move focus again. The 100 ms delay lets the first frame attach the
    // requester to a button, which happens only when showActions is true, so only then is focus
    // requested.
    LaunchedEffect(Unit) {
        delay(100)
        if (showActions) firstButtonFocusRequester.requestFocus()
    }

    // The 0.9 alpha black lets a tenth of whatever is drawn beneath show through, while the
    // centred column sits on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.9f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(32.dp)
        ) {
            Icon(
                imageVector = Icons.Outlined.SentimentVeryDissatisfied,
                contentDescription = null,
                modifier = Modifier.size(80.dp),
                tint = Color.Gray
            )
            Text(
                text = "Lo sentimos, este canal no está disponible en este momento.",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            // errorMsg is shown as given after the prefix, with no formatting or truncation.
            Text(
                text = "Código: $errorMsg",
                color = Color.DarkGray,
                style = MaterialTheme.typography.bodySmall
            )

            // When this is false only the icon and texts are composed, so the focus requester is
            // never attached. That is why the effect checks showActions first, since requestFocus
            // on an unattached requester throws IllegalStateException.
            if (showActions) {
                // The column already puts 16 dp between children, so the gap above the buttons is
                // 16 + 24 + 16 = 56 dp rather than 24.
                Spacer(modifier = Modifier.height(24.dp))
                
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // With a next channel, focus lands on the right-hand button, which carries the
                    // accent colour. Without one, it lands on the left-hand Volver, while
                    // Reintentar carries the accent.
                    if (hasNextChannel) {
                        // Botones Reintentar y Siguiente Canal
                        ErrorButton(
                            text = "Reintentar",
                            icon = Icons.Default.Refresh,
                            onClick = onRetry,
                            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f)
                        )
                        // This is the only button in this branch that gets the requester; the
                        // Reintentar card before it is reached only by moving focus left.
                        ErrorButton(
                            text = "Siguiente Canal",
                            icon = Icons.Default.SkipNext,
                            onClick = onNextChannel,
                            containerColor = BrandAccent,
                            modifier = Modifier.focusRequester(firstButtonFocusRequester)
                        )
                    } else {
                        // Botones Volver y Reintentar
                        ErrorButton(
                            text = "Volver",
                            icon = Icons.AutoMirrored.Filled.ArrowBack,
                            onClick = onBack,
                            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
                            modifier = Modifier.focusRequester(firstButtonFocusRequester)
                        )
                        ErrorButton(
                            text = "Reintentar",
                            icon = Icons.Default.Refresh,
                            onClick = onRetry,
                            containerColor = BrandAccent
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one action as a clickable TV Card holding an icon and a label, with a white border and
 * brighter content while focused.
 */
@Composable
private fun ErrorButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    containerColor: Color,
    modifier: Modifier = Modifier
) {
    // Starts false and is updated only by onFocusChanged, so the first frame always draws the
    // dimmed look, even for the button about to receive focus.
    var isFocused by remember { mutableStateOf(false) }
    
    Card(
        onClick = onClick,
        modifier = modifier.onFocusChanged { isFocused = it.hasFocus },
        shape = CardDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = CardDefaults.colors(
            containerColor = containerColor
        ),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, Color.White)
            )
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                imageVector = icon, 
                contentDescription = null,
                tint = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f)
            )
            Text(
                text = text, 
                color = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
