/*
 * Hosts ScanFragment in a plain fragment container and passes the launch extras on as its
 * arguments. The flag showQRCodeDialog decides whether the fragment opens the user's QR dialog on
 * start.
 */
package com.norvilia.loveyou.module.qrcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.utils.ViewRecycler;

public class ScanActivity extends BaseActivity {

    public static void start(Activity activity) {
        // The default launch opens the QR dialog right away.
        startWithDialog(activity, true);
    }

    public static void startWithDialog(Activity activity, boolean showDialog) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("showQRCodeDialog", showDialog);
        activity.startActivity(intent);
        ViewRecycler.afterStartActivity(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewRecycler.afterBackPressed(this);
    }

    ScanFragment scanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        setLockOnResume(false);
        scanFragment = new ScanFragment();
        // Passing the extras on is how the fragment receives showQRCodeDialog.
        scanFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, scanFragment).commit();
        setCurrentFragment(scanFragment);
    }

}
