/*
 * Puts a full-size overlay into the activity that plays a packaged video. It also consumes touches
 * that land on it. The constructor builds the layout and its VideoView, adds them to the activity
 * and sets the video source, but does not start playback. Show, Hide, SetRect and DeleteView post
 * their view changes to the UI thread, so other threads can call them. When playback finishes, the
 * video view is hidden and native code is notified through the handle.
 */
package com.milevo.sk10375;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

@SuppressLint("SetJavaScriptEnabled")
public class UISplashView {

    private static final String TAG = "SMAP_UI";

    /**
     * Scale values run from 0.1 to 1.0 for showing and from 1.0 back to 0.1 for hiding, with a
     * duration of 300 ms.
     */
    private static final float ANIMATION_SHOW_SCALE_FROM_X = 0.1f;
    private static final float ANIMATION_SHOW_SCALE_FROM_Y = 0.1f;
    private static final float ANIMATION_SHOW_SCALE_TO_X = 1.0f;
    private static final float ANIMATION_SHOW_SCALE_TO_Y = 1.0f;

    private static final float ANIMATION_HIDE_SCALE_FROM_X = 1.0f;
    private static final float ANIMATION_HIDE_SCALE_FROM_Y = 1.0f;
    private static final float ANIMATION_HIDE_SCALE_TO_X = 0.1f;
    private static final float ANIMATION_HIDE_SCALE_TO_Y = 0.1f;

    private static final int ANIMATION_DURATION = 300;

    private UIActivity m_uiActivity;
    private int m_nativeHandle;
    private AbsoluteLayout m_layout;
    private VideoView videoView;
    private boolean m_bError = false;
    private boolean m_bDispose = false;

    public UISplashView(Context context, int handle) {

        m_uiActivity = (UIActivity) context;
        m_nativeHandle = handle;
        m_bDispose = false;
        m_layout = new AbsoluteLayout(context);

        videoView = new VideoView(context);

        // The layout is added to the activity before the video view is attached, and the white
        // background shows until Show switches it to black.
        m_uiActivity.AddView(m_layout);
        videoView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        m_layout.addView(videoView);

        m_layout.setBackgroundColor(Color.WHITE);

        // Returning true consumes every touch on the overlay, so the touch is not passed on to
        // views beneath it.
        m_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtilities.LOGD(TAG,
                        "UISplashView layout onTouch(" + event.getAction()
                                + ")");
                return true;
            }
        });

        initVideoView();
        CommonUtilities.LOGE("UISplashView", "UISplashView end");
    }

    /**
     * Reads the visibility directly on the calling thread. Right after Hide it can still return
     * true, until the posted change has run.
     */
    public boolean IsShow() {
        if (m_layout.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    public void Show() {
        CommonUtilities.LOGD(TAG, "UISplashView.Show(CallThread)");
        m_uiActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.LOGD(TAG, "UISplashView.Show(UIThread)");
                m_layout.setVisibility(View.VISIBLE);
                m_layout.setBackgroundColor(Color.BLACK);
                // Visibility is restored here because the completion listener sets the video view
                // to GONE.
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });
    }

    public void Hide() {
        CommonUtilities.LOGD(TAG, "UISplashView.Hide(CallThread)");
        m_uiActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.LOGD(TAG, "UISplashView.Hide(UIThread)");
                m_layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void DeleteView() {
        CommonUtilities.LOGD(TAG, "UISplashView.DeleteView(CallThread)");
        // The flag is set at once on the calling thread, while the removal waits for the UI
        // thread.
        m_bDispose = true;
        m_uiActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_uiActivity.RemoveView(m_layout);
            }
        });
    }

    public void SetRect(final int x, final int y, final int w, final int h) {
        CommonUtilities.LOGD(TAG, "UISplashView.SetRect( x:" + x + " y:" + y
                + " w:" + w + " h:" + h + ")[CallThread]");
        m_uiActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.LOGD(TAG, "UISplashView.SetRect(UIThread)");
                // AbsoluteLayout.LayoutParams takes width and height first, then the x and y
                // offsets.
                m_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h,
                        x, y));
            }
        });
    }

    /**
     * VideoView 초기화메소드
     **/
    private void initVideoView() {

        // The android.resource scheme names an app resource by package name and numeric id.
        videoView.setVideoURI(Uri.parse("android.resource://"
                + m_uiActivity.getPackageName() + "/2131099650"));

        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the video view is hidden (until the next Show) and native code
                        // is notified once per playback. The layout itself stays visible until Hide or
                        // DeleteView.
                        videoView.setVisibility(View.GONE);
                        splash_end_calback(m_nativeHandle);
                    }
                });

    }

    /**
     * 4초 후 VideoView 를 앞으로 가져와 재생
     **/
    private void outSplashView() {

        // A Handler created this way uses the calling thread's Looper, so this thread must have
        // one. After 4000 ms the runnable raises the video view and starts playback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.bringToFront();
                videoView.start();
            }
        }, 4000);

    }

    private native void splash_end_calback(int handle);

    /**
     * The no-op callbacks let a subclass override only the animation events it needs.
     */
    public class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
