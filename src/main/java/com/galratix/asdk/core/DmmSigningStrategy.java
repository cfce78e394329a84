/*
 * Turns a Signpost signature into an OAuth Authorization header. writeSignature puts the realm
 * first when present. It then keeps only parameters whose names start with oauth_ or xoauth_, adds
 * the signature, and writes them sorted by name and separated by commas. The header is both set on
 * the request and returned.
 */
package com.galratix.asdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.SigningStrategy;

/**
 * Signpostの {@link SigningStrategy} を実装します。
 * 署名を含むOAuthパラメータを Authorization ヘッダーに書き込みます。
 *
 */
public class DmmSigningStrategy implements SigningStrategy {

    private static final long serialVersionUID = -2560795515983139735L;

    @Override
    public String writeSignature(final String signature, final HttpRequest request, final HttpParameters requestParams) {
        final StringBuilder sb = new StringBuilder();
        sb.append("OAuth ");

        /* Add any optional OAuth params first... */
        if (requestParams.containsKey("realm")) {
            // realm has no oauth_ prefix, so the filter below would drop it; it is written ahead
            // of the sorted list instead.
            sb.append(requestParams.getAsHeaderElement("realm"));
            sb.append(", ");
        }

        /* Add the standard OAuth parameters... */
        final HttpParameters oauthParams = DmmSigningStrategy.getOAuthParameters(requestParams);

        // The signature is not among the incoming parameters, so it is added to the filtered copy
        // with percent-encoding turned on.
        oauthParams.put(OAuth.OAUTH_SIGNATURE, signature, true);

        final List<String> parameterNames = new ArrayList<String>();
        parameterNames.addAll(oauthParams.keySet());

        // Names come out in ascending String order; for example, oauth_version, oauth_consumer_key
        // and oauth_signature are written as oauth_consumer_key, oauth_signature, oauth_version.
        Collections.sort(parameterNames);

        final Iterator<String> iter = parameterNames.iterator();
        while (iter.hasNext()) {
            final String param = iter.next();
            sb.append(oauthParams.getAsHeaderElement(param));
            // A comma goes only between elements, so the header never ends with a separator.
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }

        final String authHeader = sb.toString();
        OAuth.debugOut("Auth Header", authHeader);

        request.setHeader(OAuth.HTTP_AUTHORIZATION_HEADER, authHeader);

        return authHeader;
    }

    /**
     * すべてのパラメータから {@code oauth_} または {@code xoauth_} から
     * 始まるパラメータのみを抽出します。
     *
     * @param parameters すべてのパラメータ
     *
     * @return {@code oauth_} または {@code xoauth_} から始まるパラメータ
     */
    private static HttpParameters getOAuthParameters(final HttpParameters parameters) {
        // This filter leaves query and body parameters out of the header, and every value set
        // under a kept key is copied as is.
        final HttpParameters oauthParams = new HttpParameters();

        for (final Map.Entry<String,SortedSet<String>> entry : parameters.entrySet()) {
            final String key = entry.getKey();

            if (key.startsWith("oauth_") || key.startsWith("xoauth_")) {
                oauthParams.put(key, entry.getValue());
            }
        }

        return oauthParams;
    }
}
