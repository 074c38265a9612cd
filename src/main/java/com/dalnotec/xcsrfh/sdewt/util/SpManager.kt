/*
 * Another name for SpHelper, so code using either name builds the same helper.
 */
package com.dalnotec.xcsrfh.sdewt.util

typealias SpManager = SpHelper
