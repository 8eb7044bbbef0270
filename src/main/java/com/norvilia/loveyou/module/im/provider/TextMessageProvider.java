/*
 * Shows text messages using TextItemProvider's layout and binding. The summary is the full message
 * text. A click on the text view opens that same text in a TextPopup. getEventView narrows click
 * handling from the whole row to the content text view.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.TextItemProvider;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.listener.OnMultiClickListener;
import com.norvilia.loveyou.module.im.action.TextPopup;

public class TextMessageProvider extends TextItemProvider {

  private static final String TAG = TextMessageProvider.class.getSimpleName();
  public TextMessageProvider(Context context, UIMessage message) {
    super(context, message);
    Logger.logDebugTagged(TAG, "TextMessageProvider is created");
  }

  @Override
  public Spannable getContentSummary(Message message) {
    // The full text is used both as the conversation summary and as the popup content.
    return new SpannableString(messageTo(message).getText());
  }

  @Override
  public View getEventView(View view) {
    // The tag check keeps views from other providers from being cast; those fall back to the row.
    if (view.getTag() instanceof ViewHolder) {
      ViewHolder holder = (ViewHolder) view.getTag();
      if (holder != null) {
        return holder.contentText;
      }
    }
    return view;
  }

  @Override
  public void onBindView(View view, final int position, final Message message) {
    super.onBindView(view, position, message);
    // Set after the base bind, so it replaces any listener the base left on the text view.
    getEventView(view).setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick() {
        // The popup needs the provider's context to be a BaseActivity, otherwise the cast throws.
        TextPopup textPopup = new TextPopup((BaseActivity) TextMessageProvider.this.getContext());
        textPopup.showText(TextMessageProvider.this.getContentSummary(message));
      }
    });
  }
}
