/*
 * Reads the users in a people reply, in the same way as the payment reply. loadJson starts an
 * empty list and decodes only on success, and the nested JsonObject accepts entry as a single
 * object or as an array. getPersons therefore returns a list, which is empty on failure.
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
 * ユーザー情報（People）の REST レスポンスです。
 */
public class DmmPeopleResponse extends DmmResponse<DmmPeopleRequest> {

    private List<DmmPerson> persons;

    public DmmPeopleResponse(DmmPeopleRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    @Override
    protected void loadJson(String json) {
        // Reset first, so a failed reply gives an empty list, never null.
        persons = new ArrayList<DmmPerson>();

        if (isSuccess()) {
            JsonObject data = JSON.decode(json, JsonObject.class);
            if (data.getEntry() != null) {
                persons.addAll(data.getEntry());
            }
        }
    }

    /**
     * ユーザー情報の配列を取得します。
     *
     * @return ユーザー情報の配列
     */
    public List<DmmPerson> getPersons() {
        return persons;
    }

    private static class JsonObject {

        /**
         * Null when the reply has no entry key.
         */
        private List<DmmPerson> entry;

        public List<DmmPerson> getEntry() {
            return entry;
        }

        /**
         * entry は一人分ならオブジェクト、複数人なら配列で返ります。
         *
         * @param jsonValue entry の JSON
         */
        @JSONHint(name = "entry", serialized = true)
        public void setEntryJson(String jsonValue) {
            if (jsonValue != null) {
                String json = jsonValue.trim();
                entry = new ArrayList<DmmPerson>();
                if (json.startsWith("[")) {
                    // Each entry is decoded as DmmPerson.JsonObject. This can be added to a
                    // List<DmmPerson> only because that type is a subtype of DmmPerson.
                    entry.addAll(JSON.decode(json, new TypeReference<ArrayList<DmmPerson.JsonObject>>() {}));
                } else {
                    entry.add(JSON.decode(json, DmmPerson.JsonObject.class));
                }
            }
        }

    }

}
