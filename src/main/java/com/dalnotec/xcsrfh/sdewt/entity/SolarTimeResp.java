package com.dalnotec.xcsrfh.sdewt.entity;

/** data is the true solar time, yyyy-MM-dd HH:mm. */
public class SolarTimeResp {
    public int code;
    public String msg = "", data = "";

    public String getData() { return data; }
}
