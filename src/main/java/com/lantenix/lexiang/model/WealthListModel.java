/*
 * Plain holder for five string values with getters and setters. Unlike the Gson models it neither
 * extends BaseModel nor marks fields with @Expose, so a Gson set to require that annotation would
 * leave every field null.
 */
package com.lantenix.lexiang.model;

public class WealthListModel  {
    private String expenses;
    private String from;
    private String income;
    private String time;
    private String to;

    public String getExpenses() {
        return expenses;
    }

    public String getFrom() {
        return from;
    }

    public String getIncome() {
        return income;
    }

    public String getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public void setExpenses(String expenses) {
        this.expenses = expenses;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
