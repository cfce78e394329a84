/*
 * Payment value object used both in the register request and in the server's reply. The client
 * fills paymentItems, callbackUrl, finishPageUrl and message, and the server adds id and status.
 * JSONHint on each getter and setter pair ties the fields to JSON keys of the same names.
 */
package com.galratix.asdk.api;

import java.io.Serializable;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * 決済の値オブジェクトです。
 * <p>
 * 決済の登録時には商品、コールバックURL、完了ページURL、メッセージを送り、
 * サーバーは決済ID と決済状態を加えて返します。
 * </p>
 */
public class DmmPayment implements Serializable {

    private static final long serialVersionUID = -4826390143178851529L;

    /**
     * Stays null on a payment built for registration until the server returns one.
     */
    private String id;

    /**
     * The products being paid for, each carrying its unit point and quantity.
     */
    private List<DmmPaymentItem> paymentItems;

    private String callbackUrl;

    private String finishPageUrl;

    private String message;

    /**
     * An Integer rather than an int, so a missing status decodes as null instead of looking like 0
     * (unpaid).
     */
    private Integer status;

    /**
     * 決済ID（サーバーが採番します）
     */
    @JSONHint(name = "id")
    public String getId() {
        return id;
    }

    @JSONHint(name = "id")
    public void setId(String id) {
        this.id = id;
    }

    @JSONHint(name = "paymentItems")
    public List<DmmPaymentItem> getPaymentItems() {
        return paymentItems;
    }

    @JSONHint(name = "paymentItems")
    public void setPaymentItems(List<DmmPaymentItem> paymentItems) {
        this.paymentItems = paymentItems;
    }

    /**
     * 決済の確定をサーバーからゲームのサーバーへ通知するURL
     */
    @JSONHint(name = "callbackUrl")
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @JSONHint(name = "callbackUrl")
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * 決済の完了後に表示するページのURL
     */
    @JSONHint(name = "finishPageUrl")
    public String getFinishPageUrl() {
        return finishPageUrl;
    }

    @JSONHint(name = "finishPageUrl")
    public void setFinishPageUrl(String finishPageUrl) {
        this.finishPageUrl = finishPageUrl;
    }

    @JSONHint(name = "message")
    public String getMessage() {
        return message;
    }

    @JSONHint(name = "message")
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 決済状態（サーバーが返します。0: 未決済、1: 決済済み、2: キャンセル）
     */
    @JSONHint(name = "status")
    public Integer getStatus() {
        return status;
    }

    @JSONHint(name = "status")
    public void setStatus(Integer status) {
        this.status = status;
    }

}
