/*
 * Renders an IMPiTuMessage as a chat row whose look depends on who sent it and whether it is
 * complete. onCreateView stores a PiTuHolder in the row's tag. onBindView converts the raw
 * Message, picks the bubble by sender and then takes one of two paths. A complete message shows
 * the full image, a button that sets it as the group's background and a tap that opens a popup. An
 * incomplete one shows its two halves and, for the receiver only, a tap that opens PiTuActivity.
 * Group data is reached from the conversation id through GroupChatDbHelper and GroupCache.
 */
package com.norvilia.loveyou.module.im.provider;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupChat;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.module.group.api.GroupApi;
import com.norvilia.loveyou.module.im.PiTuActivity;
import com.norvilia.loveyou.ui.imageview.HalfImageView;
import com.norvilia.loveyou.ui.popup.PiTuPopup;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class PiTuMessageProvider extends ItemProvider<IMPiTuMessage> {
    private static final String TAG = PiTuMessageProvider.class.getSimpleName();

    private String lastContent;

    public PiTuMessageProvider(Context context, UIMessage uiMessage) {
        super(context, uiMessage);
    }

    @Override
    public IMPiTuMessage messageTo(Message message) {
        return MessageUtils.messageToIMPiTuMessage(message);
    }

    @Override
    public Spannable getContentSummary(Message message) {
        // Every message of this type has an empty summary.
        return new SpannableString("");
    }

    @Override
    public View onCreateView(Context context, ViewGroup container) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_provider_pitu_item,container,false);
        // Each row keeps its own PiTuHolder, so the lastContent check in onBindView works per row.
        rootView.setTag(new PiTuHolder(rootView));
        return rootView;
    }


    @Override
    public void onBindView(View view, int position, Message message) {
        final IMPiTuMessage piTu = messageTo(message);
        PiTuHolder holder = (PiTuHolder)view.getTag();
        // The whole bind, click listeners included, is skipped when the extra string matches the
        // last message bound to this row.
        if(!piTu.getExtraStr().equals(holder.lastContent)){
            holder.lastContent = piTu.getExtraStr();
            // The sender side picks both the right or left bubble and which wait text resource is
            // shown.
            boolean isSelf = LeanIM.getInstance().selfUid().equals(piTu.getFrom());
            if(isSelf){
                holder.rootView.setBackgroundResource(R.drawable.selector_lean_im_conversation_bg_right);
                holder.waitView.setText(R.string.pitu_wait_other);
            }else{
                holder.rootView.setBackgroundResource(R.drawable.selector_lean_im_conversation_bg_left);
                holder.waitView.setText(R.string.pitu_wait_me);
            }

            // Only the value 1 counts as complete; any other value takes the half-image path.
            if(piTu.getIsComplete() == 1){
                //完成的拼图
                holder.halfImageView.showFullImage(piTu.getCompleteSource(),piTu.getCompleteImg());
                holder.textView.setText(R.string.pitu_finish_pitu_task);
                holder.waitView.setVisibility(View.GONE);
                holder.buttonView.setVisibility(View.VISIBLE);
                // The button is shown but disabled when the complete image name is empty, since
                // the background value is built from that name.
                holder.buttonView.setEnabled(!StringUtils.isEmpty(piTu.getCompleteImg()));
                holder.buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgent.logEvent("IM_MENU_PINTU_SET_BACKGROUND2");
                        // Finds the group by going from the conversation id to a group chat record
                        // and then to a cached Group; if either lookup returns null, nothing is
                        // set and a failure toast is shown.
                        GroupChat groupChat = GroupChatDbHelper.getInstance(getContext()).queryGroupChatByChatId(piTu.getConversationId());
                        boolean isSetSuccessful = false;
                        if(groupChat!=null){
                            Group group = GroupCache.getInstance(getContext()).findByGroupId(groupChat.getGroupId());
                            if(group!=null){
                                // The context must be an Activity here, and the background value
                                // is the complete image name appended to the prefix returned by
                                // Api.
                                GroupApi.setBackground((Activity) getContext(),group,Api.qiNiu()+piTu.getCompleteImg());
                                isSetSuccessful = true;
                            }
                        }
                        if(!isSetSuccessful){
                            ToastUtils.show("设置失败");
                        }
                    }
                });
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the popup needs the context to be a BaseActivity.
                        PiTuPopup.show((BaseActivity) getContext(),holder.halfImageView,
                                piTu.getCompleteSource(),piTu.getCompleteImg());
                    }
                });
            }else{
                //未完成的拼图
                holder.halfImageView.setLeftHalfPiTu(piTu.leftPiTu());
                holder.halfImageView.setRightHalfPiTu(piTu.rightPiTu());
                holder.textView.setText(R.string.pitu_publish_pitu_task);
                holder.waitView.setVisibility(View.VISIBLE);
                holder.buttonView.setVisibility(View.GONE);
                // For the sender the listener is cleared and the row made unclickable, so a reused
                // row does not keep a listener set by an earlier bind.
                if(isSelf){
                    holder.rootView.setOnClickListener(null);
                    holder.rootView.setClickable(false);
                }else{
                    // The receiver opens PiTuActivity for the space of this message's conversation.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupChat groupChat = GroupChatDbHelper.getInstance(getContext()).queryGroupChatByChatId(piTu.getConversationId());
                            // If no group chat matches the conversation, PiTuActivity is still
                            // started, with a null group id.
                            PiTuActivity.start(getContext(), groupChat == null ? null : groupChat.getGroupId(), piTu);
                        }
                    });
                }
            }

        }
    }


    @Override
    public View getEventView(View view){
        // The whole row receives events; the tag is not consulted.
        return view;
    }

    /**
     * Holds the row's child views, looked up once by id, plus lastContent, the extra string of the
     * message last bound to this row.
     */
    public static class PiTuHolder {

        public View rootView;
        public TextView textView;
        public HalfImageView halfImageView;

        public TextView waitView;
        public TextView buttonView;

        public String lastContent;

        public PiTuHolder(View rootView) {
            this.rootView = rootView;
            this.textView = (TextView) rootView.findViewById(R.id.pitu_text);
            this.halfImageView = (HalfImageView)rootView.findViewById(R.id.half_image);
            this.waitView = (TextView)rootView.findViewById(R.id.pitu_wait);
            this.buttonView = (TextView)rootView.findViewById(R.id.pitu_button);
        }

    }

}
