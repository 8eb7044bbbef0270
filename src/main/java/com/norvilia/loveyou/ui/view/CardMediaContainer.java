/*
 * Inflates a card media layout into itself and shows one of its photo, video or audio children,
 * filling the shown one from an IM message attachment. initViews must run first, because the show
 * methods use the resources, background colour and child references it stores. Photos and video
 * thumbnails go through ImageLoader at the card content size. Audio is repacked into a Photo for
 * AudioView, and bindAudio can add a one-shot click handler that writes the card's message to the
 * database.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.Photo;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.dalriria.leankit.model.message.file.IMPhoto;
import com.dalriria.leankit.model.message.file.IMVideo;
import com.dalriria.leankit.ui.widget.LeanImageView;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.ui.imageview.VideoImageView;
import com.norvilia.loveyou.ui.view.audio.AudioView;
import com.norvilia.loveyou.utils.ScreenUtils;

public class CardMediaContainer extends LinearLayout {
    public LeanImageView photoView;
    public VideoImageView videoView;
    public AudioView audioView;

    private Resources resources;
    private int backgroundColor;

    public CardMediaContainer(Context context) {
        this(context, null);
    }

    public CardMediaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        // Applied only to the photo and video views, by applyBackground before each image load.
        backgroundColor = ContextCompat.getColor(context, R.color.white);
        resources = context.getResources();

        // Attaching to this view lets the ids below be found directly on it.
        LayoutInflater.from(context).inflate(R.layout.item_card_media_container, this, true);

        photoView = (LeanImageView) findViewById(R.id.photo);
        videoView = (VideoImageView) findViewById(R.id.video);
        audioView = (AudioView) findViewById(R.id.right_button);
        audioView.setBgDrawable(R.drawable.selector_audio_play_bg);
        // A length cap of 180 dp, converted to pixels for the current density.
        audioView.setMaxLen(ScreenUtils.dpToPx(180.0F));
    }

    private void applyBackground() {
        photoView.setBackgroundColor(backgroundColor);
        videoView.setBackgroundColor(backgroundColor);
    }

    public void stopAudio(){
        audioView.stopAudio();
    }

    public void bindAudio(final IMCardMessage card, final IMAudio audio) {
        // The view is always told read=1, while the audio's own read flag decides whether a click
        // handler is set.
        audioView.setRead(1);
        showAudio(audio);
        if (audio.getRead() == 1) {
            audioView.setListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMCardMedia media = IMCardMedia.parse(card.getCard_media());
                    media.setAudio(audio);
                    Message message = MessageUtils.toMessage(card);
                    // Saves the card as a message with read status 0, updating it or inserting it.
                    message.setReadStatus(0);
                    MessageDbHelper.getInstance(getContext()).updateOrSave(message, true);
                    // Removing the listener here makes the database write happen at most once per
                    // bind.
                    audioView.setListener(null);
                }
            });
        } else {
            audioView.setListener(null);
        }

    }

    public void showAudio(IMAudio audio) {
        setVisibility(VISIBLE);
        photoView.setVisibility(GONE);
        videoView.setVisibility(GONE);
        audioView.setVisibility(VISIBLE);
        // AudioView takes a Photo, so the audio's source path, key and duration are carried in the
        // source address, video key and size fields.
        Photo photo = new Photo();
        photo.setSource_addr(audio.getSource());
        photo.setVideo_key(audio.getKey());
        photo.setSize(audio.getDuration());
        audioView.setPhoto(photo);
    }

    public void showPhoto(IMPhoto p) {
        applyBackground();
        setVisibility(VISIBLE);
        photoView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        audioView.setVisibility(GONE);

        // Uses the same rounded background and card dimension resources as showVideo, so both
        // media fit the same box.
        photoView.setShape(R.drawable.im_card_media_round_bg);
        int imageWidth = resources.getDimensionPixelSize(R.dimen.card_content_width);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.card_content_height);


        ImageOptions options = ImageOptions.getDefaultOption();
        // Empty colour 0 and the large image size are set, and both the local path and the remote
        // key are passed to the loader as sources.
        options.ofEmptyColor(0);
        options.ofImageSize(ImageSize.SIZE_L);
        options.ofWidth(imageWidth);
        options.ofHeight(imageHeight);
        options.ofPath(p.getSource());
        options.ofUrl(p.getKey());

        ImageLoader.getInstance().display(photoView, options);
    }

    public void showVideo(IMVideo v) {
        applyBackground();
        setVisibility(VISIBLE);
        photoView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        audioView.setVisibility(GONE);

        videoView.setShape(R.drawable.im_card_media_round_bg);
        int imageWidth = resources.getDimensionPixelSize(R.dimen.card_content_width);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.card_content_height);


        ImageOptions options = ImageOptions.getDefaultOption();
        // Only the thumbnail path and key are loaded, at the small size; the default options'
        // empty colour is left unchanged here.
        options.ofImageSize(ImageSize.SIZE_S);
        options.ofPath(v.getThumb_sourceAddr());
        options.ofUrl(v.getThumb_key());
        options.ofWidth(imageWidth);
        options.ofHeight(imageHeight);

        ImageLoader.getInstance().display(videoView, options);
    }
}
