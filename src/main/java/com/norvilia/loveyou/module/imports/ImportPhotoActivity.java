/*
 * Hosts an ImportPhotoFragment in a single container layout, binding the upload service first and
 * passing the activity's intent extras through unchanged as the fragment's arguments, so the
 * caller's extras pick the import mode. Lock bypass is granted only for screen value 1.
 */
package com.norvilia.loveyou.module.imports;

import android.os.Bundle;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;

public class ImportPhotoActivity extends BaseActivity {

    ImportPhotoFragment fragment;

    @Override
    public boolean bypassesLock(int screen) {
        return screen == 1;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();
        fragment = new ImportPhotoFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        setCurrentFragment(fragment);
    }



}
