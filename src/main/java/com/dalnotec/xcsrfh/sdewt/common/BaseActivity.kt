/*
 * Lets code in the common package use the base BaseActivity.
 */
package com.dalnotec.xcsrfh.sdewt.common

typealias BaseActivity = com.dalnotec.xcsrfh.sdewt.base.BaseActivity
