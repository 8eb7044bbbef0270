/*
 * First step of adding a friend. It shows the friend's avatar and a message field over a randomly
 * picked house template background, then passes the template, the friend's uid and the typed
 * message on to FriendAddStep2Activity. The uid, avatar url and name arrive as the extras "uid",
 * "avatar" and "name". They are written into UserCache, where the next step looks the friend up by
 * uid. The keyboard is shown shortly after resume and hidden on pause.
 */
package com.norvilia.loveyou.module.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.template.HouseTemplateProvider;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

public class FriendAddStep1Activity extends BaseBarActivity {

    private UrlImageView headerBg;
    private CircleImageView avatar;
    private WMTextView validateMessage;
    private WMEditText inputMessage;

    private WMHouseTemplate houseTemplate;
    private String friendUid;

    private void initViews() {
        headerBg = findView(R.id.header_bg);
        avatar = findView(R.id.avatar);
        {
            avatar.setBorderWidth(ScreenUtils.dpToPx(2));
            avatar.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        }
        validateMessage = findView(R.id.validate_message);
        inputMessage = findView(R.id.input_message);
        String photo = getIntent().getStringExtra("avatar");
        friendUid = getIntent().getStringExtra("uid");
        String nick = getIntent().getStringExtra("name");
        {
            // Updates the cached user, or creates one when none exists, setting uid, photo and
            // nick to the extras' values as given, so they replace what was cached.
            User user = UserCache.getInstance(this).findByUid(friendUid);
            if(user == null){
                user = new User();
            }
            user.setUid(friendUid);
            user.setPhoto(photo);
            user.setNick(nick);
            UserCache.getInstance(this).saveUser(user);
        }
        if(!StringUtils.isEmptyOrNull(nick)) {
            // Only the name is colorized, from startIndex to the end (-1). lastIndexOf finds the
            // appended name even if the prefix contains the same text. For example, a 4-character
            // prefix plus "Ann" gives startIndex 4.
            String msg = getString(R.string.validate) + nick;
            int startIndex = msg.lastIndexOf(nick);
            validateMessage.setText(StringUtils.colorize(msg,
                    AppResources.getColor(R.color.default_primary_black),
                    startIndex, -1));
        }
        else{
            // With no name there is nothing to verify against, so the line is hidden.
            validateMessage.setVisibility(View.GONE);
        }
        // Must run after headerBg is assigned, because loadTemplate sets its image.
        loadTemplate();
        {
            ImageOptions options = new ImageOptions();
            options.ofUrl(photo).ofDefaultImage(R.drawable.ic_default_icon);
            ImageLoader.getInstance().display(avatar, options);
        }
    }

    private void setupFinishButton(){
        findViewWithClick(R.id.finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the picked template, the friend's uid and the typed message to step two;
                // this activity is left on the stack.
                Intent intent = new Intent(getBaseActivity(), FriendAddStep2Activity.class);
                intent.putExtra("houseTemplate", (Parcelable) houseTemplate);
                intent.putExtra("friend_uid", friendUid);
                intent.putExtra("message", inputMessage.getText().toString());
                startActivity(intent);
            }
        });
    }

    private void loadTemplate(){
        // The picked template is kept in houseTemplate and becomes step two's initial cover. Its
        // photo address is shown with a bundled fallback drawable.
        houseTemplate = HouseTemplateProvider.pickRandomTemplate();
        headerBg.setUrlWithDefault(houseTemplate.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_step1);
        setViewsVisible(new Integer[]{
                R.id.action_back
        });
        setTitle(R.string.person_card_add_friend);
        initViews();
        setupFinishButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(inputMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor to the end and focuses the field, then opens the keyboard after 100 ms.
        inputMessage.setSelection(inputMessage.length());
        inputMessage.requestFocus();
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(inputMessage);
            }
        }, 100);
    }
}
