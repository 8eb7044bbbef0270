/*
 * Collects a short verification message and returns it to the calling screen as its result. The
 * finish menu item puts the typed text into the "message" extra, sets the result and closes the
 * screen. Each edit clears any error shown on the field.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.ui.view.LimitRightClearEditText;
import com.norvilia.loveyou.utils.KeyboardUtil;

public class ValidateMessageActivity extends BaseBarActivity implements View.OnClickListener {
  private LimitRightClearEditText messageInput;

  private void initViews() {
    setViewsVisible(new Integer[]{Integer.valueOf(R.id.action_back), Integer.valueOf(R.id.action_text_menu)});
    setActionTitle("验证信息");
    setMenuTextWithClick(getString(R.string.finish), this);
    messageInput = findView(R.id.input_validate_message);
    messageInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        messageInput.clearError();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
  }

  public void onClick(View v)
  {
    // Only the menu item reaches the code after the switch; other views return.
    switch (v.getId())
    {
    default:
      return;
    case R.id.action_text_menu:
    }
    Intent intent = new Intent();
    intent.putExtra("message", messageInput.getText().toString());
    // -1 is Activity.RESULT_OK, so the caller's onActivityResult sees a successful result carrying
    // the text, which may be empty.
    setResult(-1, intent);
    finish();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_input_validate_message);
    initViews();
  }

  public void onPause()
  {
    super.onPause();
    KeyboardUtil.hideKeyboard(messageInput);
  }

  public void onResume()
  {
    super.onResume();
    // The cursor goes to the end and the keyboard opens 100 ms later; onPause hides it again.
    messageInput.setSelection(messageInput.length());
    messageInput.requestFocus();
    postDelayedSafe(new Runnable()
    {
      public void run()
      {
        KeyboardUtil.showKeyboard(messageInput);
      }
    }, 100L);
  }
}
