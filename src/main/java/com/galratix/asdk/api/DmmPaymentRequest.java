/*
 * Builds the payment endpoint as payment/{guid}/{selector}/{appId}, adding /{paymentId} when one
 * is set. getJson encodes the stored DmmPayment as the body. For example, @me, @self, @app and
 * payment ID 42 give payment/@me/@self/@app/42.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 決済の REST リクエストです。
 * <p>
 * POST で決済を登録し、GET で決済IDの決済を取得します。
 * </p>
 */
public class DmmPaymentRequest extends DmmRequest<DmmPaymentResponse> {

    /** 決済するユーザーのID（@me など） */
    private String guid;

    /** 対象の範囲（@self） */
    private String selector;

    /** 決済するアプリのID（@app など） */
    private String appId;

    /** 取得する決済のID */
    private String paymentId;

    /** 登録する決済 */
    private DmmPayment payment;

    public DmmPaymentRequest(DmmApi api) {
        super(api);
    }

    @Override
    protected String getJson() {
        // The request body is the payment set through setPayment.
        return getJsonEncoder().format(payment);
    }

    @Override
    protected DmmPaymentResponse getDmmResponse(HttpResponse response, Context context) {
        try {
            return new DmmPaymentResponse(this, response, context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void buildEndpoint(Uri.Builder builder) {
        builder.appendPath("payment");
        // The segments are appended unencoded and in this fixed order, so guid, selector and appId
        // must be set before the endpoint is built.
        builder.appendEncodedPath(guid);
        builder.appendEncodedPath(selector);
        builder.appendEncodedPath(appId);

        // Without a payment ID the path ends at the app ID, the form used to register a payment;
        // with one, it addresses a single existing payment.
        if (paymentId != null) {
            builder.appendEncodedPath(paymentId);
        }
    }

    /**
     * 決済するユーザーのIDをセットします。
     *
     * @param guid ユーザーID（@me など）
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * 対象の範囲をセットします。
     *
     * @param selector @self
     */
    public void setSelector(String selector) {
        this.selector = selector;
    }

    /**
     * 決済するアプリのIDをセットします。
     *
     * @param appId アプリID（@app など）
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 取得する決済のIDをセットします。
     *
     * @param paymentId 決済ID
     */
    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * 登録する決済をセットします。
     *
     * @param payment 決済
     */
    public void setPayment(DmmPayment payment) {
        this.payment = payment;
    }

}
