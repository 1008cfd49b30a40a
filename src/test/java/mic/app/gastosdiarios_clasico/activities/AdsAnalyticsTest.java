/*
 * Checks the main screen's banner area and the analytics events logged at start-up, first for a
 * free user and then for a licensed one. Output is read back from Robolectric's captured log under
 * the "Analytics" tag. The log is cleared between the two starts, so the second check sees only
 * the second start's events.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mic.app.gastosdiarios_clasico.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The banner of the free version (no ad network answers here) and the hits sent to analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    /**
     * Joins every message logged under the "Analytics" tag, one per line, so a failing assertion
     * prints them all as its message.
     */
    private static String hits() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) out.append(item.msg).append('\n');
        return out.toString();
    }

    @Test
    public void freeBannerHidesWhenAdFailsAndLicenceIsReported() {
        ViewGroup banner = ActivityMainTest.start().findViewById(R.id.layoutBanner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(hits(), hits().contains("event: category=license action=free_user"));

        ShadowLog.clear();
        ActivityMainTest.installLicence();
        banner = ActivityMainTest.start().findViewById(R.id.layoutBanner);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(hits(), hits().contains("event: category=license action=pro_user"));
    }
}
