/*
 * Guide overlay inflated from a layout. Its button records through AppConfig2 that the guide
 * should not show again, then hides the overlay.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.common.WMTextView;

public class PinTuGuideView extends RelativeLayout{

    WMTextView  iKnowButton;

    public PinTuGuideView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PinTuGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PinTuGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.pintu_guide_view, this);
        iKnowButton = (WMTextView) findViewById(R.id.iknow);
        iKnowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig2.setShowPinTuGuide(false);
                // GONE, not INVISIBLE, so the hidden overlay also stops taking layout space.
                PinTuGuideView.this.setVisibility(GONE);
            }
        });
    }

}
