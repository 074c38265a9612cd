// Stand-in for the payment service, written for this project: there is no real payment, so every order answers unpaid.
package com.dalnotec.stub.pay

object PayStandIn {
    /** Asks the user [userId] to pay [price] for [goods]; the answer is always false (unpaid). */
    @Suppress("UNUSED_PARAMETER")
    fun pay(userId: String, goods: String, price: String, wechat: Boolean): Boolean = false
}
