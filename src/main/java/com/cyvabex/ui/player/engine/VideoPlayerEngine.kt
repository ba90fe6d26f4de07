package com.cyvabex.ui.player.engine

import android.content.Context

import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

/**
 * Abstraction du moteur de lecture vidéo.
 */
interface VideoPlayerEngine {

    /** Retourne le player sous-jacent */
    fun getUnderlyingPlayer(): Any?

    /** Lit la vidéo */
    fun play()

    /** Met en pause */
    fun pause()

    /** Arrête la lecture et vide la liste de médias */
    fun stop()

    /** Libère toutes les ressources */
    fun release()

    /** Seek vers une position absolue (en ms) */
    fun seekTo(position: Long)

    /** Avance/recule d'un offset relatif (en ms) */
    fun seekToRelative(offsetMillis: Long)

    /** Définit le volume (0.0f à 1.0f) */
    fun setVolume(volume: Float)

    /** Charge une nouvelle source vidéo */
    fun loadMedia(url: String, startPosition: Long = 0L)

    /** Définit le listener d'événements du player */
    fun setListener(listener: PlayerEngineListener?)

    /** Retourne la liste des pistes audio disponibles */
    fun getAudioTracks(): List<TrackUiModel>

    /** Retourne la liste des pistes de sous-titres disponibles */
    fun getSubtitleTracks(): List<TrackUiModel>

    /** Sélectionne une piste audio par ID */
    fun selectAudioTrack(trackId: String)

    /** Sélectionne une piste de sous-titres par ID (null pour désactiver) */
    fun selectSubtitleTrack(trackId: String?)

    /** Désactive tous les sous-titres */
    fun disableSubtitles()

    /** Retourne true si le player est en lecture */
    fun isPlaying(): Boolean

    /** Retourne la position courante en ms */
    fun getCurrentPosition(): Long

    /** Retourne la durée totale en ms */
    fun getDuration(): Long

    /** Initialise le player avec les options appropriées selon le type de contenu */
    fun initialize(context: Context, isLive: Boolean)

    /** Définit le mode de redimensionnement vidéo */
    fun setResizeMode(mode: VideoResizeMode)
}
