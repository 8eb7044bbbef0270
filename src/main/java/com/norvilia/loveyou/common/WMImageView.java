/*
 * ImageView that can darken its drawable while pressed, draw a centred play icon over video
 * content, draw a small red dot near its top-right corner, and reload its image through
 * ImageLoader. Views with the trackInActivity attribute register themselves in a static map. The
 * map is keyed by the activity's hash code and holds a singly linked list of weak references to
 * the views. A view adds itself on attach and unlinks itself on detach. The press shadow follows
 * the same down, pre-draw and up cycle as the other views in this package, but filters the
 * drawable rather than the background.
 */
package com.norvilia.loveyou.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.ui.imageview.holder.WeakViewNode;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class WMImageView extends ImageView {
    /**
     * Dot geometry in pixels, set in initAttributes from dp values.
     */
    int circleMarginTop;
    int circleMarginRight;
    int circleRadius;
    ColorFilter drawColorFilter;
    /**
     * Options stored by setOptions and used again by reloadImage; while null, reloadImage does
     * nothing.
     */
    private ImageOptions imageOptions ;

    private Paint bitmapPaint ;
    private Paint redCirclePaint ;

    /**
     * From the trackInActivity attribute; it controls the activity map registration and whether
     * reloadImage runs.
     */
    private boolean trackInActivity= false ;
    boolean clickShadow;
    boolean pressed;
    boolean attached;
    boolean isVideo;
    boolean showRedCircle = false ;

    /**
     * Each value is the head of a list of weak references, so the views it holds can still be
     * garbage collected. A key exists only while its list is non-empty, because detach removes the
     * key when the last node goes.
     */
    public static ConcurrentHashMap<Integer, WeakViewNode<WMImageView>> activityViewMap = new ConcurrentHashMap<Integer, WeakViewNode<WMImageView>>(8);



    public WMImageView(Context context) {
        this(context, null);
    }

    public WMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clickShadow = false;
        this.pressed = false;
        this.attached = true;
        this.isVideo = false;
        initAttributes(attrs);
    }

    public WMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clickShadow = false;
        this.pressed = false;
        this.attached = true;
        this.isVideo = false;
        initAttributes(attrs);
    }

    private void drawRedCircle(Canvas canvas){
        // The centre sits one radius in from each margin. If dpToPx returns 12 for 6 dp and 8 for
        // 4 dp, the radius is 6 and the centre is at (width - 14, 14).
        canvas.drawCircle(canvas.getWidth()-circleRadius - circleMarginRight ,circleMarginTop+circleRadius,circleRadius,redCirclePaint);
    }

    private void initAttributes(AttributeSet attrs) {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        redCirclePaint = new Paint();
        redCirclePaint.setAntiAlias(true);
        redCirclePaint.setColor(AppResources.getColor(R.color.red));
        // Integer division, so an odd pixel diameter rounds the radius down.
        circleRadius = ScreenUtils.dpToPx(6f)/2;
        circleMarginTop = ScreenUtils.dpToPx(4f);
        circleMarginRight = ScreenUtils.dpToPx(4f);



        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wmview);
            // setClickShadow also makes the view clickable when enabled.
            setClickShadow(typedArray.getBoolean(R.styleable.wmview_clickShadow, false));
            trackInActivity = typedArray.getBoolean(R.styleable.wmview_trackInActivity , false) ;
            typedArray.recycle();
        }
    }

    private void drawVideoPlayIcon(Canvas canvas) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_play);
        // Scales the icon down, never up, so its larger side relative to the canvas is at most
        // half. For example, a 200x200 icon on a 300x300 canvas gives ratio 0.667, fitScale 0.75
        // and a 150x150 icon. A 100x100 icon on a 400x300 canvas gives fitScale 1.5, which is
        // capped at scale 1.
        float widthRatio = 1.0F * icon.getWidth() / canvas.getWidth();
        float heightRatio = 1.0F * icon.getHeight() / canvas.getHeight();
        float fitScale = 0.5F / Math.max(widthRatio, heightRatio);
        float scale = Math.min(1.0F, fitScale);
        Rect srcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        RectF dstRect = new RectF();
        int scaledWidth = (int) (scale * icon.getWidth());
        int scaledHeight = (int) (scale * icon.getHeight());
        // Centres the scaled icon, with offsets from integer division: (300 - 150) / 2 = 75 on
        // each side in the first example above.
        dstRect.set((canvas.getWidth() - scaledWidth) / 2, (canvas.getHeight() - scaledHeight) / 2, scaledWidth + (canvas.getWidth() - scaledWidth) / 2, scaledHeight + (canvas.getHeight() - scaledHeight) / 2);
            canvas.drawBitmap(icon, srcRect, dstRect, bitmapPaint);
    }

    public void clearImage() {
        setImageDrawable(null);
    }

    /**
     * With clearBackground false, the superclass setter runs directly and bypasses this class's
     * override, which makes the background transparent.
     */
    public void setImageBitmapOptionally(Bitmap bitmap, boolean clearBackground) {
        if (!clearBackground) {
            super.setImageBitmap(bitmap);
        } else
            setImageBitmap(bitmap);
    }

    public void updatePressedState(boolean pressedState) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
            // The shadow colour here is a fixed ARGB (51, 0, 0, 0) and cannot be changed by a
            // setter.
            if ((this.clickShadow) && (pressedState)) {
                if (getDrawColorFilter() == null)
                    setDrawColorFilter(new PorterDuffColorFilter(Color.argb(51, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
            } else
                setDrawColorFilter(null);
        }
        invalidate();
    }

    public void reloadImage(){
        // Only views tracked in an activity that also have options set are reloaded; the fade and
        // reset settings are applied to the stored options before display.
        if(trackInActivity && imageOptions!=null){
            imageOptions.ofFadeDur(0);
            imageOptions.ofResetView(false);
            ImageLoader.getInstance().display(this,imageOptions);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.clickShadow) {
            switch (event.getAction() & 0xFF) {
                case 0:
                    this.pressed = true;
                    // keep updating the shadow on each frame until the press ends
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            WMImageView.this.updatePressedState(WMImageView.this.pressed);
                            if (!WMImageView.this.pressed)
                                WMImageView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                    break;
                // Up and cancel clear the flag so the pre-draw listener clears the filter and
                // removes itself; unlike the down case, these also invalidate.
                case 1:
                case 3:
                    this.pressed = false;
                    invalidate();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public ColorFilter getDrawColorFilter() {
        return this.drawColorFilter;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true ;


        if(trackInActivity) {
            Context context = getContext();

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // prepend this view to the activity's list of tracked views
                WeakViewNode<WMImageView> list = activityViewMap.get(activity.hashCode());
                // The new node becomes the head, so each activity's list runs from the most
                // recently attached view.
                WeakViewNode<WMImageView> current = new WeakViewNode<WMImageView>();
                current.view = new WeakReference<WMImageView>(this);
                current.next = list;
                activityViewMap.put(activity.hashCode(), current);
            }
        }


    }

    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();

        if(trackInActivity) {
            Context context = getContext();

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // unlink this view from the activity's list of tracked views
                WeakViewNode<WMImageView> list = activityViewMap.get(activity.hashCode());

                WeakViewNode<WMImageView> last = null;

                WeakViewNode<WMImageView> current = list;

                // Walks to the first node whose reference points to this view, passing nodes whose
                // reference is null or cleared; last trails one node behind so the match can be
                // unlinked.
                for (; current != null && (current.view==null||current.view.get() != this); current = current.next) {
                    last = current;
                }

                if (current != null) {
                    if (last != null) {
                        last.next = current.next;

                    } else {
                        // Removing the head makes the following node the new head, which is stored
                        // back in the map below.
                        list = current.next;
                    }

                }

                // An empty list removes the key instead of storing null.
                if (list != null) {
                    activityViewMap.put(activity.hashCode(), list);
                } else {
                    activityViewMap.remove(activity.hashCode());
                }

            }
        }

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The play icon is drawn only when a drawable is present, so an empty video view shows no
        // icon.
        if (isVideo && getDrawable() != null) {
            drawVideoPlayIcon(canvas);
        }
        if(showRedCircle){
            drawRedCircle(canvas);
        }
    }


    public void setClickShadow(boolean enabled) {
        this.clickShadow = enabled;
        if (enabled)
            setClickable(true);
    }

    public void setDrawColorFilter(ColorFilter colorFilter) {
        this.drawColorFilter = colorFilter;
        Drawable drawable = getDrawable();
        if (drawable != null)
            drawable.setColorFilter(colorFilter);
    }

    /**
     * A non-null bitmap also sets the background to transparent; null leaves the background as it
     * is.
     */
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null)
            setBackgroundColor(Color.TRANSPARENT);
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setIsVideo(boolean video) {
        this.isVideo = video;
        invalidate();
    }

    public void setOptions(ImageOptions options){
        this.imageOptions=options;
    }

    public void setShowRedCircle(boolean b){
        showRedCircle = b ;
        invalidate();
    }

}
