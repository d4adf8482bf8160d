/* Stand-in for the DRM runtime (not served): a runtime call that failed with an error code. */
package com.intertrust.wasabi;

public class ErrorCodeException extends Exception {

    public ErrorCodeException(int errorCode, String message) {
        super(message + " (error " + errorCode + ")");
    }
}
