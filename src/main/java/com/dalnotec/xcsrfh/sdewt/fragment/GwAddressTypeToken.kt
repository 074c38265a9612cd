/*
 * Gives Gson the target type for parsing city codes into GwAddressInfoModel.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.google.gson.reflect.TypeToken
import com.dalnotec.xcsrfh.sdewt.entity.GwAddressInfoModel

internal class GwAddressTypeToken : TypeToken<GwAddressInfoModel>()
