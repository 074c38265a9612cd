package com.dalnotec.xcsrfh.sdewt.entity;

/** A 流年 cell: its 干支 (yearValue) and year; read as both select and isSelect. */
public class LiuNianChildModel {
    public String yearValue, year;
    public boolean select;

    public LiuNianChildModel(String yearValue, String year) {
        this.yearValue = yearValue;
        this.year = year;
    }

    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
