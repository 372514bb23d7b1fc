// Stand-in for the waveform view library com.velvonor.lib (which can't be had): the progress
// listener of WaveformSeekBar.
package com.velvonor.lib;

public interface SeekBarOnProgressChanged {
    /**
     * @param seekBar  the bar whose progress changed
     * @param progress the new progress, in the bar's units (0..maxProgress)
     * @param fromUser true when the user moved it by touch
     */
    void onProgressChanged(WaveformSeekBar seekBar, float progress, boolean fromUser);
}
