/*
 * Shows one group setting as a switch screen and sends switch changes to the server; its title,
 * tip text and image come from resource ids passed to start. start packs those ids, the group and
 * the owner into a bundle under the "data" extra. onCreate runs initViews, which unpacks the
 * bundle, looks up a missing group or owner in the caches, and sets the switch from the group
 * status. Flipping the switch goes through onSwitchChanged, which may show one or two confirmation
 * dialogs before it calls GroupRequests.setGroupHidden; the switch is set and ACTION_UPDATE_GROUP
 * is broadcast only in the success callback.
 */
package com.norvilia.loveyou.module.group.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.login.BindMobileActivity;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.view.SwitchView;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class GroupSettingSwitchActivity extends BaseBarActivity
{
    /**
     * Both fields are assigned in initViews before the switch listener is attached, so
     * onSwitchChanged can read them.
     */
    Group group;
    GroupMember owner;
    
    public static void start(Context context, @NonNull Group group, @NonNull GroupMember owner,
            String groupId, @StringRes int titleId,
            @StringRes int textId, @DrawableRes int imageId)
    {
        // Every argument travels in this one Bundle under the "data" extra, and these keys must
        // match the ones initViews reads.
        Bundle bundle = new Bundle();
        bundle.putInt("text", textId);
        bundle.putInt("title", titleId);
        bundle.putInt("image", imageId);
        bundle.putString("group_id", groupId);
        bundle.putParcelable("group", group);
        bundle.putParcelable("group_owner", owner);
        
        Intent intent = new Intent(context, GroupSettingSwitchActivity.class);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_switch_view);
        this.setViewsVisible(new Integer[]{R.id.action_back});
        
        initViews();
    }
    
    /**
     * opened is the new switch state, and there are three paths. Turning on when the owner's top
     * type is 1 first needs a confirmed dialog, then either shows the bind-mobile dialog or sends
     * the request. Turning on with no stored mobile number shows only the bind-mobile dialog and
     * sends nothing. Every other case, including any turn-off, sends the request at once. Example:
     * opened false passes !opened, which is true, to setGroupHidden.
     */
    private void onSwitchChanged(final boolean opened)
    {
        if (opened && owner.getTopType() == 1)
        {
            final MessageDialog builder = new MessageDialog(GroupSettingSwitchActivity.this);
            builder.setDialogTitleRes(R.string.hide_space2);
            builder.setMessageRes(R.string.sticky_space_switch_hide);
            builder.setCancelButtonRes(R.string.think_again, null);
            builder.setSureButtonRes(R.string.continue_hide,new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    builder.dismiss();
                    // The mobile check runs only after the first dialog is confirmed, so a user
                    // without a number sees two dialogs in a row.
                    if(StringUtils.isEmpty(AppConfig2.getMobile()))
                    {
                        final MessageDialog bindMobileDialog = new MessageDialog(GroupSettingSwitchActivity.this);
                        bindMobileDialog.setDialogTitleRes(R.string.hide_space2);
                        bindMobileDialog.setMessageRes(R.string.hide_space_after_band_mobile);
                        bindMobileDialog.setCancelButtonRes(R.string.think_again,null);
                        bindMobileDialog.setSureButtonRes(R.string.go_band_mobile, new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                bindMobileDialog.dismiss();
                                startActivity(new Intent(GroupSettingSwitchActivity.this, BindMobileActivity.class));
                            }
                        }).show();

                    }
                    else
                    {
                        // Passes the inverse of opened, the same as the direct path below.
                        GroupRequests.setGroupHidden(GroupSettingSwitchActivity.this, group.getGroupId(), !opened, new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject jsonObject)
                            {
                                super.onSuccessData(jsonObject);
                                ((SwitchView)findChildView(findViewById(R.id.switch_btn),R.id.item_switch)).setOpened(opened);
                                // The switch is set to opened only here, once the request
                                // succeeds, and then the change is announced with the
                                // ACTION_UPDATE_GROUP broadcast.
                                GroupSettingSwitchActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                            }
                        });
                    }

                }
            }).show();
        }
        else if(opened &&StringUtils.isEmpty(AppConfig2.getMobile()))
        {
            // Reached when turning on with a top type other than 1 and no stored mobile number; no
            // request is sent on this path.
            final MessageDialog builder = new MessageDialog(GroupSettingSwitchActivity.this);
            builder.setDialogTitleRes(R.string.hide_space2);
            builder.setMessageRes(R.string.hide_space_after_band_mobile);
            builder.setCancelButtonRes(R.string.think_again,null);
            builder.setSureButtonRes(R.string.go_band_mobile, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    builder.dismiss();
                    startActivity(new Intent(GroupSettingSwitchActivity.this, BindMobileActivity.class));
                }
            }).show();
        }
        else
        {
            // Any turn-off lands here, as does a turn-on with a stored mobile number and a top
            // type other than 1.
            GroupRequests.setGroupHidden(GroupSettingSwitchActivity.this, group.getGroupId(), !opened, new EmptyResponseCallback() {
                @Override
                public void onSuccessData(JSONObject jsonObject) {
                    super.onSuccessData(jsonObject);
                    ((SwitchView) findChildView(findViewById(R.id.switch_btn), R.id.item_switch)).setOpened(opened);
                    GroupSettingSwitchActivity.this.sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                }
            });
        }

    }
    
    private void initViews()
    {
        // Reads the bundle that start puts in the intent; a launch without it shows a toast and
        // finishes before any field or view is set.
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle == null)
        {
            ToastUtils.show("bundle is null");
            finish();
            return;
        }
        
        int textId = bundle.getInt("text");
        int titleId = bundle.getInt("title");
        int imageId = bundle.getInt("image");
        group = bundle.getParcelable("group");
        String groupId = bundle.getString("group_id");
        
        // A parcelled group takes priority. groupId is used only as a fallback key into GroupCache,
        // and the owner below is looked up the same way.
        if (group == null)
        {
            group = GroupCache.getInstance(this).findByGroupId(groupId);
        }

        owner = bundle.getParcelable("group_owner");
        if (owner == null)
        {
            owner = GroupMemberCache.getInstance(this).findSelfInGroup(groupId);
        }
        
        // The title resource also labels the switch row. The switch starts opened only when the
        // group status equals 40, and its listener is attached after that initial setOpened call.
        setTitle(titleId);
        
        ((TextView)findView(R.id.tip_text)).setText(textId);
        
        ((ImageView)findView(R.id.image)).setImageResource(imageId);
        
        ((SwitchView)findChildView(findViewById(R.id.switch_btn),R.id.item_switch)).setOpened(group.getStatus() == 40);
        
        ((TextView)findChildView(findViewById(R.id.switch_btn),R.id.item_name)).setText(titleId);
        
        ((SwitchView)findChildView(findViewById(R.id.switch_btn),R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onSwitchOn(View view) {
                // Both directions route through onSwitchChanged with the new state.
                onSwitchChanged(true);
            }

            @Override
            public void onSwitchOff(View view) {
                onSwitchChanged(false);
            }
        });
    }
}
