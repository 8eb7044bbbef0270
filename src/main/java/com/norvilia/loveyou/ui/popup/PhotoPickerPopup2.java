/*
 * Shows a popup that pages through a list of images in a ViewPager and keeps a per-page selected
 * flag, with every page starting as selected. setImages looks up the views, turns each ImageInfo
 * into a WMPhoto, fills the flag map, attaches a PhotoAdapter and then binds the listeners. Those
 * listeners read the fields that setImages fills, so it must run first. The select button flips
 * the flag of the current page, and the page-change listener keeps the counter and the button in
 * step. getSelectedStates hands out the live map, keyed by page index.
 */
package com.norvilia.loveyou.ui.popup;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.ui.popup.adapter.PhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPopup2 extends ActivityPopupWindow implements View.OnClickListener {

    private ViewPager viewPager;

    private TextView pageNumText;

    private TextView selectButton;

    private PhotoAdapter adapter;

    private SparseArray<Boolean> selectedStates;

    public PhotoPickerPopup2(BaseActivity activity, List<ImageInfo> images) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_preview_photo_picker, null));
        // Must come before setImages, because setImages builds the adapter from getActivity().
        this.attachActivity(activity);
        setImages(images);
    }

    private void bindListeners() {
        getContentView().findViewById(R.id.photo_back).setOnClickListener(this);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = viewPager.getCurrentItem();
                // The flag is unboxed from get(p), so every page index needs an entry; setImages
                // puts one for each image.
                selectedStates.put(p, !selectedStates.get(p));
                selectButton.setSelected(selectedStates.get(p));
                if (selectedStates.get(p)) {
                    selectButton.setText("已选");
                } else {
                    selectButton.setText("未选");
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Updates only for indices the adapter can show; for 4 images, page 2 shows "3/4".
                if (i < adapter.getCount()) {
                    pageNumText.setText((i + 1) + "/" + adapter.getCount());
                    selectButton.setSelected(selectedStates.get(i));
                    if (selectedStates.get(i)) {
                        selectButton.setText("已选");
                    } else {
                        selectButton.setText("未选");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setImages(List<ImageInfo> images) {
        this.setAnimationStyle(R.style.PopupFadeAnimation);
        this.setClippingEnabled(true);
        viewPager = (ViewPager) getContentView().findViewById(R.id.viewpager);
        pageNumText = (TextView) getContentView().findViewById(R.id.photo_num);
        selectButton = (TextView) getContentView().findViewById(R.id.photo_button);
        // Starts selected to match the all-true flags that the loop below stores for every page.
        selectButton.setSelected(true);
        selectedStates = new SparseArray<>();
        List<WMPhoto> wmPhotos = new ArrayList<WMPhoto>();
        for (int i = 0; i < images.size(); i++) {
            wmPhotos.add(images.get(i).toWMPhoto());
            selectedStates.put(i, true);
        }
        adapter = new PhotoAdapter(this.getActivity(), wmPhotos);
        viewPager.setAdapter(adapter);
        // Listeners are bound last because they use viewPager, adapter and selectedStates, which
        // are all set above.
        bindListeners();
    }

    public SparseArray<Boolean> getSelectedStates() {
        return selectedStates;
    }

    public void showFirstPage() {
        // onPageSelected only updates the counter when the page changes, so the first page's text
        // is set here; for 5 images this shows "1/5".
        pageNumText.setText("1/" + adapter.getCount());
        this.showCentered();
    }

    @Override
    public void onClick(View v) {
        // Only the back control closes the popup; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.photo_back:
                this.dismiss();
                break;
        }
    }

}
