/*
 * Provides the shared frame for each zone list item: an avatar, a content container that
 * subclasses fill, and a comment area with up to four visible comments plus a "more" row.
 * Construction inflates the base layout, caches the avatar and container views, then calls the
 * subclass hook onViewCreate, which adds its own layouts through addContentLayout. Callers then
 * bind data, attach click listeners to the avatar or content, and pass a comment list to
 * loadComments. Comment nicknames and replied-to comments are resolved through the user and
 * comment caches.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.CommentCache;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.factory.ItemBinder;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.BaseData;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItem<T extends BaseData> extends RelativeLayout implements ItemBinder<T>{

    private CircleTextImageView avatarImg;
    private LinearLayout contentContainer;
    private LinearLayout commentContainer;

    public BaseItem(Context context) {
        this(context, null);
    }

    /**
     * The order matters: initBase must find contentContainer before onViewCreate calls
     * addContentLayout. onViewCreate runs inside the superclass constructor, so a subclass field
     * given an initializer would be overwritten after the hook assigns it.
     */
    public BaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_zone_node_item_base, this, true);
        initBase();
        onViewCreate(inflater);
    }

    /**
     * Rebuilds one comment row. It shows the row and stamps its time as MM.dd HH:mm. It then
     * appends the sender nick, an optional reply marker plus the replied-to nick, a colon, and the
     * content with line breaks turned into spaces, so the content never adds lines of its own.
     */
    private void fillCommentContent(View.OnClickListener clickListener, View commentItemView, Comment comment) {
        commentItemView.setVisibility(View.VISIBLE);
        TextView commentTV = (TextView) commentItemView.findViewById(R.id.comment_content);
        TextView commentTimeTV = (TextView) commentItemView.findViewById(R.id.comment_time);
        commentTimeTV.setText(DateUtils2.formatTimeWithPattern(comment.getPost_date(), "MM.dd HH:mm"));
        int appColor = getContext().getResources().getColor(R.color.app_color);
        int textColor = getContext().getResources().getColor(R.color.font_black);
        // Clearing first is needed because the text is built by appending, and this row may still
        // hold text from an earlier call.
        commentTV.setText("");
        commentTV.append(StringUtils.colorize(getNickFromComment(comment), appColor, 0, -1));
        //评论
        Comment commented = CommentCache.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
        if (commented != null) {
            commentTV.append(StringUtils.colorize(getContext().getString(R.string.reply), textColor, 0, -1));
            commentTV.append(StringUtils.colorize(getNickFromComment(commented), textColor, 0, -1));
        }
        commentTV.append(StringUtils.colorize(":", appColor, 0, -1));
        commentTV.append(StringUtils.colorize(StringUtils.trimOrEmpty(comment.getContent()).replace("\n", " "), textColor, 0, -1));
        commentItemView.setOnClickListener(clickListener);
    }

    /**
     * Returns the fixed self label when the sender is the signed-in user or has id "-1". Otherwise
     * it returns the cached display name, or a single space when the sender is not in the cache.
     */
    private String getNickFromComment(Comment comment) {
        String nick = "";
        if (UserSession.getUserId().equals(comment.getSender_id()) || "-1".equals(comment.getSender_id())) {
            nick = "我";
        } else {
            User user = UserCache.getInstance(getContext()).findByUid(comment.getSender_id());
            if (user == null) {
               return " ";
            }
            return user.getShowName();
        }
        return nick;
    }

    private void initBase(){
        avatarImg = (CircleTextImageView) findViewById(R.id.node_icon);
        avatarImg.setBorderWidth(5);
        avatarImg.setBorderColor(Color.WHITE);
        contentContainer = (LinearLayout) findViewById(R.id.node_content_container);
        commentContainer = (LinearLayout) findViewById(R.id.node_comment_container);
    }

    /**
     * Inflates with this item as the parent only to resolve layout params, then appends the view
     * to the content container at full width and wrapped height. Layouts stack in call order.
     */
    public View addContentLayout(@LayoutRes int contentLayoutId){
        View view = LayoutInflater.from(getContext()).inflate(contentLayoutId, this, false);
        contentContainer.addView(view, -1, -2);
        return view;
    }

    public void setAvatarImgOnClickListener(View.OnClickListener onClickListener) {
        avatarImg.setOnClickListener(onClickListener);
    }

    public void setContentClickListener(View.OnClickListener listener) {
        contentContainer.setOnClickListener(listener);
    }

    public void setContentLongClickListener(View.OnLongClickListener listener) {
        contentContainer.setOnLongClickListener(listener);
    }

    /**
     * Shows the first comment in the top slot and the newest comments in the lowest slots; a null
     * or empty list hides the whole area. With 6 comments, comment_1 gets index 0 and
     * comment_4/3/2 get 5/4/3; indices 1 and 2 are skipped and the more row shows 6. With 3
     * comments, comment_4 gets 2, comment_3 gets 1, and comment_2 stays hidden.
     */
    public void loadComments(View.OnClickListener clickListener, List<Comment> comments) {
        if (comments == null || comments.size() == 0) {
            commentContainer.setVisibility(View.GONE);
            return;
        }
        commentContainer.setVisibility(View.VISIBLE);
        View comment_1 = commentContainer.findViewById(R.id.comment_1);
        Comment comment = comments.get(0);
        fillCommentContent(clickListener, comment_1, comment);
        List<View> views = new ArrayList<>();
        views.add(commentContainer.findViewById(R.id.comment_2));
        views.add(commentContainer.findViewById(R.id.comment_3));
        views.add(commentContainer.findViewById(R.id.comment_4));
        // Slots are hidden first because they may still show comments from an earlier call.
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
        // Fill the remaining slots with the latest comments, from the bottom up
        int commentIndex = comments.size() - 1;
        int viewIndex = views.size() - 1;
        // commentIndex stops above 0 so the first comment, already shown in comment_1, is not
        // repeated.
        while (commentIndex > 0 && viewIndex >= 0) {
            comment = comments.get(commentIndex);
            View view = views.get(viewIndex);
            fillCommentContent(clickListener, view, comment);
            commentIndex--;
            viewIndex--;
        }
        // The more row appears only when the list has more comments than the four slots hold.
        if (comments.size() > views.size() + 1) {
            commentContainer.findViewById(R.id.comment_more).setVisibility(View.VISIBLE);
            TextView moreTV = (TextView) commentContainer.findViewById(R.id.comment_more).findViewById(R.id.more_text);
            moreTV.setText(String.format(getContext().getString(R.string.group_comment_more), comments.size()));
            commentContainer.findViewById(R.id.comment_more).setOnClickListener(clickListener);
        } else {
            commentContainer.findViewById(R.id.comment_more).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for null data. The avatar comes from the session for the current user and from
     * the data's user photo otherwise.
     */
    public void updateBaseUI(T data) {
        if (data != null) {
            findViewById(R.id.read_status).setVisibility(data.isUnRead()?View.VISIBLE:View.GONE);
            if (UserSession.getUserId().equals(data.getUser().getUid())) {
                avatarImg.loadImage(UserSession.getAvatar(), R.drawable.ic_default_icon);
            } else {
                ImageLoader.getInstance().displayPlaceholder(avatarImg, ImageSize.SIZE_SSS, data.getUser().getPhoto(), R.drawable.ic_default_icon);
            }
        }
    }
}
