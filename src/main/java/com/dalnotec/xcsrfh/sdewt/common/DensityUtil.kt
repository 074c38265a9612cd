package com.dalnotec.xcsrfh.sdewt.common

typealias DensityUtil = com.dalnotec.xcsrfh.sdewt.DensityUtil
