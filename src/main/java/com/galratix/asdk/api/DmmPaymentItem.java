/*
 * One product line of a payment, mapped to JSON through JSONHint. point is the unit price, so the
 * line's cost is point times quantity; for example, 100 times 3 is 300.
 */
package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * 決済する商品の値オブジェクトです。
 */
public class DmmPaymentItem implements Serializable {

    private static final long serialVersionUID = 1764093815287530612L;

    private String itemId;

    private String itemName;

    /**
     * A primitive, so it reads 0 when the JSON has no point key.
     */
    private int point;

    private int quantity;

    @JSONHint(name = "itemId")
    public String getItemId() {
        return itemId;
    }

    @JSONHint(name = "itemId")
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @JSONHint(name = "itemName")
    public String getItemName() {
        return itemName;
    }

    @JSONHint(name = "itemName")
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * 商品一つのポイント（単価）
     */
    @JSONHint(name = "point")
    public int getPoint() {
        return point;
    }

    @JSONHint(name = "point")
    public void setPoint(int point) {
        this.point = point;
    }

    @JSONHint(name = "quantity")
    public int getQuantity() {
        return quantity;
    }

    @JSONHint(name = "quantity")
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

}
