/*
 * A second name for the base BaseFragment, the same class.
 */
package com.dalnotec.xcsrfh.sdewt.core

typealias CoreFragment = com.dalnotec.xcsrfh.sdewt.base.BaseFragment
