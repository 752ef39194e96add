/*
 * Checks that each public MobileAgent call is passed to MobileAgent_ with its arguments, using a
 * started Robolectric Activity. Event calls are expected in the event prefs and the rest in the
 * upload-list prefs. Each record is the call name and its arguments joined by "@@", stored under
 * keys "0", "1", ... in call order. onResume and onPause record the activity's class name, and
 * listenUser records the login status as "login". setAutoListenCrash is checked through the static
 * MobileAgent_.autoListenCrash and set back to true afterwards.
 */
package com.chinaMobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MobileAgent's public calls reach the statistics implementation MobileAgent_ it loads. */
@RunWith(RobolectricTestRunner.class)
public class MobileAgentTest {

    @Test
    public void publicCallsReachImplementationWithTheirArguments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAgent.onResume(activity);
        MobileAgent.onEvent(activity, "e1");
        MobileAgent.onEvent(activity, "e2", "name2");
        MobileAgent.onEventRT(activity, "e3", "name3");
        MobileAgent.listenUser(activity, "u1", MobileAgent.USER_STATUS_LOGIN);
        MobileAgent.joinDu(activity, "app1", "challenge1");
        MobileAgent.listenCrash(activity);
        MobileAgent.openFeedbackDialog(activity);
        MobileAgent.onPause(activity);
        MobileAgent.setAutoListenCrash(false);

        assertEquals(Arrays.asList("onEvent@@e1", "onEvent@@e2@@name2", "onEventRT@@e3@@name3"),
                records(MobileAgent.getEventSharedPreferences(activity)));
        String page = activity.getClass().getName();
        assertEquals(Arrays.asList("onResume@@" + page, "listenUser@@u1@@login", "joinDu@@app1@@challenge1",
                "listenCrash", "openFeedbackDialog", "onPause@@" + page),
                records(MobileAgent.getUploadListSharePreferences(activity)));
        assertEquals(Boolean.FALSE, MobileAgent_.autoListenCrash);
        // The flag is static, so it is set back to true after the check.
        MobileAgent.setAutoListenCrash(true);
    }

    /**
     * Reads keys "0" up to one less than the number of entries, in order; a gap in the numbering
     * would show up as a null and leave out the highest-numbered record.
     */
    private static List<String> records(SharedPreferences prefs) {
        List<String> records = new ArrayList<>();
        for (int i = 0; i < prefs.getAll().size(); i++) {
            records.add(prefs.getString(String.valueOf(i), null));
        }
        return records;
    }
}
