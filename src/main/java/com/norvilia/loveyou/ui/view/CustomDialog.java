/*
 * Builds a title-less, undimmed dialog that works as a timed message. It inflates the given
 * layout, fills the text view if present, pins the window's top-left at x, y and schedules its own
 * dismissal on the main thread. create does not show the dialog, and the timer starts at creation
 * rather than at show, so any delay before showing shortens its time on screen.
 */
package com.norvilia.loveyou.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvilia.loveyou.R;

/**
 * Toast-like dialog: a message in the given layout (text in R.id.toast_text), placed at x, y,
 * gone after duration ms.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so instances come only from create.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    public static CustomDialog create(Context context, int layout, String message, int duration, int x, int y) {
        final CustomDialog dialog = new CustomDialog(context);
        // Window features have to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, layout, null);
        TextView text = (TextView) view.findViewById(R.id.toast_text);
        // A layout without R.id.toast_text is shown as inflated, and the message is ignored.
        if (text != null) {
            text.setText(message);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            // With TOP|LEFT gravity, x and y become offsets from the top-left corner.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
        // Posting on the main looper makes dismiss run on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss if the dialog was never shown or is already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, Math.max(duration, 0));
        return dialog;
    }
}
