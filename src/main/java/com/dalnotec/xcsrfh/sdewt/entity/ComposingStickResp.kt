/*
 * Response carrying today's pillars, with obj preset to an empty ComposingStickModel.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class ComposingStickResp(var code: Int = 0, var msg: String = "", var obj: ComposingStickModel = ComposingStickModel())
