/*
 * Lets code in the core package use the base BaseFragment.
 */
package com.dalnotec.xcsrfh.sdewt.core

typealias BaseFragment = com.dalnotec.xcsrfh.sdewt.base.BaseFragment
