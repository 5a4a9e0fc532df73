/*
 * Holds the outcome of a status query: the paid flag, status text and display message.
 */
package com.galrozo.app

data class RemotePaymentStatus(
    val paid: Boolean,
    val status: String,
    val message: String
)
