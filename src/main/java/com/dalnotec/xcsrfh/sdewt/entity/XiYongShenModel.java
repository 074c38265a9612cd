package com.dalnotec.xcsrfh.sdewt.entity;

/** 喜用神 row: xiYonShen holds the gods joined by "、". */
public class XiYongShenModel {
    public String title = "", xiYonShen = "", xiYonShenAnalysis = "";
}
