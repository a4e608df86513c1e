/*
 * Parses a config plist with PlistReader and applies it through AppConfig. It reads it back in a
 * fresh AppConfig from the cache and checks that writing and re-parsing the tree gives identical
 * output. A second test feeds malformed or non-dict input to parse and expects it refused.
 */
package app.plist;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.agenda.model.AppConfig;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Property lists read and written as AppConfig keeps its config: every scalar kind, escapes, bad input. */
@RunWith(RobolectricTestRunner.class)
public class PlistTest {

    /**
     * One value of each plist scalar kind, plus an entity-escaped title, a date and an array
     * holding a string and an empty dict.
     */
    private static final String CONFIG = "<plist version=\"1.0\"><dict><key>config</key><dict>"
            + "<key>revision</key><integer>7</integer><key>android</key><dict><key>logo_height</key><integer>60</integer>"
            + "<key>use_gcm</key><true/><key>base_start_color</key><string>#112233</string></dict>"
            + "<key>common</key><dict><key>title</key><string>Müll &amp; Co &lt;A&gt;</string><key>show_past_dates</key><true/>"
            + "<key>week_starts_with_sunday</key><false/><key>menu_item_text_scale</key><real>150</real>"
            + "<key>since</key><date>2025-01-15T05:00:00Z</date><key>list</key><array><string>a</string><dict/></array>"
            + "</dict></dict></dict></plist>";

    @Test
    public void configOfEveryScalarKindSurvivesTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no config applied, the text scale is 1.0.
        assertEquals(1.0, new AppConfig(app).getMenuItemTextScale(), 1e-9);
        ContentSource root = PlistReader.parse(CONFIG);
        ContentSource common = (ContentSource) ((ContentSource) root.get("config")).get("common");
        // The stored date keeps its instant: 05:00Z equals 06:00 at +01:00.
        assertEquals(DateUtils.parse("2025-01-15T06:00:00+01:00"), DateUtils.parse(((XmlText) common.get("since")).getValue()));
        assertTrue(((PlistArray) common.get("list")).getValues().get(1) instanceof ContentSource);
        new AppConfig(app).applyConfig(app, root);
        AppConfig cached = new AppConfig(app);
        // A new AppConfig starts empty, so loadCached() returning true shows that applyConfig
        // wrote the cache.
        assertTrue(cached.loadCached(app));
        // The entities in the title are unescaped on reading.
        assertEquals("Müll & Co <A>", cached.getTitle());
        assertEquals(60, cached.getLogoHeight());
        assertTrue(cached.isUseGcm() && cached.isShowPastDates() && !cached.isWeekStartsWithSunday());
        // The real 150 comes back as 1.5, a percentage divided by 100.
        assertEquals(1.5, cached.getMenuItemTextScale(), 1e-9);
        // A six-digit colour gets full alpha, 0xFF in front of 112233.
        assertEquals(0xFF112233, cached.getBaseStartColor());

        StringBuffer out = new StringBuffer(), again = new StringBuffer();
        PlistWriter.write(root, out);
        PlistWriter.write(PlistReader.parse(out.toString()), again);
        // Compares the first and second written output, not CONFIG, so only the writer's stability
        // on its own output is checked.
        assertEquals(out.toString(), again.toString());
    }

    @Test
    public void onlyADictRootIsAccepted() throws Exception {
        // Null, empty input, an array root and an unclosed dict must all throw PlistException.
        for (String bad : new String[]{null, "", "<plist version=\"1.0\"><array/></plist>", "<plist><dict><key>a</key></plist>"}) {
            try {
                PlistReader.parse(bad);
                fail("accepted " + bad);
            } catch (PlistException expected) {
                // refused
            }
        }
        // parseString answers an array root with null instead of throwing.
        assertNull(PlistReader.parseString("<plist version=\"1.0\"><array/></plist>"));
    }
}
