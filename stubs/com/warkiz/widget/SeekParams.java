/*
 * Stand-in for the IndicatorSeekBar library's SeekParams (com.github.warkiz:IndicatorSeekBar, not
 * served by Maven Central): what OnSeekChangeListener.onSeeking is told.
 */
package com.warkiz.widget;

public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
