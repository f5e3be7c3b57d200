/*
 * Holds one account detail record as fourteen String fields, each with a plain getter and setter
 * and no other logic. Numeric-looking values such as unit_price, cost and dosage, and the three
 * time values, are all kept as text. Any parsing, formatting or validation is left to the code
 * that fills or reads the object.
 */
package com.talletia.moa.model;

public class AccoutnDetail {
    /**
     * No field has an initializer and there is no explicit constructor, so every value is null
     * until its setter is called.
     */
    private String source_number;

    private String dosage;

    /**
     * unit_price and cost are Strings, so arithmetic on them needs parsing by the caller, and a
     * setter stores null, empty or non-numeric text unchanged.
     */
    private String unit_price;

    private String cost;

    private String function_code;

    private String funName;

    private String user_name;

    /**
     * end_time, start_time and calltime have no enforced format, and nothing here checks that
     * start_time comes before end_time.
     */
    private String end_time;

    private String product_code;

    private String commodity_code;

    private String calltime;

    private String real_name;

    private String purpose_number;

    private String start_time;

    /**
     * Each getter returns the stored reference as is, and each field is independent, so setting
     * one value never changes another.
     */
    public String getSource_number() {
        return source_number;
    }

    public void setSource_number(String source_number) {
        this.source_number = source_number;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getFunction_code() {
        return function_code;
    }

    public void setFunction_code(String function_code) {
        this.function_code = function_code;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCommodity_code() {
        return commodity_code;
    }

    public void setCommodity_code(String commodity_code) {
        this.commodity_code = commodity_code;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    /**
     * @return the real_name
     */
    public String getReal_name() {
        return real_name;
    }

    /**
     * @param real_name
     *            the real_name to set
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    /**
     * @return the purpose_number
     */
    public String getPurpose_number() {
        return purpose_number;
    }

    /**
     * @param purpose_number
     *            the purpose_number to set
     */
    public void setPurpose_number(String purpose_number) {
        this.purpose_number = purpose_number;
    }

    /**
     * @return the start_time
     */
    public String getStart_time() {
        return start_time;
    }

    /**
     * @param start_time
     *            the start_time to set
     */
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * @return the calltime
     */
    public String getCalltime() {
        return calltime;
    }

    /**
     * @param calltime
     *            the calltime to set
     */
    public void setCalltime(String calltime) {
        this.calltime = calltime;
    }

}
