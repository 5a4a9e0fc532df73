/*
 * Carries the order number plus the HTTPS payment and status addresses from order creation.
 */
package com.galrozo.app

data class CreatedPayment(
    val orderNo: String,
    val paymentUrl: String,
    val statusUrl: String
)
