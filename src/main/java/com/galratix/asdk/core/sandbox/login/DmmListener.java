/*
 * Volley success listener plus an error callback receiving a DmmApiError.
 */
package com.galratix.asdk.core.sandbox.login;

import com.android.volley.Response;

public interface DmmListener<T> extends Response.Listener<T> {
    public void onErrorResponse(DmmApiError dmmApiError);
}
