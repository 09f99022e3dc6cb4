/*
 * Stand-in for the IndicatorSeekBar library's OnSeekChangeListener (com.github.warkiz:
 * IndicatorSeekBar, not served by Maven Central).
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
