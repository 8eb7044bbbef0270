/*
 * Shows image messages using the layout and binding of ImageItemProvider, uses "[Photo]" as the
 * conversation summary, and opens a full-screen viewer when the image is tapped. On each bind, a
 * click listener is set on the event view after the base binding. The tap handler converts the
 * message at that moment and builds a WMPhoto from it.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ImageItemProvider;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.ui.popup.listener.OnIndexListener;
import com.norvilia.loveyou.ui.popup.PhotoViewPopup;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.Arrays;

public class ImageMessageProvider extends ImageItemProvider {

  private static final String TAG = ImageMessageProvider.class.getSimpleName();
  public ImageMessageProvider(Context context, UIMessage message) {
    super(context, message);
    Logger.logDebugTagged(TAG, "ImageMessageProvider is created");
  }

  @Override
  public Spannable getContentSummary(Message message) {
    return new SpannableString("[Photo]");
  }

  @Override
  public void onBindView(View view, final int position, final Message message) {
    super.onBindView(view, position, message);
    // Set on every bind, so a recycled row always opens the image of the message it now shows.
    getEventView(view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final IMImageMessage power = messageTo(message);
        WMPhoto wp = new WMPhoto();
        wp.sourceAddr = power.getSource();
        // The remote address is built from the header plus the key only when a key exists.
        // Otherwise the viewer has only the source address.
        if (!StringUtils.isEmptyOrNull(power.getKey())) {
          wp.photoAddr = ApiConfig.QiNiu_Header + power.getKey();
        }
        // The WMPhoto field named weight receives the image width.
        wp.weight = power.getWidth();
        wp.height = power.getHeight();
        // The cast needs the provider's context to be a BaseActivity; any other context throws
        // ClassCastException on tap.
        final PhotoViewPopup popup = new PhotoViewPopup((BaseActivity) getContext(), Arrays.asList(wp));
        popup.setDismissListener(new OnIndexListener() {
          @Override
          public void onIndex(int index) {
            popup.dismissToView(v);
          }
        });
        // The viewer gets a one-item list, so index 0 is always the tapped image. Closing it
        // shrinks the image back into the tapped view.
        popup.showAtIndex(0, v);
      }
    });
  }
}
