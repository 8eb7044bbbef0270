/*
 * Searches by a numeric keyword for users or spaces and lists them with an action for each. Typing
 * switches the button between cancel and search and hides old results. The search key or the
 * button calls search(), which posts a MIXED_SEARCH request. The first element's class then sends
 * the parsed list to showUserResult or showGroupResult. showSearchResults builds SearchItem rows
 * off the main thread and tags each row with a type taken from the local group and membership
 * caches. The adapter's action callback reads that type to open the friend-add screen or a space
 * choice popup, send a join request, or broadcast back to the space list.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.group.FriendAddStep1Activity;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.setting.search.SearchResultAdapter;
import com.norvilia.loveyou.module.setting.adapter.model.SearchItem;
import com.norvilia.loveyou.module.setting.popup.SearchViewPopup;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.GenderUtils;
import com.norvilia.loveyou.utils.GroupUtils;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseBarActivity implements View.OnClickListener {
  private WMTextView searchButton;
  private RightClearEditText searchInput;
  private ListView resultList;
  private TextView resultHeader;
  private RelativeLayout emptyLayout;
  private LinearLayout resultLayout;
  private SearchResultAdapter resultAdapter;
  /**
   * Kept in a field so onPause can dismiss it if it is still showing.
   */
  private SearchViewPopup spaceChoiceDialog;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    initViews();
  }

  private void initViews() {
    searchInput = findView(R.id.input_search);
    resultList = findView(R.id.result_list);
    resultHeader = findView(R.id.result_header);
    emptyLayout = findView(R.id.empty_layout);
    resultLayout = findView(R.id.result_layout);
    searchButton = findViewWithClick(R.id.button, this);
    resultAdapter = new SearchResultAdapter(this, searchInput);
    resultList.setAdapter(resultAdapter);
    registerFinishReceiver(new String[]{"ACTION_SEARCH_SUCCESS"});
    initListeners();
  }

  private void showUserResult(final List<UserInfo> users) {
    emptyLayout.setVisibility(View.GONE);
    resultLayout.setVisibility(View.VISIBLE);
    resultHeader.setText(String.format(getString(R.string.search_result_tip), getString(R.string.good_friend)));
    resultHeader.setVisibility(View.VISIBLE);
    // Mode 1 tells showSearchResults, and later the adapter's callback, that the list holds
    // UserInfo objects.
    showSearchResults(users, 1);
  }

  private void showGroupResult(final List<UGroup> groups) {
    emptyLayout.setVisibility(View.GONE);
    resultLayout.setVisibility(View.VISIBLE);
    resultHeader.setText(String.format(getString(R.string.search_result_tip), getString(R.string.space)));
    resultHeader.setVisibility(View.VISIBLE);
    // Mode 2 marks the list as UGroup objects for the casts in the mode 2 branch.
    showSearchResults(groups, 2);
  }

  // mode 1: user results, mode 2: group results
  private void showSearchResults(final List<? extends GsonBean> results, final int mode) {
    // A null or empty list starts no task, so the adapter keeps whatever items it had before.
    if (!(results == null) && !(results.size() == 0))
    (new LifecycleAsyncTask<Void, List<SearchItem>>(SearchActivity.this) {
      @Override
      public List<SearchItem> runInBackground(Void... params) {
        List<SearchItem> items = new ArrayList<>();
        if (mode == 1) {
          for (int i = 0; i < results.size(); i++) {
            SearchItem item = new SearchItem();
            // The cast relies on mode 1 being paired only with a list whose first element is a
            // UserInfo, which search() checks before calling showUserResult.
            UserInfo mUser = (UserInfo) results.get(i);
            if (mUser != null) {
              item.avatar = mUser.photo;
              item.name = mUser.nickName;
              item.subtitle = "ID: " + mUser.idCode;
              // flag records that a shared space qualified; mGroup holds that space and starts as
              // an empty Group, which is never read while flag stays false.
              boolean flag = false;
              Group mGroup = new Group();
              // type 0: the found user is the current user
              if (UserSession.getUserId().equals(mUser.getUid())) {
                item.uid = mUser.getUid();
                item.type = 0;
                item.groupBackground = "";
                item.groupId = null;
                items.add(item);
              } else {
                // Every cached membership of the found user is tested. Each qualifying group
                // overwrites mGroup, so the last one in list order is the space recorded.
                List<GroupMember> list = GroupMemberCache.getInstance(getBaseActivity()).listMembershipsOf(mUser.getUid());
                if (list != null && list.size() > 0) {
                  for (GroupMember groupMember : list) {
                    // If the found user administers the group, the current user's own membership
                    // in it must also exist with status Group.STATUS_OK. A missing group, or a
                    // group or member status of 90 or more, skips the membership.
                    if (groupMember.isAdministor()) {
                      Group group = GroupCache.getInstance(SearchActivity.this.getBaseActivity()).findByGroupId(groupMember.getGroupId());
                      if ((group == null) || (group.getStatus() >= 90) || (group.getMember_status() >= 90)) continue;
                      GroupMember selfMember = GroupMemberCache.getInstance(SearchActivity.this.getBaseActivity()).findSelfInGroup(group.getGroupId());
                      if (selfMember == null || selfMember.getUserStatus() != Group.STATUS_OK) continue;
                      mGroup = GroupUtils.cloneGroup(group);
                      flag = true;
                      continue;
                    }
                    // A non-admin membership needs only the group to be cached with both statuses
                    // below 90.
                    Group group = GroupCache.getInstance(SearchActivity.this.getBaseActivity()).findByGroupId(groupMember.getGroupId());
                    if (group != null && group.getStatus() < 90 && group.getMember_status() < 90) {
                      mGroup = GroupUtils.cloneGroup(group);
                      flag = true;
                    }

                  }
                }
                // type 2: a shared space already exists, type 1: not added yet
                if (flag) {
                  // Type 2 carries the space's background and id so the popup's first button can
                  // open that space.
                  item.uid = mUser.getUid();
                  item.type = 2;
                  item.groupBackground = mGroup.getGroupBackground();
                  item.groupId = mGroup.getGroupId();
                } else {
                  item.uid = mUser.getUid();
                  item.type = 1;
                  item.groupBackground = "";
                  item.groupId = null;
                }
                items.add(item);
              }
            }
          }
        } else if (mode == 2) {
          for (int i = 0; i < results.size(); i++) {
            SearchItem item = new SearchItem();
            UGroup mGroup = (UGroup) results.get(i);
            if (mGroup != null) {
              item.avatar = mGroup.getGroupBackground();
              item.name = mGroup.getGroupName();
              // The creator name defaults to the unknown label. For a two-person space the admin's
              // nickname is used, falling back to the normal member's; other spaces use only the
              // admin's.
              String userName = getString(R.string.unknown);
              if (mGroup.getMaxGroupPersonNum() == 2) {
                if (mGroup.getAdminister() != null) {
                  userName = mGroup.getAdminister().getNickName();
                } else if (mGroup.getNormalMember() != null) {
                  userName = mGroup.getNormalMember().getNickName();
                }
              } else if (mGroup.getAdminister() != null) {
                userName = mGroup.getAdminister().getNickName();
              }
              item.subtitle = getString(R.string.creator) + userName;
              // type 3: group full, type 2: already a member, type 1: can join
              if (GroupRequests.isCurrentUserActive(mGroup.getUsers())) {
                item.type = 2;
              } else if (mGroup.getVisibleMemCnt() >= mGroup.getMaxGroupPersonNum()) {
                item.type = 3;
              } else {
                // Only joinable rows keep the current search text in remark; onAction later sends
                // it as the invite code to joinByInviteCode.
                item.remark = searchInput.getText().toString();
                item.type = 1;
              }
              item.groupId = mGroup.getGroupId();
              items.add(item);
            }

          }
        }
        return items;
      }

      @Override public void onSuccess(final List<SearchItem> data) {
        // Only the first item is checked for type 0. A list led by the current user shows the
        // dialog and hides the results instead of filling the adapter.
        if ((!GenderUtils.isCollectionEmpty(data)) && data.get(0).type == 0) {
          final MessageDialog dialog = new MessageDialog(SearchActivity.this);
          dialog.setDialogTitleRes(R.string.tip);
          dialog.setMessageRes(R.string.you_cannot_make_friend_yourself);
          dialog.setOkButtonRes(R.string.sure, new View.OnClickListener() {
                @Override public void onClick(View view) {
                  dialog.dismiss();
                }
              }).show();
          hideResults();
        } else {
          // The mode is stored with the items so the adapter's ActionListener can report it back
          // to onAction.
          resultAdapter.setItems(data, mode);
        }
      }
    }).execute();

  }

  private void initListeners() {
    resultAdapter.setActionListener(new SearchResultAdapter.ActionListener() {
      @Override
      public void onAction(int mode, final SearchItem mItem) {
        // mode 1 is handled as a user result; any other value is handled as a space result.
        if (mode == 1) {
          // Type 1 goes straight to FriendAddStep1Activity with the user's uid, avatar and name.
          // Any other type opens a popup offering the existing space or a new two-person space.
          if (mItem.type == 1) {
            Intent intent = new Intent(SearchActivity.this, FriendAddStep1Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", mItem.uid);
            bundle.putString("avatar", mItem.avatar);
            bundle.putString("name", mItem.name);
            intent.putExtras(bundle);
            startActivity(intent);
          } else {
            spaceChoiceDialog = new SearchViewPopup(SearchActivity.this);
            spaceChoiceDialog.setFirstButton(R.string.watch_exist_space,
                new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    Intent intent = new Intent(SearchActivity.this, HomePageActivity.class);
                    // Opens the home page on the space whose id was recorded in groupId while
                    // building the rows.
                    intent.putExtra("group_id", mItem.groupId);
                    startActivity(intent);
                    spaceChoiceDialog.dismiss();
                  }
                }).setSecondButton(R.string.build_two_person_space, new View.OnClickListener() {
              @Override public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, FriendAddStep1Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", mItem.uid);
                bundle.putString("avatar", mItem.avatar);
                bundle.putString("name", mItem.name);
                intent.putExtras(bundle);
                startActivity(intent);
                spaceChoiceDialog.dismiss();
              }
            }).showWithAnimation(R.style.TransAnimation);
          }
        } else if (mItem.type == 1) {
          // For a joinable space, the search text saved in remark is sent as the invite code. The
          // activity finishes only when the response data holds a non-empty groupId.
          GroupRequests.joinByInviteCode(SearchActivity.this, mItem.remark, null, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject jsonObject) {
              super.onSuccessData(jsonObject);
              String groupId = new JsonWrapper(jsonObject.toString()).getData().getString("groupId");
              if (!StringUtils.isEmptyOrNull(groupId)) {
                ToastUtils.showToast(R.string.join_success);
                Intent intent = new Intent("ACTION_UPDATE_GROUP");
                // The broadcast carries the row's groupId, not the groupId read from the response.
                intent.putExtra("group_id", mItem.groupId);
                sendBroadcast(intent);
                finish();
              }
            }
          });

        } else if (mItem.type == 2) {
          // The current user is already a member, so this broadcast asks for this space to be
          // shown and the screen closes. Type 3 rows (full spaces) match no branch and do nothing.
          Intent intent = new Intent("ACTION_UPDATE_GROUP_INDEX");
          intent.putExtra("group_id", mItem.groupId);
          sendBroadcast(intent);
          finish();
        }
      }
    }
    );
    searchInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        searchInput.clearError();
        // The button reads search while there is text and cancel when the field is empty, which
        // matches onClick: it finishes on empty input and searches otherwise. Every edit also
        // hides stale results.
        searchButton.setText(s.toString().length() > 0 ? R.string.search : R.string.cancel);
        hideResults();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers Enter from a hardware keyboard as well as the IME search action.
        // Returning true consumes every editor action, including ones not handled here.
        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
          SearchActivity.this.search();
          KeyboardUtil.hideKeyboard(searchInput);
        }
        return true;
      }
    });
  }

  private void hideResults() {
    // Hides both the list and the empty state, so neither shows until the next response arrives.
    resultLayout.setVisibility(View.GONE);
    emptyLayout.setVisibility(View.GONE);
  }

  private void showEmptyState() {
    resultLayout.setVisibility(View.GONE);
    emptyLayout.setVisibility(View.VISIBLE);
  }

  private void search() {
    if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
      ToastUtils.showToast(R.string.connect_network_fail);
    } else {
      // Only a trimmed, all-numeric keyword is sent, for example " 12345 " goes out as "12345".
      // Any other text shows the format error on the field instead.
      if(ValidateUtils.isNumeric(searchInput.getText().toString().trim())) {
        LoadingDialog.showLoadingText(this, getString(R.string.searching));
        com.norvilia.loveyou.http.Params params = new com.norvilia.loveyou.http.Params();
        // The current user's id goes with the keyword so results can be related to that user.
        params.put("uid", UserSession.getUserId());
        params.put("keyword", searchInput.getText().toString().trim());
        HTTP_REQUEST.MIXED_SEARCH.execute(params, new ErrorToastCallback() {
          @Override
          public void onSuccess() {
            LoadingDialog.dismissLoading();
          }

          @Override
          public void onError(int code, String message) {
            ToastUtils.showToast(R.string.search_fail);
          }

          @Override
          public void onSuccessData(JSONObject jsonObject) {
            // The parser may return users or spaces. The first element's class picks the display
            // path, and a list of neither class changes nothing on screen.
            final List list = ResponseParser.parseFriendsOrGroups(jsonObject.toString());
            if ((list == null) || (list.size() <= 0)) {
              SearchActivity.this.showEmptyState();
            } else {
              if (list.get(0) instanceof UserInfo) {
                SearchActivity.this.showUserResult(list);
              } else if (list.get(0) instanceof UGroup) {
                SearchActivity.this.showGroupResult(list);
              }
            }
          }
        });
      } else {
        searchInput.showError(R.string.error_format);
      }
    }
  }

  public void onClick(View v) {
    // Only the button gets past the switch; any other view returns at default.
    switch (v.getId()) {
      default:
        return;
      case  R.id.button:
      }
    KeyboardUtil.hideKeyboard(searchInput);
    // Empty text closes the screen, matching the cancel label set by the text watcher.
    if (StringUtils.isEmptyOrNull(searchInput.getText().toString())) {
      finish();
    } else {
      search();
    }
  }

  public void onPause() {
    super.onPause();
    KeyboardUtil.hideKeyboard(searchInput);
    // Dismissed here so the space choice popup does not stay open after the activity is paused.
    if((spaceChoiceDialog != null) && spaceChoiceDialog.isShowing()) {
      spaceChoiceDialog.dismiss();
    }
  }

  public void onResume()
  {
    super.onResume();
    // The cursor moves to the end of any existing text, and the keyboard opens after a 100 ms
    // delay posted through postDelayedSafe.
    searchInput.setSelection(searchInput.length());
    searchInput.requestFocus();
    postDelayedSafe(new Runnable()
    {
      public void run()
      {
        KeyboardUtil.showKeyboard(searchInput);
      }
    }, 100L);
  }
}
