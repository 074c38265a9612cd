/*
 * A plain holder filled from JSON, with every text field preset to empty and every number to 0.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

/** Today's pillars with the solar and lunar date. */
public class ComposingStickModel {
    /**
     * Stems of the year, month, day and hour pillars.
     */
    public String tianGanYear = "", tianGanMonth = "", tianGanDay = "", tianGanHour = "";
    public String diZhiYear = "", diZhiMonth = "", diZhiDay = "", diZhiHour = "";
    /**
     * Lunar date parts as text. Unlike ComposingStickCaseModel, there is no lunar hour field.
     */
    public String nongLiYear = "", nongLiMonth = "", nongLiDay = "";
    /**
     * Solar date as numbers, left at 0 when the JSON omits them.
     */
    public int year, month, day;

    public String getTianGanYear() { return tianGanYear; }
    public String getTianGanMonth() { return tianGanMonth; }
    public String getTianGanDay() { return tianGanDay; }
    public String getTianGanHour() { return tianGanHour; }
    public String getDiZhiYear() { return diZhiYear; }
    public String getDiZhiMonth() { return diZhiMonth; }
    public String getDiZhiDay() { return diZhiDay; }
    public String getDiZhiHour() { return diZhiHour; }
    public String getNongLiYear() { return nongLiYear; }
    public String getNongLiMonth() { return nongLiMonth; }
    public String getNongLiDay() { return nongLiDay; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
