/*
 * Callbacks for DmmRequest.executeAsync; only onSuccess must be implemented.
 */
package com.galratix.asdk.api;

public abstract class DmmRequestEventListener<T extends DmmResponse<?>> {
    public abstract void onSuccess(T response);

    public void onError(T response) {
    }

    public void onComplete(T response) {
    }

    /**
     * Returning true marks the exception as handled; returning false makes executeAsync rethrow
     * it.
     */
    public boolean onException(Exception e) {
        e.printStackTrace();
        return true;
    }
}
