/*
 * A RelativeLayout that inflates the menu icon layout into itself and sends icon, alpha and
 * enabled changes to the inner ImageView found by id. When attributes are given, the menu_item
 * styleable supplies the starting icon, alpha, enabled state and an optional tooltip. A non-empty
 * tooltip adds a long-press handler that shows it in a toast placed under the view. Each setter
 * checks iconView for null, since the field is only set after the superclass constructor has run.
 */
package com.norvilia.loveyou.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvilia.loveyou.R;

public class MenuIcon extends RelativeLayout{
    private ImageView iconView;
    /**
     * Set from XML only; the long-press handler reads it on every press, and it is null when no
     * attributes were passed.
     */
    private String tooltip;
    public MenuIcon(Context context) {
        this(context,null);
    }

    public MenuIcon(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public MenuIcon(Context context, AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        if(attrs != null){
            // The typed array is recycled only after the icon, alpha, enabled and tooltip values
            // have all been read from it.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.menu_item,defStyleAttr,0);
            // Attaching to this puts the inflated views under this layout, which is why
            // findViewById on this can locate the icon.
            LayoutInflater.from(context).inflate(R.layout.menu_icon,this,true);
            iconView = (ImageView) findViewById(R.id.menu_icon);
            setIcon(typedArray.getResourceId(R.styleable.menu_item_menuIcon,0));
            setAlpha(typedArray.getFloat(R.styleable.menu_item_menuItemAlpha,1));
            setEnabled(typedArray.getBoolean(R.styleable.menu_item_menuItemEnabled,true));
            tooltip = typedArray.getString(R.styleable.menu_item_menuTooltip);
            if(!TextUtils.isEmpty(tooltip)){
                // The handler returns true, consuming the long press; setting another long-click
                // listener later replaces it.
                super.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Toast toast = Toast.makeText(getContext(), ""+tooltip, Toast.LENGTH_SHORT);
                        int[] xy = new int[2];
                        view.getLocationOnScreen(xy);
                        // The toast's top-left goes 25 left of the view's screen x and at its
                        // bottom edge, e.g. view at (100, 400), height 80, gives (75, 480).
                        toast.setGravity(Gravity.TOP|Gravity.LEFT,xy[0]-25,xy[1]+view.getHeight());
                        toast.show();
                        return true;
                    }
                });
            }
            typedArray.recycle();
        }else{
            // With no attributes nothing is read, so the layout's own icon shows and no tooltip
            // handler exists.
            LayoutInflater.from(context).inflate(R.layout.menu_icon,this,true);
            iconView = (ImageView) findViewById(R.id.menu_icon);
        }
    }

    public ImageView getImageView(){
        return iconView;
    }

    @Override
    public void setAlpha(float alpha){
        float devstate = alpha;
        if(devstate < 0){
            devstate = 0;
        }
        if(devstate > 1){
            devstate = 1;
        }
        if(iconView!=null){
            iconView.setAlpha(devstate);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(iconView!=null) {
            iconView.setEnabled(enabled);
        }
    }
    public void setIcon(int resId){
        if(iconView!=null) {
            iconView.setImageResource(resId);
        }
    }

    public void setIcon(Bitmap bitmap){
        if(iconView!=null) {
            iconView.setImageBitmap(bitmap);
        }
    }

}
