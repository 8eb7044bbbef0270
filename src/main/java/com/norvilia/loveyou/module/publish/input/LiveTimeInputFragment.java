/*
 * Lets the user pick one of three live-time values, 0, 10 or 3, from tappable option layouts. A
 * tap sends the value to the host activity under "live_time" and redraws the options so only the
 * chosen one is highlighted, along with a matching explanation. The starting selection is read
 * from the fragment arguments under the same key.
 */
package com.norvilia.loveyou.module.publish.input;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.view.CircleView;
import com.norvilia.loveyou.utils.ScreenUtils;

public class LiveTimeInputFragment extends BaseInputFragment {

    @Override
    public String getInputType() {
        return "LiveTime";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.panel_livetime_view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each option layout maps to a fixed value: live_1wn to 0, live_10s to 10 and live_3s to
        // 3.
        findViewWithClick(R.id.live_1wn, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectTime(0);
            }
        });

        findViewWithClick(R.id.live_10s, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectTime(10);
            }
        });

        findViewWithClick(R.id.live_3s, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectTime(3);
            }
        });

        // With no arguments, or no "live_time" key, the initial selection is 0, the same value as
        // the first option.
        int time = 0;
        if(getArguments() != null){
            time = getArguments().getInt("live_time", 0);
        }

        refreshOptions(time);
    }

    private void selectTime(int time) {
        Bundle bundle =new Bundle();
        bundle.putInt("live_time", time);
        // The value goes to the host before the UI is redrawn; if deliverResult skips because the
        // fragment is finishing, the options are still redrawn.
        deliverResult(bundle);
        refreshOptions(time);
    }

    /**
     * Every option layout reuses the same child ids, so the image and both labels are looked up
     * inside the given layout rather than the fragment root.
     */
    private void updateOption(boolean select, @IdRes int contentId,  @StringRes int cstringId, @StringRes int pstringId){
        View layout = findViewSafe(contentId);

        CircleView imageView = (CircleView)layout.findViewById(R.id.live_image);
        TextView contentTextView  = (TextView)layout.findViewById(R.id.live_content);
        TextView pstringTextView = (TextView)layout.findViewById(R.id.live_property);

        // Selected means a filled app-color circle with no border and black text; unselected means
        // a white circle with a transparent 6 dp border and gray text.
        imageView.setBgColor(AppResources.getColor(select? R.color.app_color : R.color.white));
        imageView.setBorderColor(0x00000000);
        imageView.setBorderWidth(select?0:ScreenUtils.dpToPx(6.0F));
        contentTextView.setText(cstringId);
        contentTextView.setTextColor(AppResources.getColor(select?R.color.font_black:R.color.app_gray_l));
        pstringTextView.setText(pstringId);
        pstringTextView.setTextColor(AppResources.getColor(select?R.color.font_black:R.color.app_gray_l));
    }

    /**
     * Example: time 10 highlights only live_10s and shows the ten-second explanation; a value
     * other than 0, 3 or 10 highlights nothing and leaves the explanation text unchanged.
     */
    private void refreshOptions(int time){

        updateOption(time==0, R.id.live_1wn, R.string.publish_1wn, R.string.publish_1wn_property);
        updateOption(time==10, R.id.live_10s, R.string.publish_10s, R.string.publish_10s_property);
        updateOption(time==3, R.id.live_3s, R.string.publish_3s, R.string.publish_3s_property);

        TextView explainView = findViewTyped(R.id.live_explain);
        switch (time){
            case 3:
                explainView.setText(new SpannableString(AppResources.getString(R.string.share_exp_t3s)));
                break;
            case 10:
                explainView.setText(new SpannableString(AppResources.getString(R.string.share_exp_t10s)));
                break;
            case 0:
                explainView.setText(new SpannableString(AppResources.getString(R.string.share_exp_forever)));
                break;
        }
    }
}
