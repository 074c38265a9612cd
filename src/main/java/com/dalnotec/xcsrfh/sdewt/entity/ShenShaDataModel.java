/*
 * One 神煞 name with its paraphrase, Serializable so it can go in a Bundle.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

import java.io.Serializable;

public class ShenShaDataModel implements Serializable {
    public String shenShaName = "", shenShaParaphrase = "";
}
