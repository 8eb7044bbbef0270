/*
 * Builds a twelve-key PIN pad from an inflated layout and turns taps into integer key codes for
 * one KeyListener. The constructor pairs each layout slot in keyIds with the KeyInfo at the same
 * index, then sets the key's idle image and label. Each key that has an image also gets a
 * KeyTouchListener. That listener switches the key between its pressed and normal look during a
 * touch and calls notifyKey when the finger lifts. onSizeChanged keeps the pad's height tied to
 * its width.
 */
package com.norvilia.loveyou.module.lockscreen.number;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;

public class Key12View extends LinearLayout {
    /**
     * Ordered to match keyIds slot by slot. Digit keys send their character code, the tenth slot
     * is a blank with no images, and the last key is delete with code -5, which LockView treats as
     * backspace.
     */
    final KeyInfo[] keyInfos = new KeyInfo[]{
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '1'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '2'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '3'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '4'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '5'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '6'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '7'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '8'),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '9'),
            new KeyInfo(0, 0, ' '),
            new KeyInfo(R.drawable.key_normal, R.drawable.key_pressed, '0'),
            new KeyInfo(R.drawable.key_del_normal, R.drawable.key_del_pressed, -5),//删除
    };
    final int[] keyIds = new int[]{
            R.id.key1,
            R.id.key2,
            R.id.key3,
            R.id.key4,
            R.id.key5,
            R.id.key6,
            R.id.key7,
            R.id.key8,
            R.id.key9,
            R.id.key10,
            R.id.key11,
            R.id.key12,
    };
    final int pressedTextColor = Color.WHITE;
    /**
     * Read once for each instance while its fields are initialized, before the constructor body
     * runs.
     */
    final int normalTextColor = AppResources.getColor(R.color.app_black);

    /**
     * Holds one key's idle and pressed images and the code it sends on release; a normal resource
     * of 0 marks a key that gets no touch handling.
     */
    static class KeyInfo {
        int normalRes;
        int pressedRes;
        int keyCode;

        KeyInfo(int resID, int pressedResID, int keyCode) {
            this.normalRes = resID;
            this.pressedRes = pressedResID;
            this.keyCode = keyCode;
        }

        int getNormalRes() {
            return normalRes;
        }

        int getPressedRes() {
            return pressedRes;
        }

        int getKeyCode() {
            return keyCode;
        }
    }

    public Key12View(Context context) {
        this(context, null);
    }

    public Key12View(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.lockview_12keys, this, true);
        for (int i = 0; i < keyIds.length; i++) {
            View keyView = view.findViewById(keyIds[i]);
            // Slots missing from the layout are skipped, so a layout that defines fewer keys still
            // inflates.
            if (keyView == null) {
                continue;
            }
            ImageView keyIMage = (ImageView) keyView.findViewById(R.id.icon);
            TextView keyText = (TextView) keyView.findViewById(R.id.text);
            // The blank tenth key has normal resource 0, so it gets neither an image nor a
            // listener and never sends its space code.
            if (keyIMage != null && keyInfos[i].getNormalRes() != 0) {
                keyIMage.setOnTouchListener(new KeyTouchListener(keyText,keyIMage, keyInfos[i]));
                keyIMage.setImageResource(keyInfos[i].getNormalRes());
            }
            if (keyText != null) {
                keyText.setTextColor(normalTextColor);
                // space and the digits '0'..'9' show their character
                if (keyInfos[i].getKeyCode() == ' ' || (keyInfos[i].getKeyCode() >= '0' && keyInfos[i].getKeyCode() <= '9')) {
                    keyText.setText(String.valueOf((char) keyInfos[i].getKeyCode()));
                }
            }
        }
    }

    /**
     * Keeps the views of a single key so a touch restyles only that key. Returning true from
     * onTouch consumes the gesture, so the image view keeps getting the up or cancel events that
     * follow the down.
     */
    class KeyTouchListener implements OnTouchListener {
        KeyInfo keyInfo;
        ImageView imageView;
        TextView  textView;

        public KeyTouchListener(TextView textView,ImageView imageView, KeyInfo keyInfo) {
            this.keyInfo = keyInfo;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
            switch ((actionMasked)) {
                case MotionEvent.ACTION_DOWN:
                    imageView.setImageResource(keyInfo.getPressedRes());
                    textView.setTextColor(pressedTextColor);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    imageView.setImageResource(keyInfo.getNormalRes());
                    textView.setTextColor(normalTextColor);
                    break;
                case MotionEvent.ACTION_UP:
                    imageView.setImageResource(keyInfo.getNormalRes());
                    // Only a lift sends the key code; a cancelled gesture restores the idle look
                    // without notifying.
                    notifyKey(keyInfo.getKeyCode());
                    textView.setTextColor(normalTextColor);
                    break;
            }
            return true;
        }
    }

    KeyListener keyListener;

    public interface KeyListener {
        void onKeyClick(int keyCode);
    }

    public void notifyKey(int keyCode) {
        if (keyListener != null) {
            keyListener.onKeyClick(keyCode);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int newHeight = 0;
        // The pad height is four thirds of the width left after two horizontal gaps, plus three
        // vertical gaps. For example, w = 900 with gaps of 30 and 20 gives (900 - 60) * 4/3 + 60 =
        // 1180.
        newHeight = (int) ((w - 2 * getResources().getDimension(R.dimen.lock_horizontalGap)) * 4f / 3f + getResources().getDimension(R.dimen.lock_verticalGap) * 3);
        // Resizing only when the height differs ends the cycle, because the pass that
        // requestLayout triggers arrives with h already equal to newHeight. Widths of 100 or less
        // are left alone.
        if (newHeight != h && w > 100) {
            getLayoutParams().width = w;
            getLayoutParams().height = newHeight;
            requestLayout();
        }
    }

    public void setKeyListener(KeyListener keyListen) {
        this.keyListener = keyListen;
    }
}
