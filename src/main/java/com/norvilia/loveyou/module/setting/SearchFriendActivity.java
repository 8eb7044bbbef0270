/*
 * Looks up one person by a username-format code or an 11-digit mobile number and shows a single
 * result card. The confirm menu item is enabled once the input reaches 4 characters. Either that
 * item or the search key calls search(), which validates the text, records in searchMode which
 * form matched, and posts FRIEND_RETRIEVE. The first user returned fills the card through
 * showResult, which reads searchMode to decide whether the second line shows the ID code or the
 * mobile number.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ValidateUtils;

import java.util.List;

import org.json.JSONObject;

public class SearchFriendActivity extends BaseBarActivity implements View.OnClickListener {

  WMTextView receiverTitle;
  WMTextView receiverMobile;
  WMTextView addFriendView;
  CircleImageView receiverIcon;
  private RightClearEditText inputEdit;
  /**
   * Set by search() before each request and read by showResult when the response comes back.
   */
  private int searchMode;
  private static int MODE_CODE     = 1;
  private static int MODE_MOBILE   = 2;

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_search_friend);
    initViews();
  }

  private void initViews() {
    setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
    setActionTitleRes(R.string.add_friend_by_search_friend);
    setMenuTextWithClick(getString(R.string.sure), this);
    inputEdit = findView(R.id.input_search);
    // The menu starts disabled because the field starts empty; the text watcher below enables it
    // again.
    findView(R.id.action_text_menu).setEnabled(false);


    receiverIcon = findChildView(findViewById(R.id.search_result_view), R.id.receiver_icon);
    receiverTitle = findChildView(findViewById(R.id.search_result_view), R.id.receiver_title);
    receiverMobile = findChildView(findViewById(R.id.search_result_view), R.id.receiver_mobile);
    addFriendView = findChildView(findViewById(R.id.search_result_view), R.id.add_friend);
    inputEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        inputEdit.clearError();
        hideResult();
        // For example, "abc" keeps the menu disabled and "abcd" enables it. Every edit also clears
        // the field error and hides the previous result.
        findView(R.id.action_text_menu).setEnabled(s.length() >= 4);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
          SearchFriendActivity.this.search();
          KeyboardUtil.hideKeyboard(inputEdit);
        }
        return true;
      }
    });
  }

  private void hideResult() {
    // Hides the whole result container; showNoResult and showResult each show it again with one of
    // its two children.
    findView(R.id.search_result_view).setVisibility(View.GONE);
    findView(R.id.search_result).setVisibility(View.GONE);
    findView(R.id.search_no_result).setVisibility(View.GONE);
  }

  private void showNoResult() {
    findView(R.id.search_result_view).setVisibility(View.VISIBLE);
    findView(R.id.search_result).setVisibility(View.GONE);
    findView(R.id.search_no_result).setVisibility(View.VISIBLE);
  }

  private void showResult(UserInfo user) {
    findView(R.id.search_result_view).setVisibility(View.VISIBLE);
    findView(R.id.search_no_result).setVisibility(View.GONE);
    findView(R.id.search_result).setVisibility(View.VISIBLE);

    receiverIcon.loadImage(user.photo, R.drawable.ic_default_icon);
    receiverTitle.setVisibility(View.VISIBLE);
    // A locally cached user's display name is shown in preference to the name in the server
    // response.
    User mUser = UserCache.getInstance(this).findByUid(user.getUid());
    receiverTitle.setText(mUser != null ? mUser.getShowName() : user.getShowName());
    receiverMobile.setVisibility(View.VISIBLE);
    // searchMode still holds the value from the search that produced this response.
    if(searchMode == MODE_CODE){
      receiverMobile.setText(getString(R.string.id) + user.uniqueCode);
    } else {
      receiverMobile.setText(getString(R.string.mobile) + user.mobile);
    }

    addFriendView.setVisibility(View.VISIBLE);
    // The separator line inside the card is hidden for this single-result layout.
    findChildView(findViewById(R.id.search_result_view), R.id.receiver_line).setVisibility(View.GONE);

  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode , data);
  }

  private void search() {
    if (!NetworkUtils.isNetworkAvailable(SearchFriendActivity.this)) {
      ToastUtils.showToast("网络无法连接，请检查网络");
    } else {
      // The code form is checked first, so input that passes both checks is searched as a code.
      // The mobile form also needs exactly 11 characters.
      boolean isCode = ValidateUtils.isValidUsername(inputEdit.getText().toString());
      boolean isMobile = (inputEdit.getText().toString().length() == 11 && ValidateUtils.isMobileValid(inputEdit.getText().toString()));
      if (isCode || isMobile) {
        searchMode = (isCode ? MODE_CODE : MODE_MOBILE);
        LoadingDialog.showLoadingText(this, getString(R.string.searching));
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        // The keyword is sent untrimmed, exactly as the validators checked it.
        params.put("keyword", inputEdit.getText().toString());
        HTTP_REQUEST.FRIEND_RETRIEVE.execute(params, new ErrorToastCallback() {
          @Override
          public void onSuccess() {
            LoadingDialog.dismissLoading();
          }

          @Override
          public void onError(int code, String message) {
            LoadingDialog.dismissLoading();
            ToastUtils.showToast("搜索失败");
          }

          @Override
          public void onSuccessData(JSONObject jsonObject) {
            // Only the first user is shown, even if several come back.
            List<UserInfo> userInfos = ResponseParser.parseFriends(jsonObject.toString());
            if(userInfos == null || userInfos.size() <= 0) {
              SearchFriendActivity.this.showNoResult();
            } else {
              SearchFriendActivity.this.showResult(userInfos.get(0));
            }
          }
        });
      } else if(ValidateUtils.startsWithDigit(inputEdit.getText().toString())){
        inputEdit.showError("手机码格式不正确");
      } else {
        inputEdit.showError("ME码格式不正确");
      }
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      default:
        return;
      // Only the menu item falls through to search; other views return at default.
      case R.id.action_text_menu:
        KeyboardUtil.hideKeyboard(inputEdit);
        search();
    }
  }

  public void onPause() {
    super.onPause();
    KeyboardUtil.hideKeyboard(inputEdit);
  }

  public void onResume()
  {
    super.onResume();
    inputEdit.setSelection(inputEdit.length());
    inputEdit.requestFocus();
    // The keyboard opens 100 ms after resuming, and onPause hides it again.
    postDelayedSafe(new Runnable()
    {
      public void run()
      {
        KeyboardUtil.showKeyboard(inputEdit);
      }
    }, 100L);
  }
}
