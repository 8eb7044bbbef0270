/*
 * Shows one chat row for a voice message: the stored Message is converted to an IMAudioMessage,
 * and its source, key and duration are packed into a Photo that goes to either the right-hand
 * bubble (sent by the current user) or the left-hand bubble (received). onCreateView inflates the
 * row and keeps its views in a holder in the view tag, and onBindView and getEventView read that
 * holder back. Received clips that have not been played get a one-time click handler. That handler
 * marks the clip read, saves it to the message database and sends a read receipt.
 */
package com.norvilia.loveyou.module.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.Photo;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.ui.widget.SendStatusView;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.util.ReadReceiptSender;
import com.norvilia.loveyou.ui.view.AudioLeftView;
import com.norvilia.loveyou.ui.view.AudioRightView;

/**
 * 音频信息展示类
 */
public class AudioMessageProvider extends ItemProvider<IMAudioMessage> {
  public AudioMessageProvider(Context context, UIMessage message) {
    super(context, message);
  }

  /**
   * Extra string of the most recently bound message; one value is shared by every row this
   * provider instance binds.
   */
  private String lastContent;

  @Override
  public IMAudioMessage messageTo(Message message) {
    return MessageUtils.messageToIMAudioMessage(message);
  }

  @Override
  public Spannable getContentSummary(Message message) {
    return new SpannableString("[Audio]");
  }

  @Override
  public View onCreateView(Context context, ViewGroup group) {
    // attachToRoot is false, so the group only supplies layout parameters and the row is not added
    // to it here.
    View v = LayoutInflater.from(context).inflate(R.layout.item_provider_audio_item, group, false);
    // onBindView and getEventView cast the tag back to AudioViewHolder, so rows bound here must
    // come from this method.
    v.setTag(new AudioViewHolder(v));
    return v;
  }

  @Override
  public void onBindView(View view, final int position, final Message message) {
    final IMAudioMessage audioMessage = messageTo(message);
    final AudioViewHolder holder = (AudioViewHolder) view.getTag();
    // A message that cannot be converted keeps its slot in the list but takes no space.
    if (audioMessage == null) {
      holder.rootView.setVisibility(View.GONE);
    } else {
      holder.rootView.setVisibility(View.VISIBLE);
      final Photo audio = new Photo();
      audio.setSource_addr(audioMessage.getSource());
      audio.setVideo_key(audioMessage.getKey());
      // Photo is used only as a carrier for the audio views; the duration travels in its size
      // field.
      audio.setSize(audioMessage.getDuration());
      // A clip with zero duration that is still marked as sending is treated as failed, and the
      // new status is saved so the failure persists after this bind.
      if (audioMessage.getDuration() == 0 && message.getStatus() == SendStatusView.STATUS_SENDING) {
        message.setStatus(SendStatusView.STATUS_FAILED);
        MessageDbHelper.getInstance(getContext()).updateOrSave(message);
      }
      // Sender decides the side: own messages show the right bubble, others the left, and the
      // unused side is hidden because rows are recycled.
      if (LeanIM.getInstance().selfUid().equals(audioMessage.getFrom())) {
        holder.leftView.setVisibility(View.GONE);
        holder.rightView.setVisibility(View.VISIBLE);
        holder.rightView.setPhoto(audio);
        holder.rightView.setBgDrawable(R.drawable.selector_lean_im_conversation_single_bg_right);
      } else {
        holder.rightView.setVisibility(View.GONE);
        holder.leftView.setVisibility(View.VISIBLE);
        holder.leftView.setPhoto(audio);
        holder.leftView.setBgDrawable(R.drawable.selector_lean_im_conversation_single_bg_left);

        holder.leftView.setRead(audioMessage.getRead());
        // A read value of 0 means the clip has not been played yet.
        if (audioMessage.getRead() == 0) {
          holder.leftView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              audioMessage.setRead(1);
              holder.leftView.setRead(1);
              // The listener is removed before saving and sending, so a second tap cannot send
              // another receipt.
              holder.leftView.setListener(null);
              Message cacheMessage = MessageUtils.toMessage(audioMessage);
              // A separate Message is built from the updated audio message and saved with read
              // status 0 and the extra true flag; the original message is still the one passed to
              // the receipt sender.
              cacheMessage.setReadStatus(0);
              MessageDbHelper.getInstance(getContext()).updateOrSave(cacheMessage, true);
              ReadReceiptSender.sendReadReceipt(getContext(), message);
            }
          });
        } else {
          // Clearing is needed because a recycled row may still hold the listener of an earlier
          // unplayed clip.
          holder.leftView.setListener(null);
        }
      }
      if (!audioMessage.getExtraStr().equals(lastContent)) {
        lastContent = audioMessage.getExtraStr();
      }
    }
  }

  @Override
  public View getEventView(View view) {
    // Returns whichever bubble is visible, so click handling lands on the bubble. Views without
    // this holder fall back to the row itself.
    if (view.getTag() instanceof AudioViewHolder) {
      AudioViewHolder holder = (AudioViewHolder) view.getTag();
      if (holder != null) {
        return holder.leftView.getVisibility() == View.VISIBLE ? holder.leftView : holder.rightView;
      }
    }
    return view;
  }

  static class AudioViewHolder {
    public View rootView;
    public AudioLeftView leftView;
    public AudioRightView rightView;

    public AudioViewHolder(View rootView) {
      this.rootView = rootView;
      this.leftView = (AudioLeftView) rootView.findViewById(R.id.audio_view_left);
      this.rightView = (AudioRightView) rootView.findViewById(R.id.audio_view_right);
    }
  }
}
