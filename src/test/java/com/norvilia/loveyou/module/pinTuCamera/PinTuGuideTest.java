/*
 * Checks that tapping the guide overlay's "iknow" button hides the view and also turns off the
 * stored flag that AppConfig2 reports, so the guide is not offered again.
 */
package com.norvilia.loveyou.module.pinTuCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.module.pinTuCamera.ui.PinTuGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinTuGuideTest {

    @Test
    public void iKnowHidesGuideForGood() {
        Application app = RuntimeEnvironment.getApplication();
        // The static context is pointed at the test application before the flag is read or the
        // view is built.
        AppConfig.appContext = app;
        // The flag starts true in a fresh Robolectric application, so the false read at the end
        // shows that the click changed it.
        assertTrue(AppConfig2.shouldShowPinTuGuide());

        PinTuGuideView guide = new PinTuGuideView(app);
        guide.findViewById(R.id.iknow).performClick();

        assertEquals(View.GONE, guide.getVisibility());
        // The flag is read again from config rather than from the view, so the check shows the
        // dismissal outlasts this view instance.
        assertFalse(AppConfig2.shouldShowPinTuGuide());
    }
}
