/*
 * Holds one offer text paired with its amount, both kept as unparsed strings with plain getters
 * and setters.
 */
package com.mobile.androidapprecharge;

public class GridItem4 {
    private String offer;
    private String amount;

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
