package com.sina.wabei.widget.anim;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

/**
 * A pet shown as a sequence of frames, one every gap time.
 */
public abstract class PetAnimationBase extends ImageView {

    /**
     * Told when play starts and when stop ends the animation.
     */
    public interface PetAnimationListener {
        void onStartAnimation();

        void onStopAnimation();
    }

    protected PetAnimationListener mAnimationListener;
    /**
     * Milliseconds each frame stays on screen.
     */
    protected int mGapTime;

    /**
     * gapTime is the milliseconds per frame, as in mGapTime.
     */
    public PetAnimationBase(Context context, int gapTime) {
        super(context);
        mGapTime = gapTime;
    }

    public void setAnimationListener(PetAnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * In PetAnimationView a new gap applies from the next scheduled frame, even while playing.
     */
    public void setGapTime(int gapTime) {
        mGapTime = gapTime;
    }

    /**
     * The pet's files, frames in the given order.
     */
    public abstract void setmBitmapResourcePath(List<File> files);

    public abstract void play();

    public abstract void stop();
}
