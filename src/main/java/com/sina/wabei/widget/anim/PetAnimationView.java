package com.sina.wabei.widget.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;
import com.sina.wabei.model.Pet;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays a pet's image files as a looping frame animation on the main thread, decoding one frame
 * at a time, with the pet's sound file looping alongside when sound is on. Size, position and
 * sound follow the settings page ("animals_scale", "animals_position", "animals_voice").
 */
public class PetAnimationView extends PetAnimationBase {
    /**
     * Edge in dp at scale 0, as in the settings page's preview.
     */
    private static final int DEFAULT_SIZE = 68;
    // "animals_position" codes, as the settings page stores them.
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private final Pet mPet;
    /**
     * Bound to the main looper, so frames are set on the UI thread from whichever thread calls
     * play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<File> mFrames = new ArrayList<>();
    private File mSoundFile;
    private MediaPlayer mMediaPlayer;
    private int mFrameIndex;
    private boolean mPlaying;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            // Also stops the loop if the frames were cleared while playing, which avoids reading
            // an empty list and taking a modulo by zero.
            if (!mPlaying || mFrames.isEmpty()) {
                return;
            }
            File frame = mFrames.get(mFrameIndex);
            // One frame is decoded per tick instead of keeping every bitmap in memory, and the
            // decoding runs on the main thread.
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                Logger.e("PetAnimationView cannot decode %s", frame.getAbsolutePath());
            }
            // Wraps around: with 3 frames the index runs 0, 1, 2, 0.
            mFrameIndex = (mFrameIndex + 1) % mFrames.size();
            // The task reschedules itself until stop or until the frames become empty.
            mHandler.postDelayed(this, mGapTime);
        }
    };

    public PetAnimationView(Context context, int gapTime, Pet pet) {
        super(context, gapTime);
        mPet = pet;
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Image files (png, jpg, webp) become the frames in the given order; the first sound file
     * (mp3, wav, ogg, m4a) is the pet's sound. Other files and folders are left out.
     */
    @Override
    public void setmBitmapResourcePath(List<File> files) {
        // Replaces any earlier set. With null there are no frames and no sound, so play only logs.
        mFrames.clear();
        mSoundFile = null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            // Lower-casing with Locale.US makes "A.PNG" match whatever the device locale is.
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp")) {
                mFrames.add(file);
            } else if (mSoundFile == null && (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".m4a"))) {
                mSoundFile = file;
            }
        }
    }

    @Override
    public void play() {
        if (mFrames.isEmpty()) {
            Logger.e("PetAnimationView no frames for pet %s", mPet == null ? null : mPet.name);
            return;
        }
        // Clears a pending frame and the old player, so playing twice never runs two loops or two
        // sounds.
        mHandler.removeCallbacks(mFrameTask);
        stopSound();
        // Settings are read on every play, so changes show the next time the pet plays.
        applySettings();
        mPlaying = true;
        mFrameIndex = 0;
        mHandler.post(mFrameTask);
        // Sound is on when nothing has been saved.
        if (SpUtil.getBoolean("animals_voice", true)) {
            playSound();
        }
        if (mAnimationListener != null) {
            mAnimationListener.onStartAnimation();
        }
    }

    @Override
    public void stop() {
        // The listener is told even when the view was not playing.
        mPlaying = false;
        mHandler.removeCallbacks(mFrameTask);
        stopSound();
        if (mAnimationListener != null) {
            mAnimationListener.onStopAnimation();
        }
    }

    /**
     * Square of (1 + scale / 100) x 68 dp, placed in the overlay by the saved position (left
     * when none is saved).
     */
    private void applySettings() {
        int scale = SpUtil.getInt("animals_scale", 0);
        // Scale 50 gives 1.5 x 68 = 102 dp. Scale 33 gives 90.44, cut to 90 dp.
        int size = DisplayUtils.dpToPx(getContext(), (int) ((scale / 100.0f + 1) * DEFAULT_SIZE));
        int gravity;
        switch (SpUtil.getInt("animals_position", LEFT)) {
            case TOP:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case LEFT:
            default:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
        }
        // The gravity only works when the parent is a FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(size, size, gravity));
    }

    private void playSound() {
        if (mSoundFile == null) {
            return;
        }
        try {
            // A new player is made on every play, and play has already released the previous one.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mSoundFile.getAbsolutePath());
            mMediaPlayer.setLooping(true);
            // prepare is synchronous and blocks the caller until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Logger.e(e, "PetAnimationView play sound");
            // A failed start releases the half-set-up player, so mMediaPlayer ends up null.
            stopSound();
        }
    }

    private void stopSound() {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            // stop is called only while playing, and release alone frees a player in any state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        } catch (Exception e) {
            Logger.e(e, "PetAnimationView stop sound");
        }
        // Cleared even when release throws, so the next play makes a fresh player.
        mMediaPlayer = null;
    }
}
