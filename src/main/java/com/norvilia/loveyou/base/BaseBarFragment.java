/*
 * Fragment version of the action bar helpers. Views are found through findViewSafe, so every
 * lookup returns null while the fragment has no view, and back and close icons route to the host
 * activity's onBackPressed.
 */
package com.norvilia.loveyou.base;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.menu.MenuIcon;

public class BaseBarFragment extends BaseFragment {

    View actionBarView;

    /**
     * Cached once found; a null result is not cached, so the search repeats on later calls.
     */
    public View getActionBarView() {
        if(actionBarView!=null){
            return actionBarView;
        }
        else {
            actionBarView =findViewSafe(R.id.action_bar);
            return actionBarView;
        }
    }

    public TextView findTextView(int resId){
        if(findViewSafe(resId) instanceof  TextView)
            return (TextView)findViewSafe(resId);
        else return null;
    }

    /**
     * Skipped without error when the menu view is missing.
     */
    public void setMenuText(String text){
        TextView textView = (TextView)findViewSafe(R.id.action_text_menu);
        if(textView!=null){
            textView.setText(text);
        }

    }

    /**
     * Unlike setMenuText, this always sets the listener, so passing null removes an existing click
     * listener.
     */
    public void setMenuTextWithClick(String text,View.OnClickListener listener){
        TextView textView = (TextView)findViewSafe(R.id.action_text_menu);
        if(textView!=null){
            textView.setText(text);
            textView.setOnClickListener(listener);
        }
    }



    public void setViewsVisible(Integer... actions){
        for(int action:actions){
            setViewVisible(action,true);
        }
    }

    /**
     * Private here, so subclasses can only show bar items, through setViewsVisible.
     */
    private void setViewVisible(int resId,boolean visible){
        View view = findViewSafe(resId);
        if(view!=null){
            view.setVisibility(visible ? View.VISIBLE :View.GONE);
            if(visible && view instanceof MenuIcon){
                final MenuIcon target = (MenuIcon)view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a BaseActivity host, onBackPressed first closes an open overlay
                        // before leaving.
                        if(onMenuIconClick(target)
                                && (target.getId()==R.id.action_back || target.getId()==R.id.action_close)){
                            getActivity().onBackPressed();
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

    public void setCenterTitle(String actionTitle) {
        if(getActionBarView()!=null){
            findViewSafe(R.id.action_bar_center_title).setVisibility(View.VISIBLE);
            TextView textView = (TextView)findViewSafe(R.id.action_bar_center_title);
            textView.setText(actionTitle);
        }
    }

    public void setActionTitle(CharSequence actionTitle) {
        if(getActionBarView()!=null){
            TextView textView = (TextView)findViewSafe(R.id.action_left_title);
            textView.setText(actionTitle);
        }
    }

    /**
     * Resolves the string and puts it in the left title, not the center one.
     */
    public void setTitleRes(@StringRes int stringRes) {
        setActionTitle(getString(stringRes));
    }
}
