package plugin.googleAnalytics.v2;

import static com.ansca.corona.Launcher.log;
import static com.ansca.corona.Launcher.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.ansca.corona.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    @Before
    public void start() {
        Launcher.start();
        run("analytics = require 'plugin.googleAnalytics.v2'; analytics.init()");
    }

    @After
    public void stop() {
        Launcher.stop();
    }

    @Test
    public void initInitializesFirebase() {
        assertEquals(asList("initializeApp org.robolectric.default"), log("FirebaseApp"));
    }

    @Test
    public void logEventWithActionLabelAndValue() {
        run("analytics.logEvent('level_end', 'win', 'world1', 3)");
        // The numeric value arrives as a Double (3.0), while action and label stay Strings.
        assertEquals(asList("logEvent level_end action=win (String) label=world1 (String) value=3.0 (Double)"), log("FirebaseAnalytics"));
    }

    @Test
    public void logEventWithParameterTable() {
        run("analytics.logEvent('level_end', {level = 3, time = 12.5, hard = true, name = 'w1', code = '42'})");
        // Whole numbers and the numeric string '42' become Long, and 12.5 becomes Double. The keys
        // come out sorted, not in table order.
        assertEquals(asList("logEvent level_end code=42 (Long) hard=true (Boolean) level=3 (Long) name=w1 (String) time=12.5 (Double)"),
                log("FirebaseAnalytics"));
    }

    @Test
    public void logEventWithNameOnly() {
        run("analytics.logEvent('game_start')");
        assertEquals(asList("logEvent game_start"), log("FirebaseAnalytics"));
    }

    @Test
    public void logScreenName() {
        run("analytics.logScreenName('Menu')");
        assertEquals(asList("logEvent screen_view screen_name=Menu (String)"), log("FirebaseAnalytics"));
    }

    @Test
    public void numberAsThirdArgumentIsLabelAndValueAndFourthOverwritesValue() {
        run("analytics.logEvent('tap', 'menu', 5); analytics.logEvent('tap', 'menu', 5, 7)");
        // A number as third argument is used both as the label ("5") and as the value (5.0). A
        // fourth argument replaces only the value.
        assertEquals(asList("logEvent tap action=menu (String) label=5 (String) value=5.0 (Double)",
                "logEvent tap action=menu (String) label=5 (String) value=7.0 (Double)"), log("FirebaseAnalytics"));
    }
}
