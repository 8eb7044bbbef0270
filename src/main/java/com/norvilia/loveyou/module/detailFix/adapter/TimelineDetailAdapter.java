/*
 * Shows one timeline post as a ListView. rebuildItems flattens the TimeLineDetail into listItems,
 * a map from adapter position to a typed row: header, text, photo, video, audio, map or comment.
 * getView then sends each row to the binder for its type. notifyDataSetChanged is overridden to
 * rebuild that map first, so setDetail, setComments, addComment and removeComment all refresh
 * through one path. Photo and video rows share photos, photoMap, photoIndexMap and photoViews with
 * a full-screen PhotoViewPopup, so paging there scrolls the list and closing it animates back to
 * the matching view. itemKeys lets recycled views skip rebinding when they already show the same
 * data.
 */
package com.norvilia.loveyou.module.detailFix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.User;
import com.dalriria.uikit.font.FontManager;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.TimeLineDetail;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.base.ListType;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageLoaderUtils;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.common.UserInfoDialog;
import com.norvilia.loveyou.module.detailFix.adapter.item.AudioDetailItem;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.map.MapUtils;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.ui.popup.listener.OnIndexListener;
import com.norvilia.loveyou.ui.popup.listener.OnPositionListener;
import com.norvilia.loveyou.ui.popup.PhotoViewPopup;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.PhotoListUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 时间线详情的适配器
 */
public class TimelineDetailAdapter extends BaseAdapter {

    /**
     * Callback fired when a comment row is tapped, with that row's Comment; it is stored in
     * commentClickListener and cleared by clearData.
     */
    public interface CommentClickListener{
        void onCommentClick(Comment comment);
    }


    private Context context;
    private TimeLineDetail detail;
    /**
     * May stay null. rebuildItems appends one row per entry after all content rows, and addComment
     * creates the list on first use.
     */
    private List<Comment> comments;

    /**
     * Segments parsed from detail.content; type 0 is text and type 1 references a media item by
     * sign.
     */
    private List<PhotoTagParser.PhotoSegment> contentItems = new ArrayList<>();
    /**
     * Media in content order, keeping only segments that resolved to a non-empty WMPhoto. The same
     * list is given to PhotoViewPopup, so a popup index equals an index here.
     */
    private List<WMPhoto> photos = new ArrayList<>();
    /**
     * sign → WMPhoto, filled by PhotoListUtils.mergePhotoPositions; every media segment is looked
     * up here by its sign.
     */
    HashMap<String, WMPhoto> photoMap = new HashMap<>();
    /**
     * Target display width for photos: screen width minus 36dp.
     */
    private int imageWidth;
    private LayoutInflater inflater;
    /**
     * convertView hashCode → string of the data it last bound; binders compare against it to skip
     * reloading images and re-attaching listeners.
     */
    private SparseArray<String> itemKeys = new SparseArray<>();
    /**
     * Adapter position → row. Keys are handed out from 0 upward with no gaps, so getCount can
     * return the map size.
     */
    private HashMap<Integer, ListType>  listItems = new HashMap<>();
    /**
     * Index in photos → adapter position of its row, not counting ListView header views.
     */
    private SparseArray<Integer> photoIndexMap = new SparseArray<>();
    /**
     * Index in photos → the image view most recently bound for it, used as the target the popup
     * shrinks back into.
     */
    private SparseArray<View> photoViews = new SparseArray<>();
    private CommentClickListener commentClickListener;
    private ListView listView;
    /**
     * Height cap in pixels. A taller image is clamped to it, and its width shrinks in the same
     * ratio.
     */
    private final int maxImageHeight = 10000;


    public TimelineDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // For example, if 36dp is 108px on a 1080px-wide screen, photos are laid out 972px wide.
        imageWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(36.0F);
    }

    /**
     * Resizes the view to imageWidth and the bitmap's aspect ratio. With imageWidth 1000 and a
     * 500×20000 bitmap, the height would be 40000, so it becomes 10000 and the width becomes
     * 1000*10000/40000 = 250. A null bitmap leaves the layout unchanged.
     */
    private void scaleImageView(ImageView view, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = (int) ((float)(imageWidth * bitmap.getHeight()) / bitmap.getWidth());
        if (layoutParams.height > maxImageHeight) {
            layoutParams.width = imageWidth * maxImageHeight / layoutParams.height ;
            layoutParams.height = maxImageHeight;
        }
        view.requestLayout();
    }

    /**
     * Each tap builds a new popup over the whole photos list, opening at selectPhotoIndex. A value
     * below 0 (photos.indexOf found nothing) is clamped to the first photo. The context must be a
     * BaseActivity for the cast to succeed.
     */
    private void bindPhotoClick(WMImageView photoView, final int selectPhotoIndex) {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhotoViewPopup popup = new PhotoViewPopup((BaseActivity) getContext(), photos);
                popup.setPageListener(new OnPositionListener() {
                    @Override
                    public void onPosition(int position) {
                        // Maps the popup page to its list row and adds the header count. For
                        // example, photo 1 at row 3 with one header gives index 4; if rows 0–2 are
                        // visible, the list jumps to 4. Rows already on screen are not scrolled.
                        Integer key = photoIndexMap.get(position);
                        if (key != null) {
                            int index = key + listView.getHeaderViewsCount();
                            if (index < listView.getFirstVisiblePosition() || index > listView.getLastVisiblePosition()) {
                                listView.setSelection(index);
                            }
                        }
                    }
                });
                popup.setDismissListener(new OnIndexListener() {
                    @Override
                    public void onIndex(int index) {
                        // Passes the view last bound for that photo index, or null if none has
                        // been bound since the last rebuild.
                        popup.dismissToView(photoViews.get(index));
                    }
                });
                popup.showAtIndex(selectPhotoIndex < 0 ? 0 : selectPhotoIndex, v);
            }
        });
    }

    /**
     * The segment's sign must be in photoMap; rebuildItems only creates media rows for signs that
     * resolved there. The remote URL and the local source path both go into the options, along
     * with a light grey placeholder and no fade.
     */
    private void bindPhoto(final WMImageView photoView, final PhotoTagParser.PhotoSegment item) {
        final WMPhoto photo = photoMap.get(item.sign);
        ImageOptions options = ImageOptions.getDefaultOption().ofUrl(photo.photoAddr).ofPath(photo.sourceAddr).ofResetView(true).ofFadeDur(0).ofEmptyColor(Color.rgb(241, 241, 241)).ofImageSize(ImageSize.SIZE_L);
        // When the stored weight (used as width) and height are both positive, the size is
        // reserved before loading with the same clamp as scaleImageView. Otherwise the view is
        // sized only when the bitmap arrives.
        if (photo.weight > 0 && photo.height > 0) {
            int width = imageWidth;
            int height = (int) ((float) (imageWidth * photo.height) / photo.weight);
            if (height > maxImageHeight) {
                width = imageWidth * maxImageHeight / height ;
                height = maxImageHeight;
            }
            options.ofWidth(width);
            options.ofHeight(height);
        }
        ImageLoader.getInstance().display(photoView, options, new ImageLoadListener() {
            @Override
            public void onLoaded(int position, String url, View view, Bitmap bitmap) {
                // clearData nulls the context, so a load that finishes after teardown no longer
                // touches the view.
                if (getContext() != null) {
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setImageBitmap(bitmap);
                    scaleImageView(photoView, bitmap);
                }
            }

            @Override
            public void onCached(String url, View view, Bitmap bitmap) {
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * The header row. For a publishTime laid out as yyyy-MM-dd HH:mm:ss, characters 0–10 give the
     * date and 11–16 give hours and minutes. The weekday is computed from the parsed time.
     */
    public View getHeadView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_head, parent, false);
        }
        TextView nodeDate = (TextView) convertView.findViewById(R.id.node_date);
        nodeDate.setTypeface(FontManager.getTypeface(getContext(), getContext().getResources().getText(R.string.future_font).toString()));
        nodeDate.setText(StringUtils.substringRange(detail.publishTime, 0, 10));
        ((TextView) convertView.findViewById(R.id.node_time)).setText(StringUtils.substringRange(detail.publishTime, 11, 16));
        ((TextView) convertView.findViewById(R.id.node_week)).setText(DateUtils2.getWeekdayName(getContext(), DateUtils2.parseDefaultDate(detail.publishTime)));
        // Without an author the session user's avatar is shown, and tapping it does nothing.
        String avatar = detail.author != null ?detail.author.getPhoto() : UserSession.getAvatar() ;
        ImageOptions avatarOptions = ImageOptions.getDefaultOption();
        avatarOptions.ofPath(avatar);
        avatarOptions.ofUrl(avatar);
        avatarOptions.ofImageSize(ImageSize.SIZE_SSS);
        avatarOptions.ofEmptyColor(0);
        avatarOptions.ofFadeDur(0);
        avatarOptions.ofDefaultImage(R.drawable.ic_default_icon);
        ImageLoader.getInstance().display((CircleTextImageView) convertView.findViewById(R.id.detail_avatar), avatarOptions);
        convertView.findViewById(R.id.detail_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail.author != null) {
                    new UserInfoDialog(getContext()).loadFriend(detail.author.getUid()).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Appends to the list given to setComments, which is the caller's own list object. A new list
     * is created only when none exists. The call then goes through setComments so the rows are
     * rebuilt.
     */
    public void addComment(Comment comment){
        if (comments != null) {
            comments.add(comment);
        } else {
            comments = new ArrayList<>();
            comments.add(comment);
        }
        setComments(comments);
    }

    /**
     * Storing null makes rebuildItems produce no rows, so getCount becomes 0.
     */
    public void setDetail(TimeLineDetail detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Before a detail is set, the comments are only stored; setDetail later rebuilds with them.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
        if (detail != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Binds a text segment's toTag() output into node_content. The row's data is always a
     * PhotoSegment of type 0, as placed there by rebuildItems.
     */
    public View getTextView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_text, parent, false);
        }
        if (itemKeys.get(convertView.hashCode()) == null || !itemKeys.get(convertView.hashCode()).equals(listItems.get(position).data) ) {
            PhotoTagParser.PhotoSegment item = (PhotoTagParser.PhotoSegment) listItems.get(position).data;
            ((TextView) convertView.findViewById(R.id.node_content)).setText(item.toTag());
            itemKeys.put(convertView.hashCode(), String.valueOf(listItems.get(position).data));
        }

        return convertView;
    }

    public void rebuildItems(){
        // The position maps are cleared before the null check, so a missing detail leaves an empty
        // list rather than stale rows.
        listItems.clear();
        photoIndexMap.clear();
        photoViews.clear();
        if (detail == null) {
            return;
        }

        // Position 0 is always the header row.
        listItems.put(0, new ListType(0, null));
        photoMap.clear();
        // detail.content is overwritten with the string returned by the merge, which also refills
        // photoMap from detail.photos.
        detail.content = PhotoListUtils.mergePhotoPositions(photoMap, detail.photos, detail.content);
        contentItems.clear();
        contentItems = PhotoTagParser.parse(detail.content);

        photos.clear();
        int photoListIndex = 0;
        int itemIndex = 1;
        // Example: content [text, photo A, blank text, video B] gives rows 0 header, 1 text, 2
        // photo, 3 video. photoIndexMap becomes {0→2, 1→3} and photos becomes [A, B].
        for (int i = 0; i < contentItems.size(); i++) {
            // segment type 0: text, 1: photo
            if (contentItems.get(i).type == 0) {
                if (!StringUtils.isBlank(contentItems.get(i).toTag())) {
                    listItems.put(itemIndex ++, new ListType(1, contentItems.get(i)));
                }
            } else if (contentItems.get(i).type == 1) {
                WMPhoto photo = photoMap.get(contentItems.get(i).sign);
                // A segment whose sign has no photo, or whose photo is empty, produces no row and
                // no index in photos.
                if (photo == null || photo.isEmpty()) {
                    continue;
                }
                // The photo index is recorded against this row before itemIndex advances, so both
                // counters stay aligned with the row about to be added.
                photoIndexMap.put(photoListIndex ++, itemIndex);
                // WMPhoto type 2 becomes row type 3 (video) and type 3 becomes row type 4 (audio).
                // Any other value is shown as row type 2 (photo).
                switch (photo.type) {
                    case 2: // video
                        listItems.put(itemIndex ++, new ListType(3, contentItems.get(i)));
                        break;

                    case 3: // audio
                        listItems.put(itemIndex ++, new ListType(4, contentItems.get(i)));
                        break;

                    default:
                        listItems.put(itemIndex ++, new ListType(2, contentItems.get(i)));
                        break;
                }
                photos.add(photo);
            }
        }
        if (!StringUtils.isEmptyOrNull(detail.nodeLat) && !StringUtils.isEmptyOrNull(detail.nodeLng)) {
            // Both strings go through Double.parseDouble, which throws NumberFormatException on
            // non-numeric text.
            final LatLng latLng = new LatLng(Double.parseDouble(detail.nodeLat), Double.parseDouble(detail.nodeLng));
            final Location location = new Location();
            location.setLatLng(latLng);
            location.setAddress(detail.nodeAddr);
            // The map row is added only when both coordinates are non-zero, so a point exactly on
            // the equator or the prime meridian gets none.
            if (Math.abs(latLng.latitude) > 0 && Math.abs(latLng.longitude) > 0) {
                listItems.put(itemIndex ++, new ListType(5, location));
            }
        }
        // Comments are appended last, so they fill the final comments.size() positions;
        // getCommentView relies on this to place its divider.
        if (comments != null) {
            for (int i =0 ;i < comments.size();i++) {
                listItems.put(itemIndex++, new ListType(6, comments.get(i)));
            }
        }
    }

    /**
     * Removes the first entry equal to comment, if any, then rebuilds through setComments.
     */
    public void removeComment(Comment comment){
        if (comments != null) {
            comments.remove(comment);
        }
        setComments(comments);
    }

    /**
     * Photo rows share their layout with video rows, so the play overlay is hidden explicitly.
     */
    public View getPhotoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_photo, parent, false);
        }
        final PhotoTagParser.PhotoSegment data = (PhotoTagParser.PhotoSegment) listItems.get(position).data;
        WMImageView photoView = (WMImageView) convertView.findViewById(R.id.tw_photo);
        convertView.findViewById(R.id.tw_player).setVisibility(View.GONE);
        // Updated on every call, even when binding is skipped, so the popup's dismiss target is
        // the view currently showing this photo.
        photoViews.put(photos.indexOf(photoMap.get(data.sign)), photoView);
        if (itemKeys.get(convertView.hashCode()) == null || !itemKeys.get(convertView.hashCode()).equals(String.valueOf(listItems.get(position).data)) ) {
            WMPhoto photo = photoMap.get(data.sign);

            bindPhotoClick(photoView, photos.indexOf(photo));
            bindPhoto(photoView, data);
            itemKeys.put(convertView.hashCode(), String.valueOf(listItems.get(position).data) );
        }
        return convertView;
    }

    public void clearData(){
        photoIndexMap.clear();
        photoViews.clear();
        listItems.clear();
        context = null;
        inflater = null;
        commentClickListener = null;
    }

    /**
     * Same layout as a photo row, with the play overlay shown. Tapping the overlay opens
     * VideoPlayerActivity, which requires the context to be an Activity.
     */
    public View getVideoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_photo, parent, false);
        }
        final PhotoTagParser.PhotoSegment data = (PhotoTagParser.PhotoSegment) listItems.get(position).data;
        WMImageView photoView = (WMImageView) convertView.findViewById(R.id.tw_photo);
        convertView.findViewById(R.id.tw_player).setVisibility(View.VISIBLE);
        // Recorded before the itemKeys check so paging and dismissing in the popup find this view;
        // video items are part of photos too.
        photoViews.put(photos.indexOf(photoMap.get(data.sign)), photoView);
        if (itemKeys.get(convertView.hashCode()) == null || !itemKeys.get(convertView.hashCode()).equals(String.valueOf(listItems.get(position).data)) ) {
            bindPhoto(photoView, data);
            convertView.findViewById(R.id.tw_player).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WMPhoto photo = photoMap.get(data.sign);
                    VideoPlayerActivity.startWithPhoto((Activity) context, photo, false);
                }
            });
            itemKeys.put(convertView.hashCode(), String.valueOf(listItems.get(position).data) );
        }
        return convertView;
    }

    /**
     * Rebound on every call with no itemKeys check. The address line is hidden when empty, and the
     * image is a static map built from the coordinates.
     */
    public View getMapView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_map, parent, false);
        }

        final Location location = (Location) listItems.get(position).data;
        ImageView photoView = (ImageView) convertView.findViewById(R.id.static_map);
        TextView mapAddress = (TextView) convertView.findViewById(R.id.static_map_address);
        if (!StringUtils.isEmptyOrNull(location.getAddress())) {
            mapAddress.setText(location.getAddress());
            mapAddress.setVisibility(View.VISIBLE);
        } else {
            mapAddress.setVisibility(View.GONE);
        }
        ImageLoaderUtils.display(MapUtils.buildStaticMapUrl(location.getLatLng().latitude, location.getLatLng().longitude), photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                // Opens MapActivity with type 0 and the Location this row was built from.
                intent.putExtra("type", 0);
                intent.putExtra("location", location);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Audio rows use an AudioDetailItem built in code rather than inflated, and rebind on every
     * call.
     */
    public View getAudioView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new AudioDetailItem(getContext());
        }
        PhotoTagParser.PhotoSegment data = (PhotoTagParser.PhotoSegment) listItems.get(position).data;
        WMPhoto photo = photoMap.get(data.sign);
        ((AudioDetailItem) convertView).bindPhoto(position, photo.toPhoto());

        return convertView;
    }

    /**
     * The holder is created once per inflated view and kept in its tag, so recycled views skip the
     * findViewById lookups.
     */
    public View getCommentView(int position, View convertView, ViewGroup parent){
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment_view, parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        if (itemKeys.get(convertView.hashCode()) == null || !itemKeys.get(convertView.hashCode()).equals(String.valueOf(listItems.get(position).data)) ) {
            final Comment comment = (Comment) listItems.get(position).data;
            User sender = UserCache.getInstance(getContext()).findByUid(comment.getSender_id());
            // A sender missing from UserCache becomes a blank User carrying only the uid, so the
            // name and avatar calls below still have an object.
            if (sender == null) {
                sender = new User(); sender.setUid(comment.getSender_id());
            }
            // The size constant is appended to the photo URL as a suffix string.
            holder.avatar.loadImage(sender.getPhoto() + ImageSize.SIZE_S, R.drawable.ic_default_icon);
            holder.name.setText(sender.getShowName());
            holder.date.setText(DateUtils2.formatTime(comment.getPost_date()));
            User receiver = UserCache.getInstance(getContext()).findByUid(comment.getRecv_id());
            if (receiver == null) {
                holder.content.setText(comment.getContent());
            } else {
                // Only the nick after the two-character prefix is colored. With nick "ab", the tip
                // is "回复ab" (length 4), so characters 2–4 are colored. With no nick, the tip is
                // "回复 " and only its space falls in the range.
                String tip = StringUtils.isEmptyOrNull(receiver.getNick()) ? "回复 " : "回复" + receiver.getNick();
                String fullText = tip + "：" + comment.getContent();
                holder.content.setText(StringUtils.colorize(fullText, context.getResources().getColor(R.color.app_color), 2, tip.length()));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(comment);
                    }
                }
            });
            itemKeys.put(convertView.hashCode(), String.valueOf(comment) );
        }
        // Because comments are the last rows, this position is the first comment row. For example,
        // 6 rows with 2 comments puts it at 4. The divider is shown only there.
        if (position == (getCount() - comments.size())) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // The separator line is hidden on the final row only.
        if (position == (getCount() -1)) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unknown positions return -1, which ListView treats as AdapterView.ITEM_VIEW_TYPE_IGNORE, so
     * their views are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return (listItems.get(position) == null ? -1 : listItems.get(position).type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is cast to ListView and kept for the popup's scrolling, so this adapter only
        // works inside a ListView.
        listView = (ListView) parent;

        switch (getItemViewType(position)){
            case 0: // head
                return getHeadView(position, convertView, parent);

            case 1: // text
                return getTextView(position, convertView, parent);

            case 2: // photo
                return getPhotoView(position, convertView, parent);

            case 3: // video
                return getVideoView(position, convertView, parent);

            case 4: // audio
                return getAudioView(position, convertView, parent);

            case 5: // location
                return getMapView(position, convertView, parent);

            case 6: // comment
                return getCommentView(position, convertView, parent);

            default:
                return convertView;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Row types 0 to 6 are produced, and ListView requires every type to be below this count.
        return 8;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the base notification, so the ListView's following getCount
        // and getView calls see the new layout.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Caches one comment row's child views. line is the separator between comments, and divider
     * marks the start of the comment block.
     */
    static class CommentViewHolder {
        CircleTextImageView avatar;
        TextView date;
        TextView name;
        TextView content;
        View layout;
        View line;
        View divider;

        public CommentViewHolder(View convertView) {
            this.layout = convertView.findViewById(R.id.comment_layout);
            this.avatar = (CircleTextImageView) convertView.findViewById(R.id.comment_icon);
            this.content = (TextView) convertView.findViewById(R.id.comment_content);
            this.date = (TextView) convertView.findViewById(R.id.comment_date);
            this.name = (TextView) convertView.findViewById(R.id.comment_name);
            this.line = convertView.findViewById(R.id.comment_line);
            this.divider = convertView.findViewById(R.id.comment_divide_line);
        }
    }
}
