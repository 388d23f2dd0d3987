/*
 * Tests VastParser: a complete VAST 3.0 inline ad fills every parsed field, each kind of faulty
 * response records its own error code in errorReporter, and the static helpers for time offsets,
 * URL macros and ad type names are checked on good and bad input.
 */
package net.nend.android.internal.utilities.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Build;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    /**
     * Kept as a constant so a test can swap this opening tag, skipOffset included, for a NonLinear
     * one.
     */
    private static final String LINEAR = "<Linear skipOffset=\"00:00:05\">";
    /**
     * One inline ad holding every element the parser reads: title, error and impression URLs, a
     * linear creative with tracking events, clicks, a CDATA media file and an icon, plus a
     * companion creative.
     */
    private static final String AD = "<VAST version=\"3.0\"><Ad><InLine>"
            + "<AdTitle>Title</AdTitle><Advertiser>Adv</Advertiser><Description>Desc</Description>"
            + "<Error>http://e/?c=[ERRORCODE]</Error><Impression>http://imp</Impression>"
            + "<Creatives><Creative sequence=\"1\">" + LINEAR + "<TrackingEvents>"
            + "<Tracking event=\"pause\">http://pause</Tracking>"
            + "<Tracking event=\"skip\">http://skip</Tracking>"
            + "<Tracking event=\"complete\">http://complete</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:01:10\">http://progress</Tracking>"
            + "</TrackingEvents><VideoClicks><ClickThrough>http://click</ClickThrough>"
            + "<ClickTracking>http://clicktrack</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile><![CDATA[http://media.mp4]]></MediaFile></MediaFiles>"
            + "<Icons><Icon><IconClicks><IconClickThrough>http://icon</IconClickThrough>"
            + "</IconClicks></Icon></Icons></Linear></Creative>"
            + "<Creative><CompanionAds><Companion><IFrameResource>http://iframe</IFrameResource>"
            + "<TrackingEvents><Tracking event=\"creativeView\">http://view</Tracking></TrackingEvents>"
            + "<CompanionClickThrough>http://cthrough</CompanionClickThrough>"
            + "<CompanionClickTracking>http://ctrack</CompanionClickTracking></Companion>"
            + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void parse_inlineAdFillsEveryField() {
        VastParser parser = new VastParser(AD);
        assertEquals(VastErrorCode.NONE, parser.errorReporter.getErrorCode());
        assertEquals("Title", parser.adTitle);
        assertEquals("Adv", parser.advertiser);
        assertEquals("Desc", parser.description);
        assertEquals("http://e/?c=[ERRORCODE]", parser.errorUrl);
        assertEquals("http://imp", parser.impressionUrl);
        assertEquals("http://media.mp4", parser.mediaFileUrl);
        assertEquals("http://click", parser.clickThroughUrl);
        assertEquals("http://clicktrack", parser.videoClickTracking);
        assertEquals("http://icon", parser.iconClickUrl);
        assertEquals("http://pause", parser.pauseUrl);
        assertEquals("http://skip", parser.skipUrl);
        assertEquals("http://complete", parser.completeUrl);
        assertEquals("http://progress", parser.progressUrl);
        // The progress offset 00:01:10 is 1*60 + 10 = 70 seconds; the skipOffset 00:00:05 gives 5.
        assertEquals(70, parser.progressSeconds);
        assertEquals(5, parser.skipOffsetSeconds);
        assertEquals("http://iframe", parser.iFrameResource);
        assertEquals("http://cthrough", parser.companionClickThrough);
        assertEquals("http://ctrack", parser.companionClickTracking);
        assertEquals("http://view", parser.companionTrackingEvent);
    }

    @Test
    public void parse_faultyResponseRecordsItsErrorCode() {
        // Each case breaks the good ad in one way: no closing VAST tag gives 101, version 2.0
        // gives 102, a non-VAST root 900, a Wrapper in place of InLine 303, a NonLinear creative
        // 400, no MediaFile 401, and no Companion 600.
        assertCode(101, AD.replace("</VAST>", ""));
        assertCode(102, AD.replace("3.0", "2.0"));
        assertCode(900, "<Other/>");
        assertCode(303, AD.replace("InLine>", "Wrapper>"));
        assertCode(400, AD.replace(LINEAR, "<NonLinear>").replace("</Linear>", "</NonLinear>"));
        assertCode(401, AD.replace("MediaFile>", "Other>"));
        assertCode(600, AD.replace("Companion>", "Other>"));
    }

    /**
     * Parses the XML and compares the numeric value of the error code the parser recorded.
     */
    private static void assertCode(int expected, String xml) {
        assertEquals(expected, new VastParser(xml).errorReporter.getErrorCode().getCode());
    }

    @Test
    public void parseOffsetSeconds_readsHoursMinutesSeconds() {
        // Hours, minutes, seconds: 1*3600 + 2*60 + 3 = 3723; empty or non-time text gives -1.
        assertEquals(3723, VastParser.parseOffsetSeconds("01:02:03"));
        assertEquals(-1, VastParser.parseOffsetSeconds(""));
        assertEquals(-1, VastParser.parseOffsetSeconds("soon"));
    }

    @Test
    public void parseOffsetSeconds_beforeAndroidO() {
        // SDK_INT is forced to Android 7.1 (N_MR1) so parseOffsetSeconds runs as below Android O,
        // and is restored in finally so later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertEquals(3723, VastParser.parseOffsetSeconds("01:02:03"));
            assertEquals(-1, VastParser.parseOffsetSeconds("soon"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void replaceMacro_fillsKnownAndStripsUnknown() {
        String url = "http://e/?c=[ERRORCODE]&t=[TS]&v=[TIMESPENTVIEWING]";
        // With a value, [ERRORCODE] is filled, [TS] is emptied and [TIMESPENTVIEWING] stays as is;
        // an empty value leaves the URL unchanged and an empty URL stays empty.
        assertEquals("http://e/?c=303&t=&v=[TIMESPENTVIEWING]",
                VastParser.replaceMacro(VastParser.MacroType.ERRORCODE, url, "303"));
        assertEquals(url, VastParser.replaceMacro(VastParser.MacroType.ERRORCODE, url, ""));
        assertEquals("", VastParser.replaceMacro(VastParser.MacroType.ERRORCODE, "", "303"));
    }

    @Test
    public void parseAdType_namesEachTypeAndRejectsOthers() throws JSONException {
        // Every enum constant's exact name must parse back to it; a lowercase or unrelated name
        // must throw JSONException.
        for (VastParser.AdType type : VastParser.AdType.values()) {
            assertEquals(type, VastParser.parseAdType(type.name()));
        }
        for (String name : new String[] {"vast", "VIDEO"}) {
            try {
                VastParser.parseAdType(name);
                fail(name);
            } catch (JSONException expected) {
                // rejected
            }
        }
    }
}
