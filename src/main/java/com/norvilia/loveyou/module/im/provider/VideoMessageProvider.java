/*
 * Shows a video message as a rounded thumbnail with a duration label; tapping the thumbnail opens
 * the video player and sends a read receipt. onCreateView stores a holder in the view tag.
 * onBindView sets the side-dependent shape and margins on every bind. Thumbnail, duration and
 * click listener are refreshed only when the message's extra string differs from the one stored in
 * that row's holder. getEventView returns the thumbnail, so the listener goes on it rather than on
 * the whole row.
 */
package com.norvilia.loveyou.module.im.provider;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.engine.imageloader.IMImageLoader;
import com.dalriria.leankit.engine.imageloader.ImgOpt;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.ui.widget.LeanImageView;
import com.dalriria.leankit.util.MessageUtils;
import com.dalriria.leankit.util.Utils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.im.util.ReadReceiptSender;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;

/**
 * 视频信息展示类
 */
public class VideoMessageProvider extends ItemProvider<IMVideoMessage> {
  public VideoMessageProvider(Context context, UIMessage message) {
    super(context, message);
  }

  /**
   * Provider-wide copy of the last extra string; the per-row copy in the holder is the one
   * actually compared.
   */
  private String lastContent;
  /**
   * Converts seconds to mm:ss, e.g. 125 gives 2 minutes and 5 seconds, "02:05". Minutes are taken
   * modulo 60, so 3725 also gives "02:05".
   */
  private String getTimeStr(int time) {
    int min = (time / 60) % 60;
    int sec = time % 60;
    return String.format("%02d", min) + ":" + String.format("%02d", sec);
  }

  @Override
  public IMVideoMessage messageTo(Message message) {
    return MessageUtils.messageToIMVideoMessage(message);
  }

  @Override
  public Spannable getContentSummary(Message message) {
    return new SpannableString("[Video]");
  }

  @Override
  public View onCreateView(Context context, ViewGroup group) {
    View v = LayoutInflater.from(context).inflate(R.layout.item_provider_video_item, group, false);
    v.setTag(new VideoViewHolder(v));
    return v;
  }

  @Override
  public void onBindView(View view, final int position, final Message message) {
    final IMVideoMessage videoMessage = messageTo(message);
    final VideoViewHolder holder = (VideoViewHolder) view.getTag();
    if (videoMessage == null) {
      holder.rootView.setVisibility(View.GONE);
    } else {
      holder.rootView.setVisibility(View.VISIBLE);
      // Own videos get the right-side shape and a 7dp right margin, others the left shape and a
      // 7dp left margin. Both are set every time so a recycled row drops the other side's margin.
      if (LeanIM.getInstance().selfUid().equals(videoMessage.getFrom())) {
        holder.thumbView.setShape(R.drawable.selector_lean_im_conversation_bg_right);
        Utils.setViewMargins(holder.contentFrame,0,0, Utils.dp2px(getContext(), 7),0);
      } else {
        holder.thumbView.setShape(R.drawable.selector_lean_im_conversation_bg_left);
        Utils.setViewMargins(holder.contentFrame, Utils.dp2px(getContext(), 7), 0, 0, 0);
      }
      // The thumbnail, duration and listener are refreshed only when the extra string differs from
      // the one this row last bound. A repeated bind of the same content keeps what the view
      // already has.
      if (!videoMessage.getExtraStr().equals(holder.lastContent)) {
        lastContent = videoMessage.getExtraStr();
        // Storing it in the holder ties the check to this row, so another row's bind cannot make
        // this one skip its refresh.
        holder.lastContent = lastContent;
        // The loader gets both the thumbnail key and its local path.
        IMImageLoader.getInstance().displayImage(holder.thumbView, new ImgOpt().ofKey(videoMessage.getThumb_key()).ofPath(videoMessage.getThumb_source()));
        holder.timeView.setText(getTimeStr(videoMessage.getDuration()));
        // The listener captures this videoMessage and message, and stays on the row until
        // different content is bound.
        getEventView(view).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            WMPhoto photo = new WMPhoto();
            photo.videoAddr = videoMessage.getSource();
            photo.videoKey = videoMessage.getKey();
            photo.sourceAddr = videoMessage.getThumb_source();
            photo.key = videoMessage.getThumb_key();
            photo.height = videoMessage.getHeight();
            // The WMPhoto field named weight receives the video width.
            photo.weight = videoMessage.getWidth();
            // The context must be an Activity for this cast. The receipt is sent on every tap,
            // after the player is started.
            VideoPlayerActivity.startWithPhoto((Activity) getContext(), photo, false);
            ReadReceiptSender.sendReadReceipt(getContext(), message);
          }
        });
      }
    }
  }

  @Override
  public View getEventView(View view) {
    if (view.getTag() instanceof VideoViewHolder) {
      VideoViewHolder holder = (VideoViewHolder) view.getTag();
      if (holder != null) {
        // Click handling targets the thumbnail; views without this holder fall back to the row.
        return holder.thumbView;
      }
    }
    return view;
  }

  public static class VideoViewHolder {
    public View rootView;
    public LeanImageView thumbView;
    public TextView timeView;
    public View contentFrame;
    /**
     * Starts null, so the first bind of a new row always fills in thumbnail, duration and
     * listener.
     */
    public String lastContent;
    public VideoViewHolder(View rootView) {
      this.rootView = rootView;
      this.thumbView = (LeanImageView)rootView.findViewById(R.id.im_image_content);
      this.timeView = (TextView) rootView.findViewById(R.id.video_time);
      this.contentFrame = rootView.findViewById(R.id.video_content_frame);
      // Enables the press shadow on the thumbnail, which is the click target.
      this.thumbView.setClickShadow(true);
    }
  }
}
