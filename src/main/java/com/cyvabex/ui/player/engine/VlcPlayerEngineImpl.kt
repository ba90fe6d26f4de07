/*
 * Wraps a LibVLC MediaPlayer behind the VideoPlayerEngine interface. initialize builds the LibVLC
 * instance and the player, loadMedia builds a Media with caching and start-time options and starts
 * it, and release tears both down. VLC events arrive through vlcListener, which keeps the playing
 * flag, forwards state changes to the registered listener, applies a stored seek once time starts
 * moving, and refreshes the track lists on Playing. initialize must run before loadMedia, seeks or
 * track changes, because those do nothing while the player or LibVLC is null.
 */
package com.cyvabex.ui.player.engine

import android.content.Context
import android.net.Uri

import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

class VlcPlayerEngineImpl : VideoPlayerEngine {

    private var libVlc: LibVLC? = null
    private var mediaPlayer: MediaPlayer? = null
    
    override fun getUnderlyingPlayer(): Any? = mediaPlayer

    private var listener: PlayerEngineListener? = null

    private var isPlayingState = false
    private var currentMediaUrl: String? = null
    /**
     * A value of -1 means no seek is waiting. The event handler applies it only when it is above
     * 0, so a stored 0 is never applied.
     */
    private var pendingSeekPosition: Long = -1L
    private var isLive = false

    override fun isPlaying(): Boolean = isPlayingState
    
    /**
     * Both position and duration are VLC times in milliseconds, and they report 0 before
     * initialize and after release.
     */
    override fun getCurrentPosition(): Long = mediaPlayer?.time ?: 0L

    override fun getDuration(): Long = mediaPlayer?.length ?: 0L

    override fun initialize(context: Context, isLive: Boolean) {
        this.isLive = isLive
        val options = ArrayList<String>()
        options.add("--aout=opensles")
        options.add("--audio-time-stretch")
        options.add("-vvv") // Verbose logs

        // Live streams get 3000 ms of network caching and other media 5000 ms.
        if (isLive) {
            options.add("--network-caching=3000")
        } else {
            options.add("--network-caching=5000")
        }

        val lib = LibVLC(context, options)
        libVlc = lib
        // vlcListener is set before any media loads, so the first Playing event already reaches
        // the engine.
        mediaPlayer = MediaPlayer(lib).apply {
            setEventListener(vlcListener)
        }
    }

    override fun loadMedia(url: String, startPosition: Long) {
        // The URL is stored before the null checks so that seekTo and seekToRelative can reload it
        // later.
        currentMediaUrl = url
        
        val lib = libVlc ?: return
        val mp = mediaPlayer ?: return

        try {
            val media = Media(lib, Uri.parse(url))
            media.setHWDecoderEnabled(true, false)
            // The per-media option wins over the player's, so it keeps the live stream's shorter one.
            media.addOption(":network-caching=${if (isLive) 3000 else 5000}")
            media.addOption(":clock-jitter=0")
            media.addOption(":clock-synchro=0")

            // A start position of 0 or less adds no start-time option, so playback begins at the
            // start of the media.
            if (startPosition > 0) {
                // The option takes seconds, so a start position of 90500 ms becomes 90.5.
                val startTimeSeconds = startPosition / 1000f
                media.addOption(":start-time=$startTimeSeconds")
                pendingSeekPosition = -1L // Already handled via start-time
            } else {
                pendingSeekPosition = -1L
            }

            mp.media = media
            // The player holds its own reference to the media.
            media.release()
            mp.play()
        } catch (e: Exception) {
            listener?.onError("Error", e.message ?: "Unknown Error")
        }
    }

    override fun play() { mediaPlayer?.play() }
    override fun pause() { mediaPlayer?.pause() }
    
    override fun stop() { 
        isPlayingState = false
        mediaPlayer?.stop() 
    }

    override fun release() { 
        isPlayingState = false
        // The event listener is removed first so that no VLC event reaches the engine while the
        // player is being freed, and the player is released before the LibVLC instance that
        // created it.
        mediaPlayer?.setEventListener(null)
        mediaPlayer?.release()
        mediaPlayer = null
        libVlc?.release()
        libVlc = null
    }

    override fun seekTo(position: Long) {
        val mp = mediaPlayer ?: return
        // A player that is not playing and whose time is still 0 or less has not started yet, so
        // the position is kept for the event handler.
        if (!mp.isPlaying && mp.time <= 0L) {
             // Buffer seek until playing
             pendingSeekPosition = position
             return
        }
        
        // With a known URL, seeking during playback reloads the media with a start time instead of
        // calling setTime, so playback restarts from that point. A paused player only moves, and
        // stays paused.
        currentMediaUrl?.takeIf { mp.isPlaying }?.let { url ->
            loadMedia(url, position)
        } ?: run {
            mp.setTime(position)
        }
    }

    override fun seekToRelative(offsetMillis: Long) {
        val mp = mediaPlayer ?: return
        if (!mp.isPlaying && mp.time <= 0L) {
            // Adjust the pending seek by the offset
            pendingSeekPosition = (pendingSeekPosition.coerceAtLeast(0L) + offsetMillis).coerceAtLeast(0L)
            return
        }
        
        // The target stays between 0 and the media length; an unknown length (0 or less) leaves the
        // upper bound open. As in seekTo, a paused player only moves.
        val target = (mp.time + offsetMillis).coerceIn(0L, if (mp.length > 0) mp.length else Long.MAX_VALUE)
        currentMediaUrl?.takeIf { mp.isPlaying }?.let { url ->
            loadMedia(url, target)
        } ?: run {
            mp.setTime(target)
        }
    }

    override fun setVolume(volume: Float) {
        // The 0 to 1 float becomes VLC's integer percentage, so 0.5 becomes 50.
        mediaPlayer?.setVolume((volume * 100).toInt())
    }

    override fun setListener(listener: PlayerEngineListener?) {
        this.listener = listener
    }

    // ── Event Handling ──

    private val vlcListener = MediaPlayer.EventListener { event ->
        when (event.type) {
            MediaPlayer.Event.Playing -> {
                isPlayingState = true
                listener?.onPlaybackStateChanged(false, true, false)
                updateTracks()
            }
            MediaPlayer.Event.Paused -> {
                isPlayingState = false
                listener?.onPlaybackStateChanged(false, false, false)
            }
            MediaPlayer.Event.EndReached -> {
                isPlayingState = false
                listener?.onPlaybackStateChanged(false, false, true)
            }
            MediaPlayer.Event.EncounteredError -> {
                listener?.onError("VLC Error", "Error de reproducción")
            }
            MediaPlayer.Event.Buffering -> {
                // Any buffering value below 100 percent reports buffering and keeps the current
                // playing flag.
                val isBuffering = event.buffering < 100f
                listener?.onPlaybackStateChanged(isBuffering, isPlayingState, false)
            }
            MediaPlayer.Event.TimeChanged,
            MediaPlayer.Event.PositionChanged -> {
                // The first time or position event after start applies the stored seek. It is
                // cleared before setTime so that later events do not repeat it.
                if (pendingSeekPosition > 0) {
                    val target = pendingSeekPosition
                    pendingSeekPosition = -1L
                    mediaPlayer?.setTime(target)
                }
            }
            MediaPlayer.Event.Vout -> {
                // Vout is reported to the listener as the first rendered frame.
                listener?.onRenderedFirstFrame()
            }
        }
    }

    // ── Tracks ──

    private fun updateTracks() {
        // Both lists are built from VLC's track descriptors, skipping id -1, which is VLC's
        // disabled entry. Each track's id becomes a string that the select methods parse back.
        val mp = mediaPlayer ?: return
        val audioTracks = mutableListOf<TrackUiModel>()
        val subtitleTracks = mutableListOf<TrackUiModel>()
        
        val currentAudio = mp.audioTrack
        mp.audioTracks?.forEach { desc ->
            if (desc.id != -1) {
                audioTracks.add(TrackUiModel(desc.id.toString(), desc.name ?: "Audio ${desc.id}", null, desc.id == currentAudio, true))
            }
        }

        val currentSub = mp.spuTrack
        // This is true only when the current subtitle id matches a real track.
        var isSubtitleSelected = false
        mp.spuTracks?.forEach { desc ->
            if (desc.id != -1) {
                val isChecked = desc.id == currentSub
                if (isChecked) isSubtitleSelected = true
                subtitleTracks.add(TrackUiModel(desc.id.toString(), desc.name ?: "Subtitle ${desc.id}", null, isChecked, true))
            }
        }

        listener?.onTracksChanged(audioTracks, subtitleTracks, isSubtitleSelected)
    }

    override fun getAudioTracks(): List<TrackUiModel> = emptyList()

    override fun getSubtitleTracks(): List<TrackUiModel> = emptyList()

    override fun selectAudioTrack(trackId: String) {
        // An id that is not numeric is ignored, and the track lists are not refreshed.
        val id = trackId.toIntOrNull() ?: return
        mediaPlayer?.setAudioTrack(id)
        updateTracks()
    }

    override fun selectSubtitleTrack(trackId: String?) {
        // A null id turns subtitles off instead of selecting a track.
        if (trackId == null) {
            disableSubtitles()
            return
        }
        val id = trackId.toIntOrNull() ?: return
        mediaPlayer?.setSpuTrack(id)
        updateTracks()
    }

    override fun disableSubtitles() {
        // Selecting spu track -1 tells VLC to show no subtitles.
        mediaPlayer?.setSpuTrack(-1)
        updateTracks()
    }

    override fun setResizeMode(mode: VideoResizeMode) {
        when (mode) {
            // Fit and zoom keep the video's own ratio: whole inside the screen, or filling it.
            VideoResizeMode.FIT -> mediaPlayer?.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT)
            // This clears any forced aspect ratio and leaves the scale type as it was.
            VideoResizeMode.FILL -> mediaPlayer?.setAspectRatio(null)
            VideoResizeMode.ZOOM -> mediaPlayer?.setVideoScale(MediaPlayer.ScaleType.SURFACE_FIT_SCREEN)
        }
    }
}
