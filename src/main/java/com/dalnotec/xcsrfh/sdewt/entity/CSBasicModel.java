/*
 * Holds one computed chart. Every field is public and starts as an empty string, zero, or a fresh
 * object or list, so a newly made instance has no null members. The two max methods scan
 * baZiListOnSiZhu to find the largest per-pillar row count. The nested static classes group the
 * birth and pillar data (BaZi) and the 五行 figures (BaZiOpinion).
 */
package com.dalnotec.xcsrfh.sdewt.entity;

import java.util.ArrayList;
import java.util.List;

/** A computed chart (排盘): pillars, 五行 opinion, 大运 and the saved case. */
public class CSBasicModel {
    /**
     * Stored as an int, not a boolean; isSaveCase() returns it as it is.
     */
    public int isSaveCase;
    public String dateFormat = "", solarTime = "", animal = "", xinZuo = "", daYunDesc = "", jiaoYun = "";
    public String beforeJieQiName = "", beforeJieQiCountDay = "", afterJieQiName = "", afterJieQiCountDay = "";
    public String beforeJieRiName = "", beforeJieRiCountDay = "", afterJieRiName = "", afterJieRiCountDay = "";
    public BaZi baZi = new BaZi();
    public BaZiOpinion baZiOpinion = new BaZiOpinion();
    public BaZiUserCase baZiUserCase = new BaZiUserCase();
    /**
     * One entry per pillar column. maxCangGanValue and maxShenShaValue scan only this list.
     */
    public List<BaZiListOnSiZhuModel> baZiListOnSiZhu = new ArrayList<>();
    public ArrayList<DaYunYearMapModel> daYunYearMap = new ArrayList<>();
    public List<XiYongShenModel> xiYonShenList = new ArrayList<>();
    /**
     * These three columns are kept outside baZiListOnSiZhu, so the max methods never count them.
     */
    public BaZiListOnSiZhuModel taiYuanPaiPanData = new BaZiListOnSiZhuModel();
    public BaZiListOnSiZhuModel mingGongPaiPanData = new BaZiListOnSiZhuModel();
    public BaZiListOnSiZhuModel shenGongPaiPanData = new BaZiListOnSiZhuModel();

    public int isSaveCase() { return isSaveCase; }

    /** Most 藏干 entries in one pillar, at least 1. */
    public int maxCangGanValue() {
        // Starts at 1, so an empty list, or pillars with no 藏干, still give 1; null lists are
        // skipped, so sizes 2, 3 and 1 give 3.
        int max = 1;
        for (BaZiListOnSiZhuModel m : baZiListOnSiZhu) if (m.zangGanList != null) max = Math.max(max, m.zangGanList.size());
        return max;
    }

    /** Most 神煞 in one pillar, at least 1. */
    public int maxShenShaValue() {
        // The same scan over shenShaVoList, e.g. sizes 0, 4 and 2 give 4, and no pillars at all
        // give 1.
        int max = 1;
        for (BaZiListOnSiZhuModel m : baZiListOnSiZhu) if (m.shenShaVoList != null) max = Math.max(max, m.shenShaVoList.size());
        return max;
    }

    /** Birth date parts, the four pillars and their derived palaces. */
    public static class BaZi {
        /**
         * Stem and branch of each pillar, year to hour, as separate strings.
         */
        public String tianGanYear = "", tianGanMonth = "", tianGanDay = "", tianGanHour = "";
        public String diZhiYear = "", diZhiMonth = "", diZhiDay = "", diZhiHour = "";
        public String year = "", nongLiYear = "", nongLiMonth = "", nongLiDay = "", nongLiHour = "";
        /**
         * month, day, hour and minute are ints, while year is a String.
         */
        public int month, day, hour, minute;
        public String naYinYear = "", lunarDateFormat = "", siZhuTianGan = "", siZhuDiZhi = "";
        public String xunKongYear = "", xunKongMonth = "", xunKongDay = "", xunKongHour = "";
        public String birthdayJiSheng = "", taiYuan = "", taiXi = "", mingGong = "", shenGong = "";

        /**
         * Only these three fields have getters; the others are read directly.
         */
        public String getLunarDateFormat() { return lunarDateFormat; }
        public String getNongLiMonth() { return nongLiMonth; }
        public String getDiZhiMonth() { return diZhiMonth; }
    }

    /** 五行 analysis; the note* fields hold the user's own 衰旺/格局/喜/忌. */
    public static class BaZiOpinion {
        public String accomplice = "", differentAccomplice = "";
        /**
         * Each measure comes as five parallel fields, one each for jing, mu, shui, huo and tu.
         */
        public int jingEnergy, muEnergy, shuiEnergy, huoEnergy, tuEnergy;
        public int jingCount, muCount, shuiCount, huoCount, tuCount;
        /**
         * cangGanTotal sits beside the five per-element counts, but no method here adds them up,
         * so it holds whatever value was set.
         */
        public int jingCangGanCount, muCangGanCount, shuiCangGanCount, huoCangGanCount, tuCangGanCount, cangGanTotal;
        public String jingName = "", muName = "", shuiName = "", huoName = "", tuName = "";
        /**
         * Each computed value has a note twin: wangSuai with noteWangSuai, geJu with noteGeJu, xi
         * with noteXi and ji with noteJi.
         */
        public String wangSuai = "", geJu = "", xi = "", ji = "", noteWangSuai = "", noteGeJu = "", noteXi = "", noteJi = "";
        public String riZhu = "", yinYang = "", tianGanDay = "", diZhiMonth = "", wangSuaiDesc = "";
        public String deShiLing = "", deShiDi = "", deShiShi = "";
        public String tiaoHouPrimaryGod = "", tiaoHouTouGan = "", tiaoHouCangGan = "", tiaoHouStatus = "";

        /**
         * Plain getters over the fields above; xi, ji, noteJi, riZhu and yinYang have none and are
         * read as fields.
         */
        public String getAccomplice() { return accomplice; }
        public String getDifferentAccomplice() { return differentAccomplice; }
        public int getJingEnergy() { return jingEnergy; }
        public int getMuEnergy() { return muEnergy; }
        public int getShuiEnergy() { return shuiEnergy; }
        public int getHuoEnergy() { return huoEnergy; }
        public int getTuEnergy() { return tuEnergy; }
        public int getJingCount() { return jingCount; }
        public int getMuCount() { return muCount; }
        public int getShuiCount() { return shuiCount; }
        public int getHuoCount() { return huoCount; }
        public int getTuCount() { return tuCount; }
        public int getJingCangGanCount() { return jingCangGanCount; }
        public int getMuCangGanCount() { return muCangGanCount; }
        public int getShuiCangGanCount() { return shuiCangGanCount; }
        public int getHuoCangGanCount() { return huoCangGanCount; }
        public int getTuCangGanCount() { return tuCangGanCount; }
        public int getCangGanTotal() { return cangGanTotal; }
        public String getJingName() { return jingName; }
        public String getMuName() { return muName; }
        public String getShuiName() { return shuiName; }
        public String getHuoName() { return huoName; }
        public String getTuName() { return tuName; }
        public String getWangSuai() { return wangSuai; }
        public String getGeJu() { return geJu; }
        public String getNoteWangSuai() { return noteWangSuai; }
        public String getNoteGeJu() { return noteGeJu; }
        public String getNoteXi() { return noteXi; }
        public String getTianGanDay() { return tianGanDay; }
        public String getDiZhiMonth() { return diZhiMonth; }
        public String getWangSuaiDesc() { return wangSuaiDesc; }
        public String getDeShiLing() { return deShiLing; }
        public String getDeShiDi() { return deShiDi; }
        public String getDeShiShi() { return deShiShi; }
        public String getTiaoHouPrimaryGod() { return tiaoHouPrimaryGod; }
        public String getTiaoHouTouGan() { return tiaoHouTouGan; }
        public String getTiaoHouCangGan() { return tiaoHouCangGan; }
        public String getTiaoHouStatus() { return tiaoHouStatus; }
    }
}
