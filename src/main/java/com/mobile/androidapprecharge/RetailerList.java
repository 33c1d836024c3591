/*
 * Reuses the DistributorList screen with the retailerlistnew.aspx page and the "Retailer List"
 * title.
 */
package com.mobile.androidapprecharge;

public class RetailerList extends DistributorList {
    {
        page = "retailerlistnew.aspx";
        title = "Retailer List";
    }
}
