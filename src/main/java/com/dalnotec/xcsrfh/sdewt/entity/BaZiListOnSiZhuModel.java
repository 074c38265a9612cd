/*
 * Serializable row that holds one column's stem, branch and related texts as public fields.
 * Strings default to empty and lists to new empty lists: zangGanList, fuXingList and
 * shenShaVoList.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One pillar column (年柱, 大运, 流年 ...) of a chart; a title row has isTitle set. */
public class BaZiListOnSiZhuModel implements Serializable {
    public boolean isTitle;
    public String title = "", tianGan = "", diZhi = "", zhuXin = "", zhuXinStr = "", fuXin = "", fuXinStr = "";
    public String zangGan = "", xinYun = "", paraphrase = "", kongWang = "", naYin = "", xun = "", shenSha = "", itemLunarDate = "";
    public List<String> zangGanList = new ArrayList<>();
    public List<String> fuXingList = new ArrayList<>();
    public List<ShenShaDataModel> shenShaVoList = new ArrayList<>();

    /**
     * setTitle is overloaded: the boolean form sets isTitle, and the String form sets the title
     * text.
     */
    public void setTitle(boolean isTitle) { this.isTitle = isTitle; }
    public void setTitle(String title) { this.title = title; }
    public String getTianGan() { return tianGan; }
    public void setTianGan(String tianGan) { this.tianGan = tianGan; }
    public String getDiZhi() { return diZhi; }
    public void setDiZhi(String diZhi) { this.diZhi = diZhi; }
    public String getZhuXin() { return zhuXin; }
    public void setZhuXin(String zhuXin) { this.zhuXin = zhuXin; }
    public String getFuXin() { return fuXin; }
    /**
     * Only some fields have accessors; the rest are read and written directly as public fields.
     */
    public void setKongWang(String kongWang) { this.kongWang = kongWang; }
    public void setNaYin(String naYin) { this.naYin = naYin; }
}
