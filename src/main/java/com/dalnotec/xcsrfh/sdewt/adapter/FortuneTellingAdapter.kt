package com.dalnotec.xcsrfh.sdewt.adapter

/** The four pillars of a calendar day are shown by the pillar adapter. */
typealias FortuneTellingAdapter = FourPillarsAdapter
