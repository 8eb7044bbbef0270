/*
 * Moves the PiTu picture work off the main thread. Each decode overload wraps its steps in a Job,
 * run executes it on one shared background thread, and the result is posted back to the callback
 * on the main thread. Camera shots and picked pictures both end in split, which saves the
 * requested halves through save. Composing loads two halves with load and saves one wide picture.
 * Jobs run one after another in the order they were submitted. loadImage is the exception: it
 * decodes on the caller's thread.
 */
package com.norvilia.loveyou.module.pinTuCamera.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Splits a shot into the two halves of a PiTu, composes two halves into one picture and loads a
 * half (a file path or a template drawable name such as "bg_template_city_left") into a view.
 * Preview type: 0 both halves, 1 the left half, 2 the right half.
 */
public class ImageDecoder {

    public interface DecodeCallback {
        void onFailure(String msg);

        /** Split: the half paths (null for a half not asked for). Compose: the picture's path and null. */
        void onSuccess(String left, String right);
    }

    public interface ImageLoadListener {
        void onImageLoaded(int type, String path, View view, Bitmap bitmap);

        void onImageLoadFailed(String path, View view, Bitmap bitmap);
    }

    /**
     * A single thread, so jobs never overlap and each file is written before the next job starts.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Camera shot: JPEG bytes, mirrored first when taken with the front camera. */
    public static void decode(final Context context, final boolean front, final byte[] jpeg, final int previewType,
                              final DecodeCallback callback) {
        run(callback, new Job() {
            @Override
            public String[] work() throws IOException {
                Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (shot == null) {
                    throw new IOException("not a picture");
                }
                if (front) {
                    Matrix mirror = new Matrix();
                    // A scale of -1 on x flips the picture left to right; createBitmap applies the
                    // matrix and returns a picture of the same size.
                    mirror.setScale(-1, 1);
                    shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), mirror, false);
                }
                return split(context, shot, previewType);
            }
        });
    }

    /** Picked picture: cut to the camera's aspect ratio around its centre, then split. */
    public static void decode(final Context context, final String path, final AspectRatio ratio, final int previewType,
                              final DecodeCallback callback) {
        run(callback, new Job() {
            @Override
            public String[] work() throws IOException {
                Bitmap picked = BitmapFactory.decodeFile(path);
                if (picked == null) {
                    throw new IOException("cannot read " + path);
                }
                int w = picked.getWidth();
                int h = picked.getHeight();
                // rw:rh is first made landscape, then turned portrait when the picture is taller
                // than wide, so the cut keeps the picture's own orientation.
                int rw = Math.max(ratio.getWidth(), ratio.getHeight());
                int rh = Math.min(ratio.getWidth(), ratio.getHeight());
                if (h > w) {
                    int t = rw; rw = rh; rh = t;
                }
                // Full width is tried first; when the matching height would not fit, full height
                // is used and the width derived from it instead. Example: a 4000x4000 picture with
                // ratio 4:3 gives a 4000x3000 cut from (0, 500), while a 3000x4000 picture keeps
                // its whole 3000x4000.
                int cw = w;
                int ch = w * rh / rw;
                if (ch > h) {
                    ch = h;
                    cw = h * rw / rh;
                }
                Bitmap cut = Bitmap.createBitmap(picked, (w - cw) / 2, (h - ch) / 2, cw, ch);
                return split(context, cut, previewType);
            }
        });
    }

    /** Composes the left and right halves side by side into one picture. */
    public static void decode(final Context context, final String left, final String right,
                              final DecodeCallback callback) {
        run(callback, new Job() {
            @Override
            public String[] work() throws IOException {
                Bitmap l = load(context, left);
                Bitmap r = load(context, right);
                if (l == null || r == null) {
                    throw new IOException("missing half");
                }
                // Both halves are scaled to the taller height, keeping their own proportions.
                // Example: 600x800 and 300x400 give h 800 and widths 600 and 600, for a 1200x800
                // picture.
                int h = Math.max(l.getHeight(), r.getHeight());
                int lw = l.getWidth() * h / l.getHeight();
                int rw = r.getWidth() * h / r.getHeight();
                Bitmap whole = Bitmap.createBitmap(lw + rw, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(whole);
                canvas.drawBitmap(l, null, new Rect(0, 0, lw, h), null);
                canvas.drawBitmap(r, null, new Rect(lw, 0, lw + rw, h), null);
                // The second slot is null, and the callback receives it as its right path.
                return new String[]{save(context, "pitu", whole), null};
            }
        });
    }

    /** Shows a half in the view and reports the path it was given. */
    public static void loadImage(Context context, int type, ImageView view, String path, ImageLoadListener listener) {
        // Null or empty paths fail without a lookup, and the failure callback gets a null bitmap.
        Bitmap bitmap = path == null || path.isEmpty() ? null : load(context, path);
        if (bitmap == null) {
            if (listener != null) {
                listener.onImageLoadFailed(path, view, null);
            }
            return;
        }
        view.setImageBitmap(bitmap);
        if (listener != null) {
            listener.onImageLoaded(type, path, view, bitmap);
        }
    }

    static Bitmap load(Context context, String path) {
        if (path == null) {
            return null;
        }
        // A path is first taken as a drawable name; getIdentifier returns 0 when no such drawable
        // exists, and only then is the path read as a file.
        int res = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
        if (res != 0) {
            Drawable d = context.getResources().getDrawable(res);
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            // Drawables that are not bitmaps are painted into a new bitmap at their own size, or
            // at 300x400 when they report no size.
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 300;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 400;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(bitmap));
            return bitmap;
        }
        return BitmapFactory.decodeFile(path);
    }

    private static String[] split(Context context, Bitmap shot, int previewType) throws IOException {
        // The right half takes the odd pixel: a 1201-wide shot gives halves 600 and 601 wide.
        int half = shot.getWidth() / 2;
        String left = null;
        String right = null;
        // Preview type 2 skips the left half and type 1 skips the right, leaving that path null.
        if (previewType != 2) {
            left = save(context, "left", Bitmap.createBitmap(shot, 0, 0, half, shot.getHeight()));
        }
        if (previewType != 1) {
            right = save(context, "right", Bitmap.createBitmap(shot, half, 0, shot.getWidth() - half, shot.getHeight()));
        }
        return new String[]{left, right};
    }

    private static String save(Context context, String prefix, Bitmap bitmap) throws IOException {
        String path = PiTuStorage.newImagePath(context, prefix);
        // The stream is closed in finally so a failed compress does not leave the file open; the
        // exception still reaches run.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return path;
    }

    private interface Job {
        String[] work() throws IOException;
    }

    private static void run(final DecodeCallback callback, final Job job) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String[] result = null;
                String error = null;
                try {
                    result = job.work();
                } catch (IOException | RuntimeException e) {
                    error = e.getMessage();
                }
                // Copied to finals for the posted Runnable; done is null exactly when the job
                // threw, and that case selects onFailure.
                final String[] done = result;
                final String msg = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            callback.onSuccess(done[0], done[1]);
                        } else {
                            callback.onFailure(msg);
                        }
                    }
                });
            }
        });
    }
}
