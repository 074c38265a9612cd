/*
 * Each field is preset to an empty value and read through plain getters. The report name sits one
 * level down in UserPaiPanReport.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

import java.util.ArrayList;
import java.util.List;

/** A generated case report as the report tab reads it (same JSON as ReportDetailModel). */
public class ReportDetailNewModel {
    /**
     * Unlike ReportDetailModel, this also reads animalDignitary and the report name.
     */
    public String dateFormat = "", animal = "", animalDignitary = "";
    public UserPaiPanReport userPaiPanReport = new UserPaiPanReport();
    public CSBasicModel.BaZi baZi = new CSBasicModel.BaZi();
    public CSBasicModel.BaZiOpinion baZiOpinion = new CSBasicModel.BaZiOpinion();
    /**
     * Declared as List rather than ArrayList, so Gson fills it with whatever List implementation
     * it chooses.
     */
    public List<BaZiListOnSiZhuModel> baZiVos = new ArrayList<>();

    public String getDateFormat() { return dateFormat; }
    public String getAnimal() { return animal; }
    public String getAnimalDignitary() { return animalDignitary; }
    public UserPaiPanReport getUserPaiPanReport() { return userPaiPanReport; }
    public CSBasicModel.BaZi getBaZi() { return baZi; }
    public CSBasicModel.BaZiOpinion getBaZiOpinion() { return baZiOpinion; }
    public List<BaZiListOnSiZhuModel> getBaZiVos() { return baZiVos; }

    /**
     * Static, so it can be created without an enclosing ReportDetailNewModel.
     */
    public static class UserPaiPanReport {
        public String paiPanReportName = "";

        public String getPaiPanReportName() { return paiPanReportName; }
    }
}
