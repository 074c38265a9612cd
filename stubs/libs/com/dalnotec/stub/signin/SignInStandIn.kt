// Stand-in for the sign-in service, written for this project: there is no real sign-in provider; a user is signed in
// locally by name, with an id that stays the same for the same name.
package com.dalnotec.stub.signin

import java.util.UUID

object SignInStandIn {
    /** The user id for [name], or null for a blank name. */
    fun signIn(name: String): String? =
        name.trim().takeIf { it.isNotEmpty() }?.let { UUID.nameUUIDFromBytes(it.toByteArray()).toString() }
}
