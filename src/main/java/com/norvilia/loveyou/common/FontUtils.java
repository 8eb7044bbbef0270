/*
 * Maps a stored font path to a display label, and sets a text view's typeface from the font saved
 * in the user session, using the default typeface when none is stored.
 */
package com.norvilia.loveyou.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dalriria.uikit.font.FontManager;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.StringUtils;

public class FontUtils {

    /**
     * Only the one listed path gets its own label; any other value, null included, yields the
     * follow-system label.
     */
    public static String getFontName(String font){
        if ("fonts/hkyt_w3.ttf".equals(font))
          return   AppResources.getString(R.string.font_huakang);
        return AppResources.getString(R.string.font_follow_system);
    }

    public static void applyFont(TextView textView) {
        Context context =textView.getContext();
        if (StringUtils.isEmptyOrNull(UserSession.getSystemFont())) {
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            textView.setTypeface(FontManager.getTypeface(context, UserSession.getSystemFont()));
        }
    }
}
