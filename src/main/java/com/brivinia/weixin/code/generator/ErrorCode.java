/*
 * Holds one error-code table row as plain strings, set and read through accessors. In the tests, a
 * row from one table layout leaves payStatus null, while a row from the other layout fills it.
 */
package com.brivinia.weixin.code.generator;

/**
 * One row of an error-code table; payStatus is set only from tables that have that column.
 */
public class ErrorCode {
    private String name;
    private String description;
    /**
     * This is null when the row's table has no pay-status column. GeneratorTest passes null here
     * to cover that case next to a filled one.
     */
    private String payStatus;
    private String reason;
    private String solution;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
