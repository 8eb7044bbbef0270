/*
 * A bottom sheet menu. Each addFunction call inflates one row with a title, an optional icon and a
 * click listener, appends it to list_container in call order, and returns this so calls can be
 * chained.
 */
package com.norvilia.loveyou.module.detailFix.dialog;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.dialog.BaseDialog;

public class MoreFunctionDialog extends BaseDialog {

    public MoreFunctionDialog(Context context) {
        super(context);
        setContentView(R.layout.popup_more_function_view);
        setGravityAndWidth(Gravity.BOTTOM);
    }

    public MoreFunctionDialog addFunction(String fun, @DrawableRes int drawableId, View.OnClickListener listener){
        // With a null parent, the row root's layout_ attributes from XML are not applied; addView
        // gives it the container's default layout params instead.
        View view = getLayoutInflater().inflate(R.layout.item_popup_more_func_item, null);
        ((TextView) view.findViewById(R.id.title)).setText(fun);
        view.setOnClickListener(listener);
        // A drawable id of 0 means no icon, and the icon view is hidden.
        if (drawableId == 0) {
            view.findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(drawableId);
        }
        ((LinearLayout) findViewById(R.id.list_container)).addView(view);
        return this;
    }

}
