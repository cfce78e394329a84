/*
 * Unchecked exception that DmmSdk.getSettings throws when no settings have been loaded yet; the
 * no-argument constructor supplies a fixed English message, and the others pass a message or cause
 * through.
 */
package com.galratix.asdk.api;

public class DmmSdkNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = -1224788616271044557L;

    public DmmSdkNotInitializedException() {
        super("DMM SDK is not initialized.");
    }

    public DmmSdkNotInitializedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DmmSdkNotInitializedException(String detailMessage) {
        super(detailMessage);
    }

    public DmmSdkNotInitializedException(Throwable throwable) {
        super(throwable);
    }

}
