/*
 * Holds one transaction record as plain strings, with a getter and setter for each field and no
 * checks, so every value, including amounts and dates, is stored and returned unchanged.
 * GridViewAdapter2 reads these fields to fill one list row. It puts a rupee sign before the money
 * values and colours the status.
 */
package com.mobile.androidapprecharge;

public class GridItem2 {
    private String servicetype;
    /**
     * Passed as-is to Picasso's load call in GridViewAdapter2, so it must be a source Picasso can
     * load, such as a URL string.
     */
    private String image;
    private String rechargeid;
    private String opname;
    private String number;
    /**
     * Money fields are kept as text and never parsed, so whatever format they were set with is
     * shown verbatim after a rupee sign.
     */
    private String cost;
    private String amount;
    /**
     * GridViewAdapter2 colours four exact, case-sensitive values: Success, Failure, In Process and
     * Reversed. Any other text is shown plain. The value must not be null when a row is drawn,
     * because that adapter calls equals on it.
     */
    private String status;
    private String rechargedate;
    private String operatorid;
    private String dispute;
    private String commamt;
    private String balance;
    private String user;

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRechargeid() {
        return rechargeid;
    }

    public void setRechargeid(String rechargeid) {
        this.rechargeid = rechargeid;
    }

    public String getOpname() {
        return opname;
    }

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRechargedate() {
        return rechargedate;
    }

    public void setRechargedate(String rechargedate) {
        this.rechargedate = rechargedate;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getDispute() {
        return dispute;
    }

    public void setDispute(String dispute) {
        this.dispute = dispute;
    }

    public String getCommamt() {
        return commamt;
    }

    public void setCommamt(String commamt) {
        this.commamt = commamt;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
