/*
 * Reuses the Datacard screen with both its recharge type and service set to "Postpaid".
 */
package com.mobile.androidapprecharge;

public class Postpaid extends Datacard {

    public Postpaid() {
        rechargeType = "Postpaid";
        service = "Postpaid";
    }
}
