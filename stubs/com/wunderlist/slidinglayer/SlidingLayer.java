/* Stand-in for the sliding layer widget library (not served): a panel that slides in from the
 * right edge and out again, telling its listener. */
package com.wunderlist.slidinglayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private OnInteractListener mOnInteractListener;
    private boolean mOpened;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts closed: out of sight until openLayer.
        setVisibility(INVISIBLE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (mOpened) {
            return;
        }
        mOpened = true;
        if (mOnInteractListener != null) {
            mOnInteractListener.onOpen();
        }
        setVisibility(VISIBLE);
        slideTo(0, smoothAnimation, new Runnable() {
            @Override
            public void run() {
                if (mOnInteractListener != null) {
                    mOnInteractListener.onOpened();
                }
            }
        });
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        if (mOnInteractListener != null) {
            mOnInteractListener.onClose();
        }
        slideTo(getWidth(), smoothAnimation, new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
                if (mOnInteractListener != null) {
                    mOnInteractListener.onClosed();
                }
            }
        });
    }

    /**
     * Moves the layer horizontally to translationX, animated or at once, then runs whenDone.
     */
    private void slideTo(float translationX, boolean smoothAnimation, final Runnable whenDone) {
        // The listener goes first, so a cancelled slide does not report its end.
        animate().setListener(null);
        animate().cancel();
        if (!smoothAnimation) {
            setTranslationX(translationX);
            whenDone.run();
            return;
        }
        animate().translationX(translationX).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                whenDone.run();
            }
        });
    }

    /**
     * Told when the layer starts to open or close and when it has.
     */
    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }
}
