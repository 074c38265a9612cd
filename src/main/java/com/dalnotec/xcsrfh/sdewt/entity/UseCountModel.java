package com.dalnotec.xcsrfh.sdewt.entity;

/** Remaining report generations of the user. */
public class UseCountModel {
    public int remainCount;

    public int getRemainCount() { return remainCount; }
}
