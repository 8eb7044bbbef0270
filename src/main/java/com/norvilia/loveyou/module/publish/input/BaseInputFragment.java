/*
 * Base for input panels that hand a Bundle, tagged with the subclass's input type, to the host
 * PublishTimeLineActivity; delivery is skipped once the fragment is finishing or destroyed.
 */
package com.norvilia.loveyou.module.publish.input;

import android.os.Bundle;

import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.publish.PublishTimeLineActivity;

public abstract class BaseInputFragment extends BaseFragment {

    public abstract String getInputType();

    public void deliverResult(Bundle bundle){
        if(isFinishingOrDestroyed()) return;
        ((PublishTimeLineActivity)getActivity()).onBundleEvent(getInputType(), bundle);
    }
}
