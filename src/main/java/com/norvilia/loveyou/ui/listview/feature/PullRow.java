/*
 * Builds a centred horizontal line of a small spinner and a text inside a frame, with the spinner
 * hidden at first. The pull features reach both child views through package-private fields to
 * change their text and visibility. levelHeight reads the shared pull distance from resources for
 * their controllers.
 */
package com.norvilia.loveyou.ui.listview.feature;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvilia.loveyou.R;

/**
 * Header or footer row of a pulled list: a progress spinner and a text, centred.
 */
class PullRow extends FrameLayout {

    final TextView text;
    final ProgressBar progress;

    PullRow(Context context) {
        super(context);
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Hidden until a feature turns loading on.
        progress.setVisibility(View.GONE);
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.ui_pull_text));
        // Left padding only, which sets the gap between the spinner and the text.
        text.setPadding(getResources().getDimensionPixelSize(R.dimen.ui_pull_text_padding), 0, 0, 0);
        line.addView(progress);
        line.addView(text);
        // Wrap-content with centre gravity keeps the line in the middle however large the row
        // becomes.
        addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    static int levelHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.ui_pull_level_height);
    }
}
