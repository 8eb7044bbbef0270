/*
 * Holds a GIF model and splits touches into a long press, reported after 600 ms of holding, and a
 * plain click that is dropped once the long press has fired. Touch state is kept in pressed and
 * longPressFired; onTouchEvent sets them, and the delayed runnable and the wrapped click listener
 * read them.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalriria.leankit.model.message.file.IMGif;

public class GifPreview extends FrameLayout {

    public IMGif gif;
    public OnClickListener clickListener;
    private PreTouchListener preTouchListener;


    public GifPreview(Context context) {
        this(context, null);
    }

    public GifPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setIMGif(IMGif g) {
        gif = g;
    }

    public void setGifUrl(String url) {
        // Replaces any model already set with a new one that holds only the key.
        gif = new IMGif();
        gif.setGifKey(url);
    }


    public static interface PreTouchListener {
        void onLongPress();

        void onRelease();
    }

    boolean pressed = false;
    boolean longPressFired = false;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Also requires pressed, so a run that slips past the removal after a release still
            // fires nothing.
            if (preTouchListener != null && pressed) {
                longPressFired = true;
                preTouchListener.onLongPress();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                longPressFired = false;
                // Clears any runnable left from an earlier press, so only one countdown is
                // pending.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 600);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onRelease is sent on every UP or CANCEL, whether or not the long press fired,
                // and before the superclass handles the click.
                pressed = false;
                removeCallbacks(longPressRunnable);
                if (preTouchListener != null) {
                    preTouchListener.onRelease();
                }
                break;
            default:
                break;
        }
        // The superclass returns true only when the view is clickable, for example after
        // setOnClickListener. The gesture is also kept while a pre-touch listener is set, so that
        // later events, including UP, arrive here.
        return super.onTouchEvent(event) || preTouchListener != null;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // longPressFired is cleared only on the next DOWN, so the click that follows a
                // long-press release is skipped.
                if (clickListener != null && !longPressFired) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setPreTouchListener(PreTouchListener l) {
        preTouchListener = l;
    }
}
