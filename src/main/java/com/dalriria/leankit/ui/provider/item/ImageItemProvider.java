/*
 * Draws an image message as one LeanImageView. onCreateView makes a center-cropped square with a
 * press shadow. onBindView resizes that square to the image's aspect ratio, picks the bubble for
 * the sender's side and loads the picture through IMImageLoader.
 */
package com.dalriria.leankit.ui.provider.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.engine.imageloader.IMImageLoader;
import com.dalriria.leankit.engine.imageloader.ImgOpt;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.widget.LeanImageView;
import com.dalriria.leankit.util.MessageUtils;
import com.dalriria.leankit.util.Utils;
import com.norvilia.loveyou.R;

/** The picture of an image message, at most 150dp on its long side. */
public class ImageItemProvider extends ItemProvider<IMImageMessage> {

    public ImageItemProvider(Context context, UIMessage message) {
        super(context, message);
    }

    @Override
    public IMImageMessage messageTo(Message message) {
        return MessageUtils.messageToIMImageMessage(message);
    }

    @Override
    public View onCreateView(Context context, ViewGroup group) {
        LeanImageView image = new LeanImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setClickShadow(true);
        // The square is only a starting size. lp is never reset, so a recycled view bound to an
        // image without dimensions keeps its previous image's size.
        int size = Utils.dp2px(context, 150);
        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return image;
    }

    @Override
    public void onBindView(View view, int position, Message message) {
        LeanImageView image = (LeanImageView) view;
        IMImageMessage m = messageTo(message);
        // A row that does not parse as an image leaves the view as it was last bound.
        if (m == null) return;
        int max = Utils.dp2px(getContext(), 150);
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        if (m.getWidth() > 0 && m.getHeight() > 0 && lp != null) {
            // Scales the longer side to max. For example, a 600×300 image with max = 450px gives
            // scale 0.75, so the view becomes 450×225.
            float scale = (float) max / Math.max(m.getWidth(), m.getHeight());
            lp.width = (int) (m.getWidth() * scale);
            lp.height = (int) (m.getHeight() * scale);
            image.setLayoutParams(lp);
        }
        image.setShape(LeanIM.getInstance().selfUid().equals(message.getFrom())
                ? R.drawable.selector_lean_im_conversation_bg_right : R.drawable.selector_lean_im_conversation_bg_left);
        // Both the key and the local source are passed; IMImageLoader decides which one it uses.
        IMImageLoader.getInstance().displayImage(image, new ImgOpt().ofKey(m.getKey()).ofPath(m.getSource()));
    }
}
