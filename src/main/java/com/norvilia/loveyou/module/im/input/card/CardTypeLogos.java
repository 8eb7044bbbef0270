package com.norvilia.loveyou.module.im.input.card;

import com.norvilia.loveyou.R;

/**
 * The logo of each card task type, in type order (1 photo, 2 video, 3 voice).
 */
public class CardTypeLogos {

    public static final int[] logoResIds = {
            R.drawable.card_logo_photo_chat, R.drawable.card_logo_video_chat, R.drawable.card_logo_audio_chat};
}
