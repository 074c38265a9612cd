/*
 * A second name for the base BaseActivity, the same class.
 */
package com.dalnotec.xcsrfh.sdewt.common

typealias CommonActivity = com.dalnotec.xcsrfh.sdewt.base.BaseActivity
