/*
 * Response envelope with a code, a message and a CSBasicModel body, the last two preset to empty.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

public class CSBasicResp {
    public int code;
    public String msg = "";
    public CSBasicModel obj = new CSBasicModel();

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
