package com.dalnotec.xcsrfh.sdewt.entity;

/** One 大运 step: start year, age, its pillar and how many 流年 it covers. */
public class DaYunYearMapModel {
    public String daYunYear = "", yunTianGan = "", yunDiZhi = "";
    public int yunSui, liuNianCount, isXiaoYun;
    public BaZiListOnSiZhuModel yunPaiPanData = new BaZiListOnSiZhuModel();
}
