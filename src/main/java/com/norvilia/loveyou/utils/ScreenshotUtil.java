/*
 * Renders a whole scrollable view into one bitmap, choosing the method by view type. A WebView is
 * drawn from its content picture on the UI thread. A ListView or RecyclerView is drawn by
 * building, measuring and stacking every adapter item. A ScrollView is drawn onto a canvas sized
 * to its content. ListView and ScrollView output is scaled down to a height limit, while
 * RecyclerView output has no limit. A bitmap can then be saved to the snapshot cache directory and
 * announced to the media scanner.
 */
package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norvilia.loveyou.module.app.services.FileCacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 长截图
 * */
public class ScreenshotUtil
{
    /**
     * Receives the outcome of a capture: either the rendered bitmap or a reason string.
     */
    public interface ScreenshotCallback
    {
        void onCaptured(Bitmap bitmap);

        void onCaptureFailed(String reason);
    }

    private static Bitmap captureViewGroupItem(ViewGroup viewGroup, View item)
    {
        Bitmap b = null;
        ListView listView = (ListView) viewGroup;
        // The item is laid out at its measured size so it can draw. An item measured at zero width
        // or height yields null instead of a bitmap.
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        if (item.getMeasuredHeight() == 0 || item.getMeasuredWidth() == 0)
        {
            return null;
        }
        item.setDrawingCacheEnabled(true);
        Bitmap drawingCache = item.getDrawingCache();
        if (drawingCache != null)
        {
            // The cache is copied before caching is switched off, because disabling the drawing
            // cache destroys the cached bitmap.
            b = drawingCache.copy(drawingCache.getConfig(), false);
            // clear drawing cache
            item.setDrawingCacheEnabled(false);
        }
        return b;
    }

    private static Bitmap captureListView(ListView view, int maxHeight)
    {
        ListAdapter adapter = view.getAdapter();
        if (adapter == null)
            return null;
        try
        {
            // Each item is built fresh from the adapter with no recycled view and measured at the
            // list's exact width with unlimited height, so items off screen are included.
            final int itemCount = adapter.getCount();
            ArrayList<View> itemViews = new ArrayList<>(itemCount);
            int totalHeight = 0;
            for (int i = 0; i < itemCount; ++i)
            {
                View item = adapter.getView(i, null, view);
                item.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Add the views to our list
                itemViews.add(item);
                totalHeight += item.getMeasuredHeight();
            }
            Bitmap maxHeightBitmap = null;
            Canvas canvas = null;
            int h = Math.min(totalHeight, maxHeight);
            float scale = 1.0f;
            // When the content fits, the bitmap is list width by total height at scale 1.
            // Otherwise both sides shrink by h/totalHeight: 36000px of items against an 18000
            // limit gives scale 0.5, so a 1080-wide list yields a 540-wide bitmap.
            if(maxHeight >= totalHeight) {
                maxHeightBitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
                maxHeightBitmap.eraseColor(Color.WHITE);
            }else{
                maxHeightBitmap = Bitmap.createBitmap(Math.round(view.getWidth() * (scale = (float)h / totalHeight)), h, Bitmap.Config.ARGB_8888);
                maxHeightBitmap.eraseColor(Color.WHITE);
            }
            canvas = new Canvas(maxHeightBitmap);
            int obtainHeight = 0;
            for (int i = 0; i < itemCount; ++i) {
                View lv = itemViews.get(i);
                Bitmap bitmap = captureViewGroupItem(view, lv);
                // A null capture from a zero-sized item is skipped. A null from an item with a
                // real size aborts the whole capture with null.
                if(bitmap == null){
                    if(lv.getMeasuredWidth() != 0 && lv.getMeasuredHeight() != 0) {
                        return null;
                    }
                    continue;
                }
                // Each item is stretched to canvas width and scaled height at the running offset.
                // The same rounded height advances the offset, so items stack without gaps.
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, obtainHeight, canvas.getWidth(), obtainHeight + Math.round(bitmap.getHeight() * scale)), null);
                obtainHeight = obtainHeight + Math.round(bitmap.getHeight() * scale);
                bitmap.recycle();
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return maxHeightBitmap;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap captureScrollView(ScrollView scrollView, int maxHeight)
    {
        int height = 0;
        int leftMargin = 0, rightMargin = 0, topMargin = 0;
        // Content height is only taken from a single child: its measured height plus its bottom
        // padding, together with its left, right and top margins. With any other child count the
        // height stays 0.
        if (scrollView.getChildCount() == 1)
        {
            final View child = scrollView.getChildAt(0);
            ViewGroup.MarginLayoutParams layoutModifier = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            leftMargin = layoutModifier.leftMargin;
            rightMargin = layoutModifier.rightMargin;
            topMargin = layoutModifier.topMargin;

            height += child.getMeasuredHeight();
            height += child.getPaddingBottom();
        }

        // Content more than twice the limit is refused with a toast and null. Content between one
        // and two times the limit is scaled down below: with an 18000 limit, 30000 is scaled and
        // 40000 is refused.
        if(height > maxHeight * 2){
            ToastUtils.showToast("内容过长");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        Bitmap finalBitmap = null;
        // The crop removes the top margin and both side margins from the drawn area. Over the
        // limit, the crop is scaled by maxHeight/height, so 27000px at an 18000 limit gives about
        // 0.67.
        int finalHeight = (height - topMargin);
        int finalWidth = (scrollView.getWidth() - leftMargin - rightMargin);
        if (height > maxHeight){
            Matrix matrix = new Matrix();
            float scale = maxHeight / (float)(height);
            matrix.setScale(scale,scale);
            finalBitmap = Bitmap.createBitmap(bitmap, leftMargin, topMargin, finalWidth, finalHeight,matrix,true);
        }
        else{
            finalBitmap = Bitmap.createBitmap(bitmap, leftMargin, topMargin, finalWidth, finalHeight);
        }
        return finalBitmap;
    }

    /**
     * Saves under a name built from the current time and broadcasts a media scan for the new file.
     * The bitmap is recycled only when the save succeeds. Returns the path, or null for a null
     * bitmap or a failed save.
     */
    public static String saveBitmap(Context context, Bitmap bitmap){
        if (bitmap != null){
            FileCacheManager fileCacheManager = FileCacheManager.getInstance(context);
            String filePath ;
            if ((filePath = fileCacheManager.saveBitmapToDir(fileCacheManager.getSnapshotDir(), "IMG_" + System.currentTimeMillis(), bitmap)) != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath)));
                context.sendBroadcast(intent);
                bitmap.recycle();
                return filePath;
            }
        }
        return null;
    }

    /**
     * Delegates with a height limit of 18000 and a size argument of 10485760.
     */
    public static void capture(final Context context, final View view, final ScreenshotCallback callback)
    {
        // 默认限制
        capture(context, view, 18000, 10485760, callback);
    }

    /**
     * The length argument is the height limit for ListView and ScrollView capture. A view of any
     * other unhandled type leaves the result null and reports failure. WebView capture returns at
     * once and reports later from the UI thread.
     */
    public static void capture(final Context context, final View view, int length, int allSize, final ScreenshotCallback callback)
    {
        if(context == null || view == null){
            if (callback != null){
                callback.onCaptureFailed("生成失败");
            }
            return;
        }
        Bitmap result = null;
        if(view instanceof WebView){
            captureWebView(context, (WebView) view, callback);
            return;
        }else if (view instanceof ListView) {
            result = captureListView((ListView) view, length);
        }else if(view instanceof ScrollView){
            result = captureScrollView((ScrollView) view, length);
        }else if(view instanceof RecyclerView){
            result = captureRecyclerView((RecyclerView) view);
        }
        if (result != null){
            if (callback != null) callback.onCaptured(result);
        }else {
            if (callback != null) callback.onCaptureFailed("生成失败");
        }
    }

    private static void captureWebView(final Context context, final WebView webView, final ScreenshotCallback callback){
        if(context instanceof Activity){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The picture covers the page's full content, not just the visible part. The
                    // bitmap is recycled right after onCaptured returns, so the callback must
                    // finish using it before returning.
                    Picture snapShot = webView.capturePicture();

                    int width=snapShot.getWidth();
                    int height= snapShot.getHeight();
                    if(width > 0 && height > 0) {
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bmp);
                        snapShot.draw(canvas);

                        if (callback != null){
                            if(bmp != null){
                                callback.onCaptured(bmp);
                                bmp.recycle();
                            }else{
                                callback.onCaptureFailed("图片太大,操作失败");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each adapter item is bound into a holder of its own view type and measured. The output
     * height is the sum of all item heights; for example, 8 items of 150px give 1200px. Each
     * holder is drawn at the running offset.
     */
    private static Bitmap captureRecyclerView(RecyclerView view){
        // Every holder is laid out here, before any drawing, so it can render from its drawing
        // cache. If the total height is zero, null is returned.
        int itemCount = view.getAdapter().getItemCount();
        int totalHeight = 0;

        ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<>(itemCount);
        for (int i=0; i<itemCount; i++) {
            RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, view.getAdapter().getItemViewType(i));

            view.getAdapter().onBindViewHolder(holder, i);
            holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            holder.itemView.layout(0, 0,
                    holder.itemView.getMeasuredWidth(),
                    holder.itemView.getMeasuredHeight());
            holders.add(holder);
            totalHeight += holder.itemView.getMeasuredHeight();
        }
        if (totalHeight == 0)
            return null;

        //这个bitmap是我们最终返回的大图
        Bitmap screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), totalHeight, Bitmap.Config.RGB_565);
        Canvas bigCanvas = new Canvas(screenshot);
        bigCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();

        Bitmap b;
        // The height counter is reset and reused as the vertical draw offset.
        totalHeight = 0;

        for (RecyclerView.ViewHolder holder : holders) {
            // Each item's cache is built, drawn at the current offset and then destroyed, so only
            // one item's cache is held at a time.
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            b = holder.itemView.getDrawingCache();
            bigCanvas.drawBitmap(b, 0F, totalHeight, paint);
            totalHeight+= holder.itemView.getMeasuredHeight();
            //release cache
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
        }

        return screenshot;
    }
}
