/*
 * Shows the bind-error layout and looks up its two buttons. It registers with the base class's
 * finish receiver for ACTION_REMOVE_BIND, the action the unbind screens broadcast after a
 * successful unbind.
 */
package com.norvilia.loveyou.module.setting.bind;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;

public class BindErrorActivity extends BaseBarActivity {

    TextView leftButton;
    TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_error);

        leftButton = findView(R.id.left_button);
        rightButton = findView(R.id.right_button);

        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});
    }


}
