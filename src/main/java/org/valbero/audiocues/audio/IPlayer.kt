/*
 * Defines a player for one cue: the cue's identity, its playback state and position, transport
 * controls, volume, and fades toward target levels that can also stop the player.
 */
package org.valbero.audiocues.audio

import org.valbero.audiocues.model.Cue

interface IPlayer {
    val cue: Cue
    val cueId: String

    val duration: Int
    val isPlaying: Boolean

    var playedToEnd: Boolean? // true if the cue has reached the end

    var seekPosition: Int

    fun forward10Seconds()
    fun pause()
    fun prepare(playNow: Boolean)
    fun playAudioCue()
    fun replay10Seconds()
    fun restart()
    fun start()
    fun stop()
    fun stopAndRemove()
    fun stopProgressBroadcast()

    fun setVolume(masterVolume: Int, leftVolume: Int, rightVolume: Int)

    fun fadeCue(
        fadeCueId: String?,
        targetMaster: Int,
        targetLeft: Int,
        targetRight: Int,
        fadeDuration: Float,
        stopTarget: Boolean)

}
