/*
 * A titled group of per-pillar 神煞 lists (SeniorShenShaChildModel).
 */
package com.dalnotec.xcsrfh.sdewt.entity

class SeniorShenShaModel(var title: String = "", var list: ArrayList<SeniorShenShaChildModel> = arrayListOf())
