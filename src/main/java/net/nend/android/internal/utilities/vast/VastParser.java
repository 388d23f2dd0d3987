/*
 * Parses one VAST XML response into immutable fields when constructed, and offers static helpers
 * for ad types and URL macros. Every getter walks the same path from the document: the single
 * VAST/Ad/InLine node, then its Creatives, then either the Linear of the creative with sequence 1
 * or the first Companion. These lookups run again on each call. Failures go to errorReporter,
 * which keeps only the first code, so the order of steps in the constructor decides which error is
 * reported. Getters return an empty string when their starting node is missing, except tracking
 * URLs, which return null, and offsets, which return -1.
 */
package net.nend.android.internal.utilities.vast;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import net.nend.android.internal.utilities.xml.XmlDocument;
import net.nend.android.internal.utilities.xml.XmlNode;

public class VastParser {
    public final String adTitle;
    public final String advertiser;
    public final String description;
    public final String errorUrl;
    public final String impressionUrl;
    public final String iconClickUrl;
    public final String pauseUrl;
    public final String skipUrl;
    public final String completeUrl;
    public final String progressUrl;
    public final int progressSeconds;
    public final String mediaFileUrl;
    public final String videoClickTracking;
    public final String clickThroughUrl;
    public final int skipOffsetSeconds;
    public final String companionClickTracking;
    public final String companionClickThrough;
    public final String iFrameResource;
    public final String companionTrackingEvent;

    /**
     * Initialized before the constructor body runs, so parseDocument and the getters can record
     * errors into it; callers read the result through getErrorCode after construction.
     */
    public VastErrorTracker errorReporter = new VastErrorTracker();

    @VisibleForTesting
    public enum AdType {
        VAST,
        MRAID
    }

    @VisibleForTesting
    public enum MacroType {
        TIMESPENTVIEWING,
        ERRORCODE
    }

    @VisibleForTesting
    public enum TrackingEvent {
        PAUSE,
        SKIP,
        COMPLETE,
        PROGRESS
    }

    /**
     * Checked by parseAdType; a name that exists in AdType but is missing here is still rejected.
     */
    @VisibleForTesting
    static final ArrayList<AdType> SUPPORTED_AD_TYPES = new ArrayList<AdType>() {
        {
            add(AdType.VAST);
            add(AdType.MRAID);
        }
    };

    public VastParser(String xml) {
        // Parsing comes first so that an XML or version failure is the code kept, ahead of any
        // lookup failure the getters below would record.
        XmlDocument document = parseDocument(xml);

        // Media file lookup runs first among the getters, so its 401 or 403 outranks the 303 that
        // an empty icon or click-through URL records later.
        this.mediaFileUrl = getMediaFileUrl(document);
        this.iconClickUrl = getIconClickUrl(document);
        this.clickThroughUrl = getVideoClickThrough(document);
        this.companionClickThrough = getCompanionClickThrough(document);
        this.iFrameResource = getIFrameResource(document);
        this.progressSeconds = getProgressSeconds(document);
        this.skipOffsetSeconds = getSkipOffsetSeconds(document);
        this.adTitle = getAdTitle(document);
        this.advertiser = getAdvertiser(document);
        this.description = getDescription(document);
        this.errorUrl = getErrorUrl(document);
        this.impressionUrl = getImpressionUrl(document);
        this.pauseUrl = getTrackingUrl(document, TrackingEvent.PAUSE);
        this.skipUrl = getTrackingUrl(document, TrackingEvent.SKIP);
        this.completeUrl = getTrackingUrl(document, TrackingEvent.COMPLETE);
        this.progressUrl = getTrackingUrl(document, TrackingEvent.PROGRESS);
        this.videoClickTracking = getVideoClickTracking(document);
        this.companionClickTracking = getCompanionClickTracking(document);
        this.companionTrackingEvent = getCompanionTrackingEvent(document);
        finishParsing();
    }

    public static String replaceMacro(MacroType macro, String url, String value) {
        // An empty url or value returns url untouched, so in that case unknown macros also stay in
        // place.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }
        // Example: value 402 turns a=[ERRORCODE]&b=[XYZ] into a=402&b= once the known macro is
        // filled and the unknown one is stripped.
        return removeUnknownMacros(url.replace(toMacro(macro), value));
    }

    private void finishParsing() {
    }

    private String getAdvertiser(XmlDocument document) {
        XmlNode inlineAd = findInlineAd(document);
        String advertiser = "";
        if (inlineAd != null) {
            List<XmlNode> nodes = inlineAd.selectNodes("Advertiser");
            if (!nodes.isEmpty()) {
                advertiser = nodes.get(0).getText();
            }
        }
        // A missing Advertiser node and an empty text both end as an empty string, never null.
        return advertiser == null || TextUtils.isEmpty(advertiser) ? "" : advertiser;
    }

    /**
     * Records 303 for an empty or null value but passes the value through unchanged, so callers
     * may still receive null.
     */
    private String reportIfEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        }
        return value;
    }

    /**
     * Converts an ad type name from JSON into AdType. Names that are not enum constants, such as
     * lowercase vast, and names not in SUPPORTED_AD_TYPES both raise JSONException.
     */
    public static AdType parseAdType(String string) throws JSONException {
        AdType adType;
        try {
            adType = AdType.valueOf(string);
            if (!SUPPORTED_AD_TYPES.contains(adType)) {
                throw new JSONException("Unknown adType " + string + ".");
            }
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown adType " + string + ".");
        }

        return adType;
    }

    private XmlDocument parseDocument(String xml) {
        XmlDocument document = new XmlDocument(xml);
        // Only a clean parse goes on to the version check; parser errors map to 100 for
        // configuration, 101 for SAX and 900 for I/O.
        switch (document.getError()) {
            case NONE:
                // If the VAST root is missing, isVersion3 has already recorded 900, so this 102 is
                // ignored.
                if (!isVersion3(document)) {
                    errorReporter.setErrorCode(VastErrorCode.VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED);
                }
                break;
            case PARSE_CONFIGURATION_EXCEPTION:
                errorReporter.setErrorCode(VastErrorCode.XML_PARSING_ERROR);
                break;
            case SAX_EXCEPTION:
                errorReporter.setErrorCode(VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR);
                break;
            default:
                errorReporter.setErrorCode(VastErrorCode.UNDEFINED_ERROR);
                break;
        }
        return document;
    }

    /**
     * Returns an empty list instead of null when there is no inline ad or it has no Creative, so
     * callers can loop without checks; either case records 303.
     */
    private List<XmlNode> findCreatives(XmlDocument document) {
        XmlNode inlineAd = findInlineAd(document);
        List<XmlNode> nodes = null;
        if (inlineAd != null) {
            nodes = inlineAd.selectNodes("Creatives/Creative");
        }

        if (nodes != null && !nodes.isEmpty()) {
            return nodes;
        }

        errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        return new ArrayList<>();
    }

    private String getCompanionClickThrough(XmlDocument document) {
        XmlNode companion = findCompanion(document);
        if (companion != null) {
            return companion.selectText("CompanionClickThrough");
        }
        return "";
    }

    @Nullable
    private XmlNode findCompanion(XmlDocument document) {
        // Takes the first creative that has CompanionAds and returns its first Companion; if that
        // CompanionAds is empty, it records 600 and stops instead of trying later creatives.
        List<XmlNode> creatives = findCreatives(document);
        for (XmlNode creative : creatives) {
            List<XmlNode> companionAdsNodes = creative.selectNodes("CompanionAds");
            if (companionAdsNodes.isEmpty()) {
                continue;
            }
            List<XmlNode> companionNodes = companionAdsNodes.get(0).selectNodes("Companion");
            if (!companionNodes.isEmpty()) {
                return companionNodes.get(0);
            }
            errorReporter.setErrorCode(VastErrorCode.GENERAL_COMPANIONADS_ERROR);
            break;
        }

        return null;
    }

    private String getIFrameResource(XmlDocument document) {
        // Each companion field repeats the whole lookup from the document root through
        // findCompanion.
        XmlNode companion = findCompanion(document);
        if (companion != null) {
            return companion.selectText("IFrameResource");
        }
        return "";
    }

    private String getErrorUrl(XmlDocument document) {
        XmlNode ad = findInlineAd(document);
        if (ad != null) {
            List<XmlNode> error = ad.selectNodes("Error");
            if (!error.isEmpty()) {
                // Only the first Error element is used; later ones are ignored.
                return error.get(0).getText();
            }
        }

        return "";
    }

    private String getImpressionUrl(XmlDocument document) {
        XmlNode ad = findInlineAd(document);
        if (ad != null) {
            List<XmlNode> impression = ad.selectNodes("Impression");
            if (!impression.isEmpty()) {
                // Only the first Impression URL is kept.
                return impression.get(0).getText();
            }
        }

        return "";
    }

    private String getIconClickUrl(XmlDocument document) {
        XmlNode linear = findLinear(document);
        String iconClickUrl = "";
        if (linear != null) {
            // Only the first Icon's click-through counts; a missing icon leaves the empty string,
            // which reportIfEmpty turns into a 303.
            List<XmlNode> nodes = linear.selectNodes("Icons/Icon");
            if (!nodes.isEmpty()) {
                iconClickUrl = nodes.get(0).selectText("IconClicks/IconClickThrough");
            }
        }
        return reportIfEmpty(iconClickUrl);
    }

    private boolean isVersion3(XmlDocument document) {
        List<XmlNode> vastNodes = document.selectNodes("VAST");
        if (!vastNodes.isEmpty()) {
            // The version must equal the string 3.0 exactly, so 2.0, 4.0 or 3 all fail the check.
            return "3.0".equals(vastNodes.get(0).getAttribute("version"));
        }
        // A parsed document whose root is not VAST records 900 here, before the caller's 102.
        errorReporter.setErrorCode(VastErrorCode.UNDEFINED_ERROR);
        return false;
    }

    private int getSkipOffsetSeconds(XmlDocument document) {
        XmlNode linear = findLinear(document);
        if (linear != null) {
            // A Linear without skipOffset passes null, which parseOffsetSeconds turns into -1, the
            // same result as having no Linear.
            return parseOffsetSeconds(linear.getAttribute("skipOffset"));
        }

        return -1;
    }

    private String getAdTitle(XmlDocument document) {
        XmlNode ad = findInlineAd(document);
        String adTitle = "";
        if (ad != null) {
            List<XmlNode> nodes = ad.selectNodes("AdTitle");
            if (!nodes.isEmpty()) {
                adTitle = nodes.get(0).getText();
            }
        }
        return adTitle == null || TextUtils.isEmpty(adTitle) ? "" : adTitle;
    }

    private String getVideoClickTracking(XmlDocument document) {
        XmlNode linear = findLinear(document);
        if (linear != null) {
            // Can return null when the Linear has no VideoClicks/ClickTracking; unlike the
            // click-through, this case is not reported.
            return linear.selectText("VideoClicks/ClickTracking");
        }
        return "";
    }

    private String getCompanionClickTracking(XmlDocument document) {
        XmlNode companion = findCompanion(document);
        if (companion != null) {
            return companion.selectText("CompanionClickTracking");
        }
        return "";
    }

    @Nullable
    private XmlNode findLinear(XmlDocument document) {
        List<XmlNode> creatives = findCreatives(document);
        for (XmlNode creative : creatives) {
            String sequence = creative.getAttribute("sequence");
            // Only a creative whose sequence attribute is exactly 1 is considered; creatives
            // without the attribute are skipped.
            if (!"1".equals(sequence)) {
                continue;
            }
            List<XmlNode> linear = creative.selectNodes("Linear");
            if (!linear.isEmpty()) {
                return linear.get(0);
            }
            // A sequence-1 creative without Linear records 400 and ends the search.
            errorReporter.setErrorCode(VastErrorCode.GENERAL_LINEAR_ERROR);
            break;
        }

        // Reached for every failed lookup. Because 303 or 400 is recorded first in those cases,
        // this 300 only takes effect when creatives exist, none has sequence 1, and nothing was
        // recorded before.
        errorReporter.setErrorCode(VastErrorCode.GENERAL_WRAPPER_ERROR);
        return null;
    }

    private String getMediaFileUrl(XmlDocument document) {
        XmlNode linear = findLinear(document);
        String mediaFileUrl = "";
        if (linear != null) {
            List<XmlNode> nodes = linear.selectNodes("MediaFiles/MediaFile");
            if (!nodes.isEmpty()) {
                // Only the first MediaFile is used, whatever its attributes say.
                mediaFileUrl = nodes.get(0).getText();
            } else {
                // With no MediaFile this 401 is kept and the 403 below is ignored; a MediaFile
                // with empty text records 403 instead.
                errorReporter.setErrorCode(VastErrorCode.FILE_NOT_FOUND);
            }
        }
        if (TextUtils.isEmpty(mediaFileUrl)) {
            errorReporter.setErrorCode(VastErrorCode.CANNOT_FIND_MEDIAFILE);
        }
        return mediaFileUrl;
    }

    private int getProgressSeconds(XmlDocument document) {
        XmlNode linear = findLinear(document);
        if (linear != null) {
            List<XmlNode> nodes = linear.selectNodes("TrackingEvents/Tracking");

            for (XmlNode node : nodes) {
                // Returns the offset of the first progress Tracking; if that offset is invalid the
                // result is -1 rather than a later tracker's offset.
                if ("progress".equals(node.getAttribute("event"))) {
                    return parseOffsetSeconds(node.getAttribute("offset"));
                }
            }
        }

        return -1;
    }

    @VisibleForTesting
    static int parseOffsetSeconds(String offset) {
        // A null or empty offset skips parsing and yields -1.
        if (!TextUtils.isEmpty(offset)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // ISO_LOCAL_TIME takes HH:mm with optional seconds and fraction: 00:01:30.500
                    // gives 90, since toSecondOfDay drops the fraction, and 00:01 gives 60.
                    LocalTime localTime = LocalTime.parse(offset, DateTimeFormatter.ISO_LOCAL_TIME);
                    return localTime.toSecondOfDay();
                } catch (DateTimeParseException e) {
                    return -1;
                }
            }

            // java.time needs API 26, so older devices parse the same text with SimpleDateFormat;
            // the ROOT locale keeps parsing independent of the device language.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
            try {
                Date date = format.parse(offset);
                if (date != null) {
                    // Calendar uses the same default time zone the format parsed in, so the fields
                    // read back as written: 01:02:03 gives 3600 + 120 + 3 = 3723.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
                }
            } catch (ParseException e) {
                // Unparseable text falls through to the -1 below.
                e.printStackTrace();
            }
        }
        return -1;
    }

    private String getDescription(XmlDocument document) {
        XmlNode ad = findInlineAd(document);
        String description = "";
        if (ad != null) {
            List<XmlNode> nodes = ad.selectNodes("Description");
            if (!nodes.isEmpty()) {
                description = nodes.get(0).getText();
            }
        }
        // Same empty-string rule as the title and the advertiser.
        return description == null || TextUtils.isEmpty(description) ? "" :  description;
    }

    private String getVideoClickThrough(XmlDocument document) {
        XmlNode linear = findLinear(document);
        String clickThrough = "";
        if (linear != null) {
            clickThrough = linear.selectText("VideoClicks/ClickThrough");
        }
        // TextUtils.isEmpty treats the null from a missing ClickThrough as empty, so that case
        // also records 303.
        return reportIfEmpty(clickThrough);
    }

    @Nullable
    private XmlNode findInlineAd(XmlDocument document) {
        // Requires exactly one Ad under VAST and exactly one InLine inside it; zero or several
        // Ads, or an Ad without InLine, record 303.
        List<XmlNode> ads = document.selectNodes("VAST/Ad");

        if (ads.size() == 1) {
            List<XmlNode> inline = ads.get(0).selectNodes("InLine");
            if (!inline.isEmpty()) {
                if (inline.size() == 1) {
                    return inline.get(0);
                } else {
                    // Several InLine elements record 302 first, so the 303 recorded below is then
                    // ignored.
                    errorReporter.setErrorCode(VastErrorCode.WRAPPER_LIMIT_REACHED);
                }
            }
        }

        errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        return null;
    }

    private static String toMacro(MacroType macro) {
        // MacroType.ERRORCODE becomes the literal [ERRORCODE]; enum names are upper case, so URL
        // macros must be too.
        return "[" + macro.toString() + "]";
    }

    private static List<String> getMacroNames() {
        // Built fresh on every call; removeUnknownMacros calls this once per bracketed match.
        List<String> results = new ArrayList<>();
        for (MacroType macroType : MacroType.values()) {
            results.add(toMacro(macroType));
        }
        return results;
    }

    public static String removeUnknownMacros(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url;
        // The lazy pattern takes the shortest span from [ to the next ], so [A][B] gives two
        // matches, not one.
        String regex = "\\[.+?]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matches = pattern.matcher(url);

        while (matches.find()) {
            String match = matches.group();
            if (!getMacroNames().contains(match)) {
                // Matches are found in the original url but removed from result, and replace drops
                // every copy of the token at once.
                result = result.replace(match, "");
            }
        }

        return result;
    }

    private String getTrackingUrl(XmlDocument document, TrackingEvent trackingEvent) {
        XmlNode linear = findLinear(document);
        if (linear != null) {
            List<XmlNode> nodes = linear.selectNodes("TrackingEvents/Tracking");
            for (XmlNode node : nodes) {
                // The enum name is compared in lower case, so PAUSE matches event="pause" but not
                // "Pause".
                String event = trackingEvent.toString().toLowerCase(Locale.ROOT);
                if (event.equals(node.getAttribute("event"))) {
                    // The first matching Tracking wins; when none matches, the field stays null,
                    // not empty.
                    return node.getText();
                }
            }
        }
        return null;
    }

    private String getCompanionTrackingEvent(XmlDocument document) {
        XmlNode companion = findCompanion(document);
        if (companion != null) {
            List<XmlNode> nodes = companion.selectNodes("TrackingEvents/Tracking");
            if (!nodes.isEmpty()) {
                // Takes the first companion Tracking, whatever its event attribute says.
                return nodes.get(0).getText();
            }
        }
        return "";
    }
}
