package com.dalnotec.xcsrfh.sdewt.base

typealias DensityUtil = com.dalnotec.xcsrfh.sdewt.DensityUtil
