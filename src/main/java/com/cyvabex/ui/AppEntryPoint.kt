/*
 * Plays an intro video full screen on black, then switches to the main screen once playback ends
 * or fails. AppEntryPoint keeps a finished flag, and IntroVideoPlayer sets it through its
 * callback. When the flag flips, MainScreen is composed while the player fades out above it.
 * IntroVideoPlayer builds one ExoPlayer for a raw resource, shows the app version after three
 * seconds, and releases the player when it leaves composition.
 */
package com.cyvabex.ui

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.cyvabex.R
import com.cyvabex.ui.theme.TvMaterialTheme

@Composable
fun AppEntryPoint(
    model: MainViewModel = hiltViewModel(),
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
    onPlayerViewAvailable: (PlayerView) -> Unit,
    intent: Intent,
) {
    // Starts false, so MainScreen is not composed at all until the video callback sets it;
    // remember keeps the value across recompositions.
    val isVideoFinished = remember { mutableStateOf(false) }

    TvMaterialTheme{
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // MainScreen funksiyasını çağırarkən intent parametrini də ötürürük
            if (isVideoFinished.value){
                MainScreen(model, onPlayerViewAvailable, setBackPressedCallbackEnabled, intent)

            }

            // The Box draws later children on top, so during the 1000 ms fade the player still
            // covers MainScreen before it leaves composition.
            AnimatedVisibility(
                visible = !isVideoFinished.value,
                modifier = Modifier.align(Alignment.Center),
                exit = fadeOut(tween(durationMillis = 1000))
            ) {
                IntroVideoPlayer(onVideoFinished = { isVideoFinished.value = true })
            }

        }
    }




}


@Composable
fun IntroVideoPlayer(onVideoFinished: () -> Unit) {
    val context = LocalContext.current
    val showVersionText = remember { mutableStateOf(false) }

    // remember builds the player and attaches its listener once, not on every recomposition.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            val videoResId = R.raw.intro_video
            // Builds an android.resource URI from the package name and the raw resource id.
            val mediaItem = MediaItem.fromUri("android.resource://${context.packageName}/$videoResId")
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true

            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        // Only the ended state finishes the intro; buffering and ready states are
                        // ignored.
                        onVideoFinished()
                    }
                }

                override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                    super.onPlayerError(error)
                    // A playback error also ends the intro, so the screen does not stay on the
                    // video.
                    onVideoFinished()
                }
            })
        }
    }

    LaunchedEffect(Unit) {
        // Runs once per composition and is cancelled if the player leaves composition within three
        // seconds.
        kotlinx.coroutines.delay(3000)
        showVersionText.value = true
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    // Hides playback controls, so the video cannot be paused or skipped from here.
                    useController = false
                }
            },
            modifier = Modifier
                .fillMaxSize()
        )
        AnimatedVisibility(
            visible = showVersionText.value,
            modifier = Modifier.align(Alignment.BottomEnd),
            enter = fadeIn(animationSpec = tween(1500))
        ) {
            val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            Text(text = "v$versionName", color = Color.White, modifier = Modifier.padding(32.dp))
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // Runs after the exit fade, when AnimatedVisibility removes IntroVideoPlayer from
            // composition.
            exoPlayer.release()
        }
    }
}
