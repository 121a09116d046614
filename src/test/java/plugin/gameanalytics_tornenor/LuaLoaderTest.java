package plugin.gameanalytics_tornenor;

import static com.ansca.corona.Launcher.idle;
import static com.ansca.corona.Launcher.log;
import static com.ansca.corona.Launcher.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ansca.corona.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    @Before
    public void start() {
        Launcher.start();
        run("ga = require 'plugin.gameanalytics_tornenor'; ga.configureBuild('2.1'); ga.setEnabledInfoLog(true)");
    }

    @After
    public void stop() {
        // Launcher.stop only destroys an activity that still exists, so a test that has already
        // stopped the runtime is not destroyed twice.
        Launcher.stop();
    }

    @Test
    public void initializeThenDesignEventsWithAndWithoutValue() {
        run("ga.initialize({gameKey = 'key', gameSecret = 'secret'})"
                + "; ga.addDesignEvent({eventId = 'tutorial:done', value = 2}); ga.addDesignEvent({eventId = 'shop:open'})");
        // value 2 reaches the double overload and prints as 2.0, while the event without a value
        // uses the one-argument overload and so has no value field.
        assertEquals(asList("initialize gameKey=key build=2.1 verboseLog=true",
                "design eventId=tutorial:done value=2.0 build=2.1", "design eventId=shop:open build=2.1"), log("GameAnalytics"));
    }

    @Test
    public void progressionEventsWithStatusInAnyCaseAndOptionalLevelsAndScore() {
        run("ga.initialize({gameKey = 'key', gameSecret = 'secret'})"
                + "; ga.addProgressionEvent({progressionStatus = 'START', progression01 = 'world1'})"
                + "; ga.addProgressionEvent({progressionStatus = 'fail', progression01 = 'w1', progression02 = 'l2', progression03 = 's3', score = 7})");
        // subList(1, 3) skips the initialize line. 'START' and 'fail' become Start and Fail, so
        // the status is matched in any case. The missing levels print as null, and score 7 goes
        // through the int overload.
        assertEquals(asList("progression status=Start levels=world1:null:null build=2.1",
                "progression status=Fail levels=w1:l2:s3 score=7 build=2.1"), log("GameAnalytics").subList(1, 3));
    }

    @Test
    public void impressionEventLeavesOutNonStringFieldsAndRevenueIsZeroWhenMissing() {
        run("ga.initialize({gameKey = 'key', gameSecret = 'secret'})"
                + "; ga.addImpressionMaxEvent('max', {country = 'NO', network_name = 'demo', adunit_id = 'u1', adunit_format = 'INTER',"
                + " placement = 'menu', creative_id = 'c1', revenue = 0.5})"
                + "; ga.addImpressionMaxEvent('max', {country = 'NO', placement = true})");
        // In the second event the boolean placement is left out and the missing revenue becomes 0.
        // The expected text also fixes the order of the JSON keys.
        assertEquals(asList("impression eventId=max data={\"country\":\"NO\",\"network_name\":\"demo\",\"adunit_id\":\"u1\","
                        + "\"adunit_format\":\"INTER\",\"placement\":\"menu\",\"creative_id\":\"c1\",\"revenue\":0.5} build=2.1",
                "impression eventId=max data={\"country\":\"NO\",\"revenue\":0} build=2.1"), log("GameAnalytics").subList(1, 3));
    }

    @Test
    public void invalidCallsSendNothingAndEventsBeforeInitializeAreDropped() {
        run("ga.addDesignEvent({eventId = 'early'}); ga.initialize({gameKey = 'key'}); ga.addDesignEvent({eventId = 'no secret'})"
                + "; ga.initialize({gameKey = 'key', gameSecret = 'secret'}); ga.setEnabledInfoLog(nil)"
                + "; ga.addDesignEvent({value = 1}); ga.addDesignEvent('id')"
                + "; ga.addProgressionEvent({progressionStatus = 'begin', progression01 = 'world1'})"
                + "; ga.addDesignEvent({eventId = 'last'})");
        // Trace: 'early' comes before any initialize and 'no secret' comes after an initialize
        // without gameSecret, so both are dropped. setEnabledInfoLog(nil) leaves the log on, since
        // 'last' is still written. The event without eventId, the string argument and the status
        // 'begin' log nothing.
        assertEquals(asList("not initialized, event dropped: design eventId=early",
                "not initialized, event dropped: design eventId=no secret",
                "initialize gameKey=key build=2.1 verboseLog=true", "design eventId=last build=2.1"), log("GameAnalytics"));
    }

    @Test
    public void showOpensAlertThatOkCloses() {
        run("ga.show('Hello')");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(alert).getTitle());
        assertEquals("Alert message to be shown", shadowOf(alert).getMessage());
        // Clicking the neutral button posts the dismissal, so idle() must run before isShowing is
        // checked.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(alert.isShowing());
        // A table as title makes ga.show raise a Lua error, so pcall's first result is false.
        assertEquals("false", run("return tostring(pcall(ga.show, {}))"));
    }

    @Test
    public void listenerGetsDispatchedMessageButNotAfterExit() {
        run("ga.init(function(event) got = event.name .. ': ' .. event.message end)");
        // Finds the loader that require created among the runtime listeners.
        LuaLoader loader = Launcher.plugin(LuaLoader.class);
        loader.dispatchEvent("hello");
        // dispatchEvent only queues the call on the runtime's dispatcher, so the listener has not
        // run until idle() drains the main looper.
        assertNull(run("return got"));
        idle();
        assertEquals("pluginLibraryEvent: hello", run("return got"));
        loader.dispatchEvent("late");
        Launcher.stop();
        idle();
        // 'late' was queued before stop, but the runtime had exited by the time it would run, so
        // got still holds the first message.
        assertEquals("pluginLibraryEvent: hello", run("return got"));
    }
}
