/*
 * Tests the Usercentrix plugin from Lua. start() defines a listener that packs six event fields
 * into the global string got. The init helper runs uc.init, drains the main looper and returns
 * got, so each result can be compared as one string. The tests cover the consent banner, stored
 * consents, a ruleset with no banner, an unknown ruleset, bad arguments and an event queued before
 * exit.
 */
package plugin.usercentrix_tornenor;

import static com.ansca.corona.Launcher.idle;
import static com.ansca.corona.Launcher.log;
import static com.ansca.corona.Launcher.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * The fields are name, phase, provider, type, isError and data, with both templates granted.
     */
    private static final String CONSENTS = "request init usercentrix consents false "
            + "[{\"templateId\":\"tplFirebaseAnalytics\",\"status\":true},{\"templateId\":\"tplGameAnalytics\",\"status\":true}]";

    @Before
    public void start() {
        Launcher.start();
        // tostring turns nil fields into "nil", so a missing type or data still shows up in the
        // string.
        run("uc = require 'plugin.usercentrix_tornenor'; function listener(event) got = table.concat({event.name, event.phase,"
                + " event.provider, tostring(event.type), tostring(event.isError), tostring(event.data)}, ' ') end");
    }

    @After
    public void stop() {
        Launcher.stop();
    }

    private static String init(String options) {
        // got is reset first, so a nil result means no event was dispatched by this call.
        run("got = nil; uc.init(listener, " + options + ")");
        idle();
        return run("return got");
    }

    @Test
    public void consentsAfterTheUserAnswersTheBanner() {
        // A ruleset with a banner dispatches nothing until the user answers it.
        assertNull(init("{rulesetId = 'demoRuleset'}"));
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This game uses:\nGoogle Analytics for Firebase\nGameAnalytics", shadowOf(banner).getMessage().toString());
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CONSENTS, run("return got"));
    }

    @Test
    public void storedConsentsWithoutBannerNotRequiredAndError() {
        init("{rulesetId = 'demoRuleset'}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CONSENTS, init("{rulesetId = 'demoRuleset'}"));
        // The second init with the same ruleset answers from the stored consents without showing a
        // new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("request init usercentrix notRequired false nil", init("{rulesetId = 'noBannerRuleset'}"));
        // An unknown ruleset yields isError true with no type or data.
        assertEquals("request init usercentrix nil true nil", init("{rulesetId = 'unknownRuleset'}"));
    }

    @Test
    public void invalidArgumentsLogAnErrorAndSendNothing() {
        run("uc.init(5, {rulesetId = 'noBannerRuleset'}); uc.init(listener, 'noBannerRuleset')"
                + "; uc.init(listener, {rulesetId = 'noBannerRuleset', region = 'EU'}); uc.init(listener, {rulesetId = 5})");
        idle();
        assertNull(run("return got"));
        // Each of the four bad calls logs one error under the Corona tag and dispatches nothing.
        assertEquals(asList("ERROR: usercentrixinit(listener, options), Listener expected, got: number",
                "ERROR: usercentrixinit(listener, options), options table expected, got string",
                "ERROR: usercentrixinit(listener, options), Invalid option 'region'",
                "ERROR: usercentrixinit(listener, options), options.rulesetId (string) expected, got number"), log("Corona"));
    }

    @Test
    public void noEventReachesLuaAfterExit() {
        run("uc.init(listener, {rulesetId = 'noBannerRuleset'})");
        Launcher.stop();
        idle();
        // The event was queued before stop, and it is not delivered once the runtime has exited.
        assertNull(run("return got"));
    }
}
