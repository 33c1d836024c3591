/*
 * Holds one balance-request record as plain strings with unchecked getters and setters.
 * GridViewAdapter6 shows balancetype, amount, bank, mode, remarks, status and date, each after a
 * fixed label. That adapter does not draw id or user.
 */
package com.mobile.androidapprecharge;

public class GridItem6 {
    private String balancetype;
    private String id;
    /**
     * Kept as text and shown after a rupee sign, so no rounding or number formatting happens
     * anywhere in this path.
     */
    private String amount;
    private String remarks;
    private String status;
    private String bank;
    private String mode;
    /**
     * Shown verbatim with no label and never parsed, so its format is whatever the setter was
     * given.
     */
    private String date;
    private String user;

    public String getBalancetype() {
        return balancetype;
    }

    public void setBalancetype(String balancetype) {
        this.balancetype = balancetype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
