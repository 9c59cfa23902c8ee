/*
 * Plays a frame-by-frame animation on an ImageView through one shared instance, with frames listed
 * in a typed-array resource. getInstance with arguments calls reInit, which loads the frame ids,
 * shows the first frame and resets the index; start() then posts the runnable. The runnable
 * reposts itself every mDelayMillis and advances a frame only while the view is shown. When the
 * frames run out, or stop() clears mShouldRun, the next tick ends the loop and calls the stop
 * listener. While mBitmap is non-null, each frame is decoded into that one reusable bitmap.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget.enforceanimate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;

import java.lang.ref.SoftReference;

public class AnimationsContainer {
    public Context mContext; 
    /**
     * Frame delay is 1000 / FPS; the default 25 gives 40 ms.
     */
    public int FPS = 25;  // 每秒运行多少帧
    public int[] mFrames; // 被载入的帧
    /**
     * Starts at -1 after reInit, so the first getNext returns frame 0.
     */
    public int mIndex;  //当前帧
    /**
     * Asked-for state: cleared by stop() or at the end of the frames; the runnable reads it on its
     * next tick.
     */
    public boolean mShouldRun; //看是否在运行
    /**
     * True from a tick that reposted itself until a tick sees mShouldRun false or the view gone;
     * start() uses it to avoid posting a second loop.
     */
    public boolean mIsRunning; //知道该动画是否正在运行
    public SoftReference<ImageView> mSoftReferenceImageView; //存用于显示连贯动画的image view
    public Handler mHandler; // 用于推迟或重复执行动画
    public int mDelayMillis;
    public BitmapFactory.Options mBitmapOptions;
    public Bitmap mBitmap = null;
    public int resId;
    public OnAnimationStoppedListener mOnAnimationStoppedListener;
    public static AnimationsContainer mInstance;
    /**
     * 每一帧动画运行一次的Runnable
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The view is held softly, so it may be gone; a null view ends the loop just like
            // stop().
            final ImageView imageView = mSoftReferenceImageView.get();
            if (!mShouldRun || imageView == null) {
                mIsRunning = false;
                if (mOnAnimationStoppedListener != null) {
                    mOnAnimationStoppedListener.animationStopped();
                }
                return;
            }

            mIsRunning = true;
            // Reposted before drawing, so a tick that reaches the last frame still schedules one
            // more tick, and that tick reports the stop.
            mHandler.postDelayed(this, mDelayMillis);

            // While the view is hidden the index does not move, so playback pauses rather than
            // skipping frames.
            if (imageView.isShown()) {
                int imageRes = getNext();
                // 0 marks the end of the frames (see getNext), so the loop stops on the next tick.
                if (imageRes == 0) {
                    mShouldRun = false;
                } else {
                    if (mBitmap != null) {
                        Bitmap bitmap = null;
                        try{
                            bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // If decoding into the reused bitmap fails, the frame is set by resource
                        // instead and the shared bitmap is dropped. After that, all later frames
                        // take the plain setImageResource path.
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);
                        else {
                            imageView.setImageResource(imageRes);
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                    } else
                        imageView.setImageResource(imageRes);
                }
            }
        }
    };

    /**
     * Reads every entry of the typed array as a resource id, with 0 where an entry is not a
     * resource. A 0 entry later ends the animation early, because getNext treats 0 as the end.
     */
    private int[] getData(int id) {
        final TypedArray array = mContext.getResources().obtainTypedArray(id);
        final int length = array.length();
        final int[] ids = new int[array.length()];
        for (int i = 0; i < length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    private int getNext() {
        mIndex++;
        // With 3 frames, successive calls return frames 0, 1 and 2, then 0 from the fourth call
        // onward.
        return (mIndex >= mFrames.length) ? 0 : mFrames[mIndex];
    }

    private void reInit(int resId, int fps, ImageView imageView) {
        this.resId = resId;
        FPS = fps;
        // fps must be above zero, since it divides 1000.
        mDelayMillis = 1000 / FPS;
        mFrames = mInstance.getData(resId);
        // Requires at least one frame; an empty array fails here.
        imageView.setImageResource(mFrames[0]);
        mSoftReferenceImageView = new SoftReference<ImageView>(imageView);

        // The reusable bitmap is built once, sized to the first frame of whatever resource is
        // loaded at that time, and is kept for later reInit calls while it stays non-null.
        if (mBitmap == null) {
            mBitmapOptions = new BitmapFactory.Options();
            // Decodes only the size into outWidth and outHeight, without pixels, so the bitmap can
            // be allocated before any frame is drawn.
            mBitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(imageView.getResources(), mFrames[0], mBitmapOptions);
            mBitmap = Bitmap.createBitmap(mBitmapOptions.outWidth, mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);
            mBitmapOptions = new BitmapFactory.Options();
            // Frames are decoded into mBitmap instead of allocating a new bitmap for each frame;
            // this needs the options to be mutable.
            mBitmapOptions.inBitmap = mBitmap;
            mBitmapOptions.inMutable = true;
            mBitmapOptions.inSampleSize = 1;
        }
        mIndex = -1;
        mShouldRun = false;
        mIsRunning = false;
    }

    /**
     * Only stores the values; nothing is reloaded until reInit runs through getInstance with
     * arguments.
     */
    public void setResId(int resId, int fps) {
        this.resId = resId;
        FPS = fps;
    }
    public AnimationsContainer(){
        mContext = TaxiApplication.getApplication();
        mHandler = new Handler();
    }

    public synchronized void start() {
        mShouldRun = true;
        // If a loop is still pending, setting mShouldRun is enough to keep it going.
        if (mIsRunning)
            return;
        // Removing first makes sure only one copy of the runnable is queued.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    public synchronized void stop() {
        // Takes effect on the runnable's next tick, which then calls the stop listener.
        mShouldRun = false;
    }

    // Factory--------------------------------------------------
    /**
     * 获取单例并用给定的帧资源和帧率重新初始化
     *
     */
    public static AnimationsContainer getInstance(int sprite_images, int fps,
            ImageView imageView) {
        if (mInstance == null) {
        	mInstance = new AnimationsContainer();
        }
        // Every call with arguments resets the shared instance and stops its flags, even if
        // another caller is animating.
        mInstance.reInit(sprite_images, fps, imageView);
        return mInstance;
    }
    public static AnimationsContainer getInstance() {
        if (mInstance == null) {
        	mInstance = new AnimationsContainer();
        }
        return mInstance;
    }

    public interface OnAnimationStoppedListener {
        public void animationStopped();
    }

}
