/*
 * Builds a bottom-anchored dialog with two text buttons. Their labels, enabled state and click
 * listeners are set through chained setters, each of which returns the dialog. The string-resource
 * overloads resolve the text and delegate to the String versions, and the two-argument
 * second-button setter passes enabled as true.
 */
package com.norvilia.loveyou.module.setting.popup;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.dialog.BaseDialog;

public class SearchViewPopup extends BaseDialog {
    public SearchViewPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_search_view);
        setGravityAndWidth(Gravity.BOTTOM);
    }

    public SearchViewPopup setFirstButton(@StringRes int text, View.OnClickListener listener) {
        return setFirstButton(getContext().getString(text), listener);
    }

    public SearchViewPopup setFirstButton(String text, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.watch_exist_space)).setText(text);
        // A null listener leaves any listener already set in place rather than clearing it.
        if (listener != null) {
            findViewById(R.id.watch_exist_space).setOnClickListener(listener);
        }
        return this;
    }

    public SearchViewPopup setSecondButton(String text, boolean enable, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.build_two_person_space)).setText(text);
        // Only the second button can be disabled through this class; the first has no enabled
        // parameter.
        findViewById(R.id.build_two_person_space).setEnabled(enable);
        if (listener != null) {
            findViewById(R.id.build_two_person_space).setOnClickListener(listener);
        }
        return this;
    }

    public SearchViewPopup setSecondButton(@StringRes int text, View.OnClickListener listener) {
        return setSecondButton(getContext().getString(text), listener);
    }

    public SearchViewPopup setSecondButton(String text, View.OnClickListener listener) {
        return setSecondButton(text, true, listener);
    }
}
