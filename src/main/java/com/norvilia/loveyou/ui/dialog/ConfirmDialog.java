/*
 * Builds a message dialog with two buttons on top of BaseDialog. The constructor inflates the
 * layout, and chained setters then fill the message and each button, each setter returning the
 * same dialog.
 */
package com.norvilia.loveyou.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;

/**
 * Message with a cancel and a confirm button.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context) {
        super(context);
        // This must run before any setter, since each setter looks up its view by id inside this
        // layout.
        setContentView(R.layout.dialog_confirm_ui);
    }

    public ConfirmDialog setMessage(String message) {
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        return this;
    }

    /**
     * textRes is a string resource id. A second call replaces the button's earlier text and
     * listener.
     */
    public ConfirmDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(R.id.confirm_negative);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(R.id.confirm_positive);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return this;
    }
}
