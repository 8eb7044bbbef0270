/*
 * Builds a read-only detail view of one or more nodes inside a container supplied by the caller.
 * setNodes is the entry point. It splits each node's content into text and photo segments and
 * records them in the items map by position, between a head entry (type 0) and a foot entry (type
 * 3). It also collects photos in photosByKey, chooses the creator, and then calls addViews.
 * addViews inflates one view per item in key order and appends each to the container. Photo views
 * start hidden and appear only once ImageLoader reports a loaded or cached bitmap.
 */
package com.norvilia.loveyou.module.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.uikit.font.FontManager;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.model.WMUser;
import com.norvilia.loveyou.module.app.base.ListType;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.module.publish.view.UniqueCodeGenerator;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.PhotoListUtils;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NodeDetailBuilder {

    private Context context;
    private View container;
    private LayoutInflater inflater;
    private int contentWidth;
    /**
     * Keys run from 0 to size-1 with no gaps because setNodes assigns them from one counter.
     * addViews depends on this when it looks them up by index.
     */
    private HashMap<Integer, ListType> items;

    private ArrayList<WMNode> nodes;
    /**
     * Holds the photos of every node processed so far, keyed by segment sign. bindPhoto resolves
     * photo segments through it, and setNodes uses it to detect sign clashes between nodes.
     */
    HashMap<String, WMPhoto> photosByKey = new HashMap<>();
    private WMUser creator;

    public NodeDetailBuilder(Context context, View container) {
        this.context = context;
        this.items = new HashMap<>();
        this.inflater = LayoutInflater.from(context);
        this.container = container;
        // Screen width minus 60dp. For example, a 1080 px screen at density 3 gives 1080 - 180 =
        // 900.
        this.contentWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(60.0F);
    }

    /**
     * If the sign has no photo, or the layout lacks tw_photo, nothing loads and the view stays
     * GONE.
     */
    private void bindPhoto(final View photoView, PhotoTagParser.PhotoSegment data) {

        WMPhoto photo = photosByKey.get(data.sign);

        final WMImageView imageView = (WMImageView) photoView.findViewById(R.id.tw_photo);

        if (photo != null && imageView != null) {

            ImageOptions options = ImageOptions.getDefaultOption().ofUrl(photo.photoAddr).ofPath(photo.sourceAddr)
                    .ofResetView(true).ofFadeDur(0)
                    .ofEmptyColor(Color.rgb(0xf1, 0xf1, 0xf1))
                    .ofImageSize(ImageSize.SIZE_L);

            // The photo is scaled to contentWidth keeping its aspect ratio, with the weight field
            // used as the width. For example, a 1000x3000 photo at width 900 gives ratio 0.9 and
            // height 2700. A height above 10000 shrinks the width in proportion, so 900x12000
            // becomes 750x10000.
            if (photo.weight > 0 && photo.height > 0) {
                int exceptWidth = this.contentWidth;

                float ratio = (float) exceptWidth / ((float) photo.weight);
                int exceptHeight = (int) (photo.height * ratio);

                if (exceptHeight > 10000) {
                    exceptWidth = exceptWidth * 10000 / exceptHeight;
                    exceptHeight = 10000;
                }

                options.ofWidth(exceptWidth);
                options.ofHeight(exceptHeight);
            }

            ImageLoader.getInstance().display(imageView, options, new ImageLoadListener() {
                @Override
                public void onLoaded(int w, String path, View view, final Bitmap bitmap) {

                    // A null context or bitmap leaves the photo view hidden.
                    if (context == null || bitmap == null) {
                        return;
                    }

                    photoView.setVisibility(View.VISIBLE);

                    imageView.setImageBitmap(bitmap);
                    fitImage(imageView, bitmap);
                }

                @Override
                public void onCached(String path, View view, Bitmap bitmap) {
                    photoView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Resizes from the decoded bitmap's real size with the same 10000 px cap. For example, a
     * 500x1000 bitmap at width 900 gets height 1800.
     */
    private void fitImage(ImageView imageView, Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        lp.width = contentWidth;
        lp.height = (int) (lp.width / ((float) bitmap.getWidth()) * bitmap.getHeight());

        if (lp.height > 10000) {
            lp.width = lp.width * 10000 / lp.height;
            lp.height = 10000;
        }

        imageView.requestLayout();
    }

    /**
     * Looks up keys 0 to size-1 and maps type 0 to the head, 1 to text, 2 to a photo and 3 to the
     * foot. An unknown type yields no view. Views are appended only when the container is a
     * ViewGroup, and their backgrounds are made transparent.
     */
    private void addViews(){

        if(items != null){

            int count = items.size();

            for (int i = 0; i < count; i++) {

                View v = null;

                ListType lt = items.get(i);

                switch (lt.type){
                    case 0:
                        v = createHeadView();
                        break;
                    case 1:
                        v = createTextView(i);
                        break;
                    case 2:
                        v = createPhotoView(i);
                        break;
                    case 3:
                        v = createFootView();
                        break;
                }

                if(v != null){
                    if(container != null && container instanceof ViewGroup){
                        v.setBackgroundColor(Color.TRANSPARENT);
                        ((ViewGroup)container).addView(v);
                    }
                }
            }
        }
    }

    /**
     * With several nodes the header shows the current time; with one node it shows that node's
     * date. The string is sliced by position, characters 0–10 for yyyy-MM-dd and 11–16 for HH:mm.
     * A node's date must follow the same layout for the slices to line up.
     */
    private View createHeadView(){

        View vContent = inflater.inflate(R.layout.item_node_detail_head, (ViewGroup)container, false);

        String dateStr = "";

        if(nodes.size() > 1){
            dateStr = DateUtils2.formatTimeWithPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        else{

            WMNode info = nodes.get(0);
            dateStr = info.getDate();
        }

        TextView nodeDate =(TextView) vContent.findViewById(R.id.node_date);

        Typeface typeFace = FontManager.getTypeface(context, AppResources.getString(R.string.future_font));

        nodeDate.setTypeface(typeFace);
        nodeDate.setText(StringUtils.substringRange(dateStr, 0, 10));

        ((TextView)vContent.findViewById(R.id.node_time)).setText(StringUtils.substringRange(dateStr, 0+11, 5+11));
        ((TextView)vContent.findViewById(R.id.node_week)).setText(DateUtils2.getWeekdayName(context, DateUtils2.parseDefaultDate(dateStr)));

        // Relies on creator being set, which setNodes does before calling addViews. The avatar
        // uses the creator's photo as both path and URL, with a default icon as fallback.
        ImageOptions photoOptions = ImageOptions.getDefaultOption();

        photoOptions.ofPath(creator.getPhoto());
        photoOptions.ofUrl(creator.getPhoto());
        photoOptions.ofImageSize(ImageSize.SIZE_SSS);
        photoOptions.ofDefaultImage(R.drawable.ic_default_icon);
        photoOptions.ofEmptyColor(Color.TRANSPARENT);
        photoOptions.ofFadeDur(0);

        ImageLoader.getInstance().display((CircleTextImageView) vContent.findViewById(R.id.detail_avatar), photoOptions);
        return vContent;
    }

    /**
     * For a text segment the sign holds the text itself, which toDisplayText turns into the shown
     * string.
     */
    private View createTextView(int poi){

        View vContent = inflater.inflate(R.layout.item_node_detail_text, (ViewGroup)container, false);
        PhotoTagParser.PhotoSegment hs = (PhotoTagParser.PhotoSegment)items.get(poi).data;
        ((TextView)vContent.findViewById(R.id.node_content)).setText(PhotoTagParser.toDisplayText(hs.sign));

        return vContent;
    }

    /**
     * measure(0, 0) measures the views appended so far with unspecified bounds. A measured height
     * between 1 and 599 px becomes top padding that brings the total to 600. For example, a height
     * of 450 gives 150 px of padding.
     */
    private View createFootView(){

        View vContent = inflater.inflate(R.layout.item_node_detail_foot, (ViewGroup)container, false);

        ((WMTextView)vContent.findViewById(R.id.foot_creator)).setText(creator.getShowName());

        container.measure(0, 0);

        // 内容不足 600 像素时用顶部留白补足
        if(container.getMeasuredHeight() > 0 && container.getMeasuredHeight() < 600){
            vContent.setPadding(vContent.getPaddingLeft(), 600 - container.getMeasuredHeight(), vContent.getPaddingRight(), vContent.getPaddingBottom());
        }

        return vContent;
    }

    /**
     * The view starts GONE, so a photo that never loads takes no space.
     */
    public View createPhotoView(int poi) {

        View vPhoto = inflater.inflate(R.layout.item_node_detail_photo, (ViewGroup)container, false);
        PhotoTagParser.PhotoSegment hs = (PhotoTagParser.PhotoSegment)items.get(poi).data;

        vPhoto.setVisibility(View.GONE);

        bindPhoto(vPhoto, hs);
        return vPhoto;
    }

    /**
     * A null or empty list returns with no views added and no creator set, although the field
     * still stores the list.
     */
    public void setNodes(ArrayList<WMNode> nodes){

        this.nodes = nodes;

        if(this.nodes == null || this.nodes.size() == 0){
            return;
        }

        int i = 0;
        items.put(i++,  new ListType(0, null));  // head

        photosByKey.clear();

        for (WMNode node : this.nodes) {

            // Each node gets its own map so that its signs can be checked against earlier nodes
            // before merging. mergePhotoPositions also rewrites node.content on the caller's
            // object.
            HashMap<String, WMPhoto> mPhotosByKey = new HashMap<>();
            node.content = PhotoListUtils.mergePhotoPositions(mPhotosByKey, node.photos, node.content);
            List<PhotoTagParser.PhotoSegment> segments = PhotoTagParser.parse(node.content);

            for (PhotoTagParser.PhotoSegment p : segments) {

                // Type 0 is text and is kept only when its tag is not blank. Type 1 is a photo and
                // is kept only when this node has a photo under that sign.
                if(p.type == 0){
                    if(!StringUtils.isBlank(p.toTag())){
                        items.put(i++, new ListType(1, p));
                    }
                }
                else if(p.type == 1){

                    if(mPhotosByKey.get(p.sign) != null){

                        // 与前面节点的图片重名时换一个新的标识
                        if(photosByKey.containsKey(p.sign)){
                            // The segment sign and the map key are renamed together, so bindPhoto
                            // still finds the photo under the new code generated against
                            // photosByKey.
                            WMPhoto photo = mPhotosByKey.remove(p.sign);
                            String newSign = UniqueCodeGenerator.generateCode(photosByKey);
                            p.sign = newSign;
                            mPhotosByKey.put(newSign, photo);
                        }
                        items.put(i++, new ListType(2, p));
                    }
                }
            }

            // Merging only after the node is done lets the following nodes detect clashes with
            // these signs.
            photosByKey.putAll(mPhotosByKey);
            segments.clear();
        }

        items.put(i++, new ListType(3, null)); // foot

        // Several nodes are credited to the current user. A single node is credited to its poster,
        // falling back to the current user.
        if(this.nodes.size() > 1){
            creator = WMUser.getSelf();
        }
        else{
            creator = this.nodes.get(0).postUser;

            if(creator == null){
                creator = WMUser.getSelf();
            }
        }

        // Runs last because the head and foot views read creator and the items map.
        addViews();
    }
}
