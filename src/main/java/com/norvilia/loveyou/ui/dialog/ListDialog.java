/*
 * Dialog that shows a list of tappable text rows, one appended per addItem call in call order.
 */
package com.norvilia.loveyou.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;

public class ListDialog extends BaseDialog{


    public ListDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_list_container);
    }

    public ListDialog addItem(String item,View.OnClickListener listener){
        // Inflated with no parent, so the row's root layout attributes from XML are not applied
        // when it is added.
        View item_view = getLayoutInflater().inflate(R.layout.list_item_handle_item,null);
        ((TextView)item_view.findViewById(R.id.title)).setText(item);
        // The row only runs the caller's listener; tapping does not dismiss the dialog unless the
        // listener does.
        item_view.setOnClickListener(listener);
        ((LinearLayout)findViewById(R.id.list_container)).addView(item_view);
        return this;
    }
}
