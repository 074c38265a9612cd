package com.dalnotec.xcsrfh.sdewt.entity;

/** The saved case behind a chart. */
public class BaZiUserCase {
    public long id;
    public String caseName = "", caseRemark = "", noteSummary = "";
}
