package com.cyvabex.ui.player.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvabex.ui.theme.BrandAccent

/**
 * VOD controls at the bottom of the screen: title, progress bar and the rewind, play/pause,
 * forward and settings buttons. When they appear, focus goes to play/pause. Every key pressed
 * inside them counts as an interaction, so they stay up while the remote is in use.
 */
@Composable
fun CustomPlayerControls(
    isVisible: Boolean,
    videoTitle: String,
    isPlaying: Boolean,
    currentPosition: Long,
    duration: Long,
    onPlayPause: () -> Unit,
    onForward: () -> Unit,
    onBackward: () -> Unit,
    onSeek: (Long) -> Unit,
    onSettings: () -> Unit,
    onInteraction: () -> Unit
) {
    AnimatedVisibility(visible = isVisible, enter = fadeIn(), exit = fadeOut()) {
        val playPauseFocusRequester = remember { FocusRequester() }
        LaunchedEffect(Unit) {
            try {
                playPauseFocusRequester.requestFocus()
            } catch (e: Exception) {
                // Ignore if can't focus yet
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent {
                    if (it.type == KeyEventType.KeyDown) onInteraction()
                    false
                },
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(horizontal = 48.dp, vertical = 32.dp)
            ) {
                Text(
                    text = videoTitle,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(16.dp))

                // Left/Right on the focused bar move the position ten seconds at a time.
                ProgressBar(
                    currentPosition = currentPosition,
                    duration = duration,
                    onSeek = onSeek
                )
                Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = formatTime(currentPosition), color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                    // An unknown duration (0) shows as "--:--".
                    Text(text = if (duration > 0) formatTime(duration) else "--:--", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                }
                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ControlButton(icon = Icons.Default.FastRewind, description = "Retroceder", onClick = onBackward)
                    ControlButton(
                        icon = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        description = if (isPlaying) "Pausar" else "Reproducir",
                        onClick = onPlayPause,
                        modifier = Modifier.focusRequester(playPauseFocusRequester)
                    )
                    ControlButton(icon = Icons.Default.FastForward, description = "Adelantar", onClick = onForward)
                    ControlButton(icon = Icons.Default.Settings, description = "Ajustes", onClick = onSettings)
                }
            }
        }
    }
}

@Composable
private fun ProgressBar(
    currentPosition: Long,
    duration: Long,
    onSeek: (Long) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val fraction = if (duration > 0) (currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (isFocused) 10.dp else 6.dp)
            .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (event.key) {
                    Key.DirectionLeft -> { onSeek((currentPosition - 10_000).coerceAtLeast(0L)); true }
                    Key.DirectionRight -> { onSeek(currentPosition + 10_000); true }
                    else -> false
                }
            }
            .focusable()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .fillMaxHeight()
                .background(if (isFocused) Color.White else BrandAccent, RoundedCornerShape(4.dp))
        )
    }
}

@Composable
private fun ControlButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isFocused by remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            .size(56.dp)
            .background(if (isFocused) BrandAccent else Color.White.copy(alpha = 0.1f), CircleShape)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            tint = Color.White,
            modifier = Modifier.size(32.dp)
        )
    }
}

/**
 * 83 000 ms reads "01:23"; from one hour on the hours are added, as in "1:02:03".
 */
private fun formatTime(ms: Long): String {
    val totalSeconds = ms.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
}
