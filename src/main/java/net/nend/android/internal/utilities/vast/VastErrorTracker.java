/*
 * Keeps the first VAST error code set on an instance and ignores later ones; a separate static
 * method sends a code to an error URL.
 */
package net.nend.android.internal.utilities.vast;

import android.content.Context;

import net.nend.android.core.network.tracking.ErrorSender;
import net.nend.android.internal.utilities.Logger;

public class VastErrorTracker {
    private VastErrorCode errorCode = VastErrorCode.NONE;

    public void setErrorCode(VastErrorCode errorCode) {
        // The first call wins: after 401 is set, a later 403 is only logged at debug level.
        if (this.errorCode == VastErrorCode.NONE) {
            this.errorCode = errorCode;
            Logger.info("VAST Error Code: " + errorCode.getCode());
        } else {
            Logger.debug("Already set VAST Error Code.");
        }
    }

    public VastErrorCode getErrorCode() {
        return errorCode;
    }

    public static void sendError(Context context, String baseUrl, VastErrorCode errorCode) {
        // For code 405, [ERRORCODE] in baseUrl becomes 405, and any other unknown bracketed macros
        // are stripped before sending.
        new ErrorSender().send(
                context,
                VastParser.replaceMacro(VastParser.MacroType.ERRORCODE, baseUrl,
                        Integer.toString(errorCode.getCode())),
                ErrorSender.EventType.ERROR
        );
    }
}
