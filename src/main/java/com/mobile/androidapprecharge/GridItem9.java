/*
 * Holds one transfer or beneficiary record as plain strings with unchecked getters and setters.
 * GridViewAdapter9 draws every field except id. It uses ttype as a switch: when ttype is null, the
 * row's transaction block is hidden. So entries without a transaction must leave ttype unset, and
 * transactions must set it.
 */
package com.mobile.androidapprecharge;

public class GridItem9 {
    private String ifsc;
    private String id;
    private String name;
    /**
     * Only null hides the transaction block. An empty string still shows the block, with a bare
     * Type label.
     */
    private String ttype;
    private String account;
    private String bank;
    private String status;
    private String date;
    /**
     * Shown after a Trans Id label, inside the block that ttype controls.
     */
    private String transId;
    private String amount;
    private String balance;

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
