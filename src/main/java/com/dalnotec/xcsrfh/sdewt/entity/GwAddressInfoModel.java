package com.dalnotec.xcsrfh.sdewt.entity;

/** Overseas place, stored as JSON in the picker's city code: longitude and time zone. */
public class GwAddressInfoModel {
    public String longitude = "", zone = "";

    public String getLongitude() { return longitude; }
    public String getZone() { return zone; }
}
