/*
 * Plays one audio file for a waveform dialog and publishes its state through LiveData. initialize
 * prepares the MediaPlayer once and seeks to startAt seconds. start begins playback and a polling
 * coroutine that posts the position in seconds every 100 ms and pauses at the stop mark or at the
 * end of the media. pause and the completion listener post isPlaying false, and onCleared cancels
 * the polling job and releases the player.
 */
package org.valbero.audiocues.dialogs

import android.app.Application
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WaveformDialogViewModel(app: Application) : AndroidViewModel(app) {

    private var startAt: Float = 0f
    /**
     * Stop mark in seconds, like startAt; 0 means there is no stop mark, which the check in the
     * polling loop relies on.
     */
    internal var stopAt: Float = 0f
    internal val mediaPlayer: MediaPlayer = MediaPlayer()
    val waveformProgress: MutableLiveData<Float> = MutableLiveData()
    val isPlaying: MutableLiveData<Boolean> = MutableLiveData()
    val fatalError: MutableLiveData<Exception> = MutableLiveData()
    /**
     * True when playback began at or past the stop mark, so the loop plays on to the end instead
     * of pausing at once.
     */
    internal var startedAfterStopAt: Boolean = false
    private var seekbarJob: Job? = null
    var mediaDuration: Int = 0

    /**
     * Milliseconds; setting it seeks and posts seconds, so 2500 becomes 2.5.
     */
    var progress: Int
        get() = mediaPlayer.currentPosition
        set(value) {
            mediaPlayer.seekTo(value)
            waveformProgress.postValue(value.toFloat() / 1000f)
        }

    private fun startSeekbarUpdate() {
        // The job is not a child of viewModelScope, so a previous loop has to be stopped here
        seekbarJob?.cancel()
        val job = Job()
        viewModelScope.launch(Dispatchers.IO + job) {
            while (!job.isCancelled) {
                val progress = try {
                    mediaPlayer.currentPosition
                } catch (e: IllegalStateException) {
                    0
                }
                waveformProgress.postValue(progress.toFloat() / 1000f)
                // && binds before ||: with stopAt 2.5 playback pauses at 2500 ms unless it started
                // past that mark, and reaching mediaDuration always pauses.
                if (!startedAfterStopAt && stopAt != 0f && progress >= stopAt * 1000f || progress >= mediaDuration) {
                    pause()
                }
                delay(100)
            }
        }
        seekbarJob = job
    }

    fun initialize(audioFile: String, startAt: Float, stopAt: Float) {
        // A recreated dialog view finds the player already prepared and keeps its position.
        if (mediaDuration > 0) return
        this.startAt = startAt
        this.stopAt = stopAt
        with(mediaPlayer) {
            try {
                setDataSource(audioFile)
                prepare()
                seekTo((startAt * 1000f).toInt())
            } catch (e: IllegalStateException) {
                // Do nothing
            } catch (e: IOException) {
                fatalError.postValue(e)
            }
            // Also serves as the already-initialized flag checked at the top.
            mediaDuration = duration
            setOnCompletionListener { this@WaveformDialogViewModel.pause() }
        }
        waveformProgress.value = startAt
    }

    override fun onCleared() {
        super.onCleared()
        seekbarJob?.cancel()
        mediaPlayer.release()
    }

    fun pause() {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            isPlaying.postValue(false)
        } catch (e: IllegalStateException) {
            // Do nothing
        }
    }

    fun playOrPause() {
        if (isPlaying.value == true) {
            pause()
        } else {
            start()
        }
    }

    fun start() {
        // With stopAt 2.5 and progress 3000 this is true, so the stop mark is ignored for this
        // run.
        startedAfterStopAt = stopAt > 0f && progress >= (stopAt * 1000f)
        mediaPlayer.start()
        startSeekbarUpdate()
        isPlaying.postValue(true)
    }
}
