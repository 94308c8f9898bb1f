package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import com.beringoptics.xeye.R;

import org.junit.Test;

public class MainScreenTest extends AppTest {
    @Test
    public void startLinksToTheDevice() throws Exception {
        final MainActivity activity = launch().get();
        final View top = activity.findViewById(R.id.ll_top_bg);
        await(() -> !shown(top));
        assertEquals(R.drawable.wifi_4, shadowOf(((ImageButton) activity.findViewById(R.id.mBtnWifiOnOff)).getDrawable()).getCreatedFromResId());
    }
}
