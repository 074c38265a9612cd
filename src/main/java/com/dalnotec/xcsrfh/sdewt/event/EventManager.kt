/*
 * Lets code in this package name the root EventManager without importing it.
 */
package com.dalnotec.xcsrfh.sdewt.event

typealias EventManager = com.dalnotec.xcsrfh.sdewt.EventManager
