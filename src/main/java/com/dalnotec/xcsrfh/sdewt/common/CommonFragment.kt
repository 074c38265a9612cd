/*
 * A second name for the base BaseFragment, the same class.
 */
package com.dalnotec.xcsrfh.sdewt.common

typealias CommonFragment = com.dalnotec.xcsrfh.sdewt.base.BaseFragment
