/*
 * Holds one image URL string, empty until set.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class CompassModel(var imgSmallUrl: String = "")
