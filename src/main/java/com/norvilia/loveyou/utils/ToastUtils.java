/*
 * Shows short messages on the main thread using an application Context set by init, which must run
 * before any show method. Text and string-resource toasts share one stored Toast, which is
 * cancelled before each new one. A layout message with LENGTH_SHORT or LENGTH_LONG becomes a
 * custom-view toast, and any other duration value becomes a CustomDialog, of which one is kept at
 * a time. Calls from other threads are posted to a main-looper Handler.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.view.CustomDialog;

public class ToastUtils {
	/**
	 * Application context, so static use holds no Activity.
	 */
	private static Context appContext;
	/**
	 * The one dialog currently on screen. dismissDialog closes it and clears this field.
	 */
	private static CustomDialog dialog;

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The last toast from the text and resource methods. Custom layout toasts are not stored here,
	 * so cancelToast does not reach them.
	 */
	private static Toast toast;

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void showToast(int id) {
		showToastById(id, Toast.LENGTH_SHORT);
	}

	public static void showToastById(final int id, final int length) {
		// On the main thread the toast is replaced at once. From another thread it is posted, so
		// it shows later in queue order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cancelToast();
			toast = Toast.makeText(appContext, id, length);
			toast.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cancelToast();
					toast = Toast.makeText(appContext, id, length);
					toast.show();
				}
			});
		}
	}
	public static void showLayoutMessageById(@LayoutRes int id, @StringRes int messageId, int config) {
		showLayoutMessage(id, appContext.getString(messageId), config);
	}

	private static void showCustomToast(@LayoutRes final int id, final String message, final int length) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast toast = Toast.makeText(appContext, message, length);
			// The layout must contain a TextView with id toast_text, which receives the message.
			View view = View.inflate(appContext, id, null);
			toast.setView(view);
			((TextView) view.findViewById(R.id.toast_text)).setText(message);
			toast.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(appContext, message, length);
					View view = View.inflate(appContext, id, null);
					toast.setView(view);
					((TextView) view.findViewById(R.id.toast_text)).setText(message);
					toast.show();
				}
			});
		}
	}

	public static void showLayoutMessage(@LayoutRes int id, final String message, int config) {
		// A duration other than LENGTH_SHORT or LENGTH_LONG is passed to CustomDialog.create as
		// the dialog's duration, at position 0,0.
		if (config == Toast.LENGTH_SHORT || config == Toast.LENGTH_LONG) {
			showCustomToast(id, message, config);
		} else {
			showDialog(id, 0, 0, message, config);
		}
	}

	private static void showDialog(final int layout, final int x, final int y, final String message, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Any earlier dialog is dismissed first, so only one is shown at a time.
			dismissDialog();
			dialog = CustomDialog.create(appContext, layout,
					message, duration, x, y);
			dialog.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					dialog = CustomDialog.create(appContext, layout,
							message, duration, x, y);
					dialog.show();
				}
			});
		}
	}

	public static void showPositionedMessage(int layout, final String message, int x, int y, int duration) {
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
			showCustomToast(layout, message, duration);
		} else {
			showDialog(layout, x, y, message, duration);
		}
	}

	public static void show(String text) {
		showToast(text);
	}

	public static void showToast(String text) {
		showToastText(text, Toast.LENGTH_SHORT);
	}

	public static void showToastText(final String text, final int length) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cancelToast();
			toast = Toast.makeText(appContext, text, length);
			toast.show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cancelToast();
					toast = Toast.makeText(appContext, text, length);
					toast.show();
				}
			});
		}
	}

}
