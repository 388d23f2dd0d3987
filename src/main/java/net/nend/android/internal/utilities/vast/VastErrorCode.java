/*
 * Lists the errors the VAST parser can report, each mapped to the integer sent in error tracking
 * URLs; NONE, with code 0, marks that no error has been recorded yet.
 */
package net.nend.android.internal.utilities.vast;

public enum VastErrorCode {
    NONE(0),
    XML_PARSING_ERROR(100),
    VAST_SCHEMA_VALIDATION_ERROR(101),
    VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED(102),
    GENERAL_WRAPPER_ERROR(300),
    WRAPPER_LIMIT_REACHED(302),
    NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS(303),
    GENERAL_LINEAR_ERROR(400),
    FILE_NOT_FOUND(401),
    TIMEOUT_OF_MEDIAFILE_URI(402),
    CANNOT_FIND_MEDIAFILE(403),
    PROBLEM_DISPLAYING_MEDIAFILE(405),
    GENERAL_COMPANIONADS_ERROR(600),
    UNABLE_TO_FETCH_COMPANIONADS_OR_RESOURCE(603),
    CANNOT_FIND_COMPANION_RESOURCE_WITH_SUPPORTED_TYPE(604),
    UNDEFINED_ERROR(900),
    GENERAL_VPAID_ERROR(901);

    private final int code;

    VastErrorCode(int code) {
        this.code = code;
    }

    /**
     * VastErrorTracker.sendError turns this number into decimal text for the URL macro.
     */
    public int getCode() {
        return code;
    }
}
