/*
 * Drives StartupActivity in Robolectric and checks where it leads, with the IS_BOOT flag in
 * AppSetting choosing the path. When the flag is unset, the guide fragment shows and its button
 * sets the flag and starts MainMapActivity. When the flag is set, the map starts only after a
 * three-second delay on the main looper. Leaving the screen before the delay ends cancels that
 * start, and returning to the screen queues just one start. The first test sets no flag, so it
 * depends on IS_BOOT starting out unset.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.view.activity.MainMapActivity;
import pridania.user.view.activity.StartupActivity;
import pridania.user.view.fragment.GuideBootFragment;

/** The app starts as a device starts it: MyApplication, StartupActivity, the guide, the home screen. */
public class StartupTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheGuideAndItsButtonGoesHome() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The fragment transaction is posted to the main looper, so it must run before the
        // fragment can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GuideBootFragment guide = (GuideBootFragment) activity.getFragmentManager().findFragmentById(R.id.startup_FL);
        assertNotNull("the guide shows on a first launch", guide);

        click(activity, R.id.guideBoot_enter_BT);
        assertTrue(AppSetting.getInstance().getBoolean(Constant.IS_BOOT, false));
        // The guide button is what starts the map screen; no looper delay is needed here.
        assertEquals(MainMapActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensTheMapScreenAfterThreeSeconds() {
        AppSetting.getInstance().putBoolean(Constant.IS_BOOT, true);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Nothing has started yet because the start is posted with a delay; an immediate start
        // would fail this check.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Runs only the tasks that fall due within three seconds, so a longer delay would leave
        // next null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        // Startup finishes itself, so Back on the map does not return to it.
        assertTrue(activity.isFinishing());

        // Builds the map from the exact intent that startup sent, so it gets the same extras.
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, next).setup().get();
        assertTrue(map.findViewById(R.id.myTitle).getParent() instanceof LinearLayout);
        assertNotNull(map.findViewById(R.id.mapview));
        assertNotNull(map.findViewById(R.id.map_contentTitle_TV));
    }

    @Test
    public void backOrAReturnWithinThreeSecondsOpensTheMapAtMostOnce() {
        AppSetting.getInstance().putBoolean(Constant.IS_BOOT, true);
        StartupActivity left = Robolectric.buildActivity(StartupActivity.class).setup().get();
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Back within the three seconds must drop the pending start, not just hide the screen.
        assertNull("the user quit", shadowOf(left).getNextStartedActivity());

        ActivityController<StartupActivity> returned = Robolectric.buildActivity(StartupActivity.class).setup();
        // Pausing and resuming inside the delay must not queue a second start.
        returned.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(returned.get()).getNextStartedActivity());
        // getNextStartedActivity consumes what it returns, so null here means exactly one intent
        // was started.
        assertNull("opened once", shadowOf(returned.get()).getNextStartedActivity());
    }
}
