/*
 * Reads the payments in a payment reply. loadJson starts from a fresh empty list and decodes only
 * when isSuccess() holds. The nested JsonObject accepts entry either as a single object or as an
 * array, so getPayments returns a list in every case.
 */
package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.TypeReference;

import org.apache.http.HttpResponse;

/**
 * 決済の REST レスポンスです。
 */
public class DmmPaymentResponse extends DmmResponse<DmmPaymentRequest> {

    private List<DmmPayment> payments;

    public DmmPaymentResponse(DmmPaymentRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    @Override
    protected void loadJson(String json) {
        // Reset before decoding, so a failed reply leaves an empty list rather than null or older
        // data.
        payments = new ArrayList<DmmPayment>();

        if (isSuccess()) {
            JsonObject data = JSON.decode(json, JsonObject.class);
            if (data.getEntry() != null) {
                payments.addAll(data.getEntry());
            }
        }
    }

    /**
     * 登録した、または取得した決済の配列を取得します。
     *
     * @return 決済の配列
     */
    public List<DmmPayment> getPayments() {
        return payments;
    }

    private static class JsonObject {

        /**
         * Stays null when the reply has no entry key, which loadJson checks for.
         */
        private List<DmmPayment> entry;

        public List<DmmPayment> getEntry() {
            return entry;
        }

        /**
         * entry は一件ならオブジェクト、複数件なら配列で返ります。
         *
         * @param jsonValue entry の JSON
         */
        @JSONHint(name = "entry", serialized = true)
        public void setEntryJson(String jsonValue) {
            if (jsonValue != null) {
                // Trimmed so that leading whitespace cannot hide the bracket. For example, "
                // [{…},{…}]" yields two payments and "{…}" yields one.
                String json = jsonValue.trim();
                entry = new ArrayList<DmmPayment>();
                if (json.startsWith("[")) {
                    entry.addAll(JSON.decode(json, new TypeReference<ArrayList<DmmPayment>>() {}));
                } else {
                    entry.add(JSON.decode(json, DmmPayment.class));
                }
            }
        }

    }

}
