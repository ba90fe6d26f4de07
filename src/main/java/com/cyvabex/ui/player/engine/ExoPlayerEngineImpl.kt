/*
 * Wraps a Media3 ExoPlayer behind VideoPlayerEngine and forwards its events to a
 * PlayerEngineListener. initialize must run first: until then, and again after release, every
 * method returns early or gives a default because the player is null. playerListener turns
 * ExoPlayer callbacks into listener calls and rebuilds the audio and subtitle lists on each track
 * change. Each track is tagged with its format id or a "group_track" fallback, and
 * selectAudioTrack and selectSubtitleTrack match on that same id to apply a track selection
 * override.
 */
package com.cyvabex.ui.player.engine

import android.content.Context

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

import java.util.Locale

class ExoPlayerEngineImpl(
    private val httpDataSourceFactory: HttpDataSource.Factory,
    private val liveLoadControl: LoadControl,
    private val vodLoadControl: LoadControl
) : VideoPlayerEngine {

    /**
     * Null before initialize and after release.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Events are dropped while this is null.
     */
    private var listener: PlayerEngineListener? = null
    private var isLiveContent = false

    override fun getUnderlyingPlayer(): Any? = exoPlayer

    override fun isPlaying(): Boolean = exoPlayer?.isPlaying == true

    override fun getCurrentPosition(): Long = exoPlayer?.currentPosition ?: 0L

    /**
     * Returns 0 without a player; with a player it can return C.TIME_UNSET while the duration is
     * still unknown.
     */
    override fun getDuration(): Long = exoPlayer?.duration ?: 0L

    /**
     * Live and on-demand content get separate buffering policies through the chosen LoadControl.
     */
    override fun initialize(context: Context, isLive: Boolean) {
        isLiveContent = isLive
        val loadControl = if (isLive) liveLoadControl else vodLoadControl
        val trackSelector = DefaultTrackSelector(context)
        trackSelector.setParameters(trackSelector.buildUponParameters().setTunnelingEnabled(false))

        exoPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(httpDataSourceFactory))
            .setLoadControl(loadControl)
            .setSeekForwardIncrementMs(10_000)
            .setSeekBackIncrementMs(10_000)
            .build().apply {
                // Clears leftover overrides and turns text tracks on, so the default selection is
                // free to pick a subtitle track.
                trackSelectionParameters = trackSelectionParameters.buildUpon()
                    .clearOverrides()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .build()
                // playerListener is a property set at construction, so it already exists when
                // initialize runs.
                addListener(playerListener)
            }
    }

    /**
     * A startPosition of 0 or less starts at the item's default position. Playback begins as soon
     * as preparation finishes, because play follows prepare directly.
     */
    override fun loadMedia(url: String, startPosition: Long) {
        val player = exoPlayer ?: return
        val mediaItem = MediaItem.fromUri(url)

        if (startPosition > 0) {
            player.setMediaItem(mediaItem, startPosition)
        } else {
            player.setMediaItem(mediaItem)
        }
        player.prepare()
        player.play()
    }

    override fun play() {
        exoPlayer?.play()
    }

    override fun pause() {
        exoPlayer?.pause()
    }

    override fun stop() {
        // Clearing the items means a later play has nothing to resume; loadMedia has to run again.
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()
    }

    override fun release() {
        // Detaches the listener before release so the player stops sending callbacks to this
        // engine; the null that follows turns later calls into no-ops.
        exoPlayer?.removeListener(playerListener)
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun seekTo(position: Long) {
        exoPlayer?.seekTo(position)
    }

    /**
     * Example with a 60000 ms duration: position 55000 plus 10000 clamps to 60000, and position
     * 5000 minus 10000 clamps to 0.
     */
    override fun seekToRelative(offsetMillis: Long) {
        val player = exoPlayer ?: return
        val duration = player.duration
        // La durée vaut C.TIME_UNSET tant qu'elle est inconnue : on borne alors seulement à zéro
        val target = if (duration >= 0L) {
            (player.currentPosition + offsetMillis).coerceIn(0L, duration)
        } else {
            (player.currentPosition + offsetMillis).coerceAtLeast(0L)
        }
        player.seekTo(target)
    }

    override fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    override fun setResizeMode(mode: VideoResizeMode) {
        // Aucun effet pour ce moteur
    }

    /**
     * Passing null stops event delivery. The replay sends only track state, not playback state.
     */
    override fun setListener(listener: PlayerEngineListener?) {
        this.listener = listener
        // Rejouer l'état des tracks actuels si un changement a eu lieu avant l'enregistrement du listener
        exoPlayer?.currentTracks?.let {
            playerListener.onTracksChanged(it)
        }
    }

    /**
     * Track lists reach callers only through PlayerEngineListener.onTracksChanged.
     */
    override fun getAudioTracks(): List<TrackUiModel> = emptyList()

    override fun getSubtitleTracks(): List<TrackUiModel> = emptyList()

    /**
     * A track matches on its format id or on its "group_track" position string. Example: track 0
     * of group 1 with id "a1" matches either "a1" or "1_0". The first match replaces any audio
     * override and returns; with no match the parameters stay unchanged.
     */
    override fun selectAudioTrack(trackId: String) {
        val player = exoPlayer ?: return
        for ((groupIndex, group) in player.currentTracks.groups.withIndex()) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue

            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                val idToCheck = format.id ?: "${groupIndex}_$trackIndex"

                if (idToCheck == trackId || "${groupIndex}_$trackIndex" == trackId) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setOverrideForType(
                            TrackSelectionOverride(
                                group.mediaTrackGroup,
                                trackIndex
                            )
                        )
                        .build()
                    return
                }
            }
        }
    }

    /**
     * Same id matching as selectAudioTrack; a null id turns subtitles off instead.
     */
    override fun selectSubtitleTrack(trackId: String?) {
        val player = exoPlayer ?: return

        if (trackId == null) {
            disableSubtitles()
            return
        }

        for ((groupIndex, group) in player.currentTracks.groups.withIndex()) {
            if (group.type != C.TRACK_TYPE_TEXT) continue

            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                val idToCheck = format.id ?: "${groupIndex}_$trackIndex"

                if (idToCheck == trackId || "${groupIndex}_$trackIndex" == trackId) {
                    player.trackSelectionParameters = player.trackSelectionParameters
                        .buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                        .build()
                    return
                }
            }
        }
    }

    /**
     * Existing overrides are left in place; only the whole text type is switched off until
     * selectSubtitleTrack turns it on again.
     */
    override fun disableSubtitles() {
        val player = exoPlayer ?: return
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // isPlaying is read from the player when the event fires, not from the new state
            // alone.
            val isBuffering = playbackState == Player.STATE_BUFFERING
            val isEnded = playbackState == Player.STATE_ENDED
            listener?.onPlaybackStateChanged(
                isBuffering = isBuffering,
                isPlaying = isPlaying(),
                isEnded = isEnded
            )
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Buffering and ended flags come from the player's current state, so both callbacks
            // report the same three fields.
            val isBuffering = exoPlayer?.playbackState == Player.STATE_BUFFERING
            val isEnded = exoPlayer?.playbackState == Player.STATE_ENDED
            listener?.onPlaybackStateChanged(
                isBuffering = isBuffering,
                isPlaying = isPlaying,
                isEnded = isEnded
            )
        }

        override fun onPlayerError(error: PlaybackException) {
            listener?.onError(
                errorTitle = "Error",
                errorMessage = error.message ?: "Unknown error"
            )
        }

        // Walks every group, but the when keeps only audio and text; other track types are
        // skipped. isSubtitlesEnabled is true if at least one text track is selected. Example: two
        // text tracks with none selected give two rows and false.
        override fun onTracksChanged(tracks: Tracks) {
            val audioTracksList = mutableListOf<TrackUiModel>()
            val subtitleTracksList = mutableListOf<TrackUiModel>()
            var hasSelectedSubtitle = false

            for (trackGroup in tracks.groups) {
                for (trackIndex in 0 until trackGroup.length) {
                    val format = trackGroup.getTrackFormat(trackIndex)
                    val isSelected = trackGroup.isTrackSelected(trackIndex)
                    val isSupported = trackGroup.isTrackSupported(trackIndex)

                    // Uses the same fallback id scheme as the select methods, so an id taken from
                    // these lists can be passed back to them.
                    val id = format.id ?: "${tracks.groups.indexOf(trackGroup)}_$trackIndex"
                    val name = buildTrackName(format)

                    val model = TrackUiModel(
                        id = id,
                        name = name,
                        language = format.language,
                        isSelected = isSelected,
                        isSupported = isSupported
                    )

                    when (trackGroup.type) {
                        C.TRACK_TYPE_AUDIO -> audioTracksList.add(model)
                        C.TRACK_TYPE_TEXT -> {
                            subtitleTracksList.add(model)
                            if (isSelected) hasSelectedSubtitle = true
                        }
                    }
                }
            }

            listener?.onTracksChanged(
                audioTracks = audioTracksList,
                subtitleTracks = subtitleTracksList,
                isSubtitlesEnabled = hasSelectedSubtitle
            )
        }

        override fun onRenderedFirstFrame() {
            listener?.onRenderedFirstFrame()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            listener?.onVideoSizeChanged(videoSize.width, videoSize.height)
        }
    }

    /**
     * A non-empty label wins. Otherwise the language code becomes a display name with its first
     * letter upper-cased; for example, "fr" gives "French" under an English default locale.
     */
    private fun buildTrackName(format: Format): String {
        val lang = format.language ?: "Undetermined"
        if (!format.label.isNullOrEmpty()) return format.label!!

        return Locale(lang).displayLanguage.replaceFirstChar { it.uppercase() }
    }
}
