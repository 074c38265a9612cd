/*
 * Lets code in the common package use the base BaseFragment.
 */
package com.dalnotec.xcsrfh.sdewt.common

typealias BaseFragment = com.dalnotec.xcsrfh.sdewt.base.BaseFragment
