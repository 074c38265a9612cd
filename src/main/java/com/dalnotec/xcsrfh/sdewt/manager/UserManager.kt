/*
 * Makes the app-level UserManager reachable from the manager package.
 */
package com.dalnotec.xcsrfh.sdewt.manager

typealias UserManager = com.dalnotec.xcsrfh.sdewt.UserManager
