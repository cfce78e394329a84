/*
 * Unchecked exception thrown while settings load: DmmSdkSetting throws it with a message when a
 * value is missing or invalid, or wraps the error raised while reading the XML.
 */
package com.galratix.asdk.api;

public class DmmSdkInitializationException extends RuntimeException {

    private static final long serialVersionUID = -1768479431915533709L;

    public DmmSdkInitializationException() {
        super();
    }

    public DmmSdkInitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DmmSdkInitializationException(String detailMessage) {
        super(detailMessage);
    }

    public DmmSdkInitializationException(Throwable throwable) {
        super(throwable);
    }

}
