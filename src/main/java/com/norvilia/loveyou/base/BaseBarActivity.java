/*
 * Adds helpers on top of BaseActivity for a custom action bar that is found by fixed ids: the bar
 * itself, its left and center titles and its text menu. setViewVisible shows or hides bar items
 * and wires any MenuIcon it shows to onMenuIconClick, which subclasses override. After that hook
 * returns true, the back and close icons fall through to onBackPressed, which first closes an open
 * overlay.
 */
package com.norvilia.loveyou.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.menu.MenuIcon;

public class BaseBarActivity extends BaseActivity {

    View actionBarView;

    /**
     * The lookup is cached only once the view is found. While the layout has no action_bar, each
     * call searches again and returns null.
     */
    public View getActionBarView() {
        if(actionBarView!=null){
            return actionBarView;
        }
        else {
            actionBarView = findViewById(R.id.action_bar);
            return actionBarView;
        }
    }

    /**
     * Returns null when the id is missing or is not a TextView.
     */
    public TextView findTextView(@IdRes int resId){
        if(findViewById(resId) instanceof  TextView)
            return (TextView)findViewById(resId);
        else return null;
    }

    /**
     * A null listener leaves any existing click listener in place.
     */
    public void setMenuTextWithClick(String text,View.OnClickListener listener){
        TextView textView = (TextView) findViewById(R.id.action_text_menu);
        textView.setText(text);
        if(listener!=null){
            findViewById(R.id.action_text_menu).setOnClickListener(listener);
        }
    }

    public void setMenuText(String text){
        setMenuTextWithClick(text,null);
    }

    public void setMenuTextResWithClick(@StringRes int stringRes,View.OnClickListener listener){
        setMenuTextWithClick(getString(stringRes),listener);
    }

    public void setMenuTextRes(@StringRes int stringRes){
        setMenuTextResWithClick(stringRes,null);
    }

    /**
     * Only shows views; hiding goes through setViewVisible with false.
     */
    public void setViewsVisible(Integer... actions){
        for(int action:actions){
            setViewVisible(action,true);
        }
    }

    public void setViewVisible(@IdRes int resId,boolean visible){
        View view = findViewById(resId);
        if(view!=null){
            view.setVisibility(visible ? View.VISIBLE :View.GONE);
            // Each time an icon is shown, a new listener replaces the previous one. Hiding the
            // icon does not remove its listener.
            if(visible && view instanceof MenuIcon){
                final MenuIcon target = (MenuIcon)view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: a visible action_back icon whose onMenuIconClick returns true
                        // triggers onBackPressed. Returning false, or any other icon id, leaves
                        // the click to the subclass alone.
                        if(onMenuIconClick(target)
                                && (target.getId()== R.id.action_back || target.getId()== R.id.action_close)){
                            onBackPressed();
                        }
                    }
                });
            }
        }
    }

    /**
     * @param menuIcon the clicked icon
     * @return true to let the back and close icons call onBackPressed()
     */
    public boolean onMenuIconClick(MenuIcon menuIcon){
        return true;
    }

    public void setViewEnabled(@IdRes Integer resId,boolean enabled){
        View children = findViewById(resId);
        if(children!=null){
            children.setEnabled(enabled);
        }
    }

    @Override
    public void setTitle(CharSequence actionTitle) {
        // Replaces Activity.setTitle by writing into the bar's center title and showing it.
        // Without an action bar view it does nothing.
        if(getActionBarView()!=null){
            findViewById(R.id.action_bar_center_title).setVisibility(View.VISIBLE);
            TextView textView = (TextView)findViewById(R.id.action_bar_center_title);
            textView.setText(actionTitle);
        }
    }

    public void setActionTitle(CharSequence actionTitle) {

        // Both the bar and the left title must be present, or nothing is set.
        if(getActionBarView()!=null && findViewById(R.id.action_left_title)!=null){
            TextView textView = (TextView)findViewById(R.id.action_left_title);
            textView.setText(actionTitle);
        }
    }

    public void setActionTitleRes(int resId) {

        if(getActionBarView()!=null && findViewById(R.id.action_left_title)!=null){
            TextView textView = (TextView)findViewById(R.id.action_left_title);
            textView.setText(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
