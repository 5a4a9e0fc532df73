/*
 * Queries PaymentApi using whatever URL paymentStatusUrl currently holds.
 */
package com.galrozo.app

import androidx.compose.runtime.MutableState

internal suspend fun queryPaymentStatus(paymentStatusUrl: MutableState<String>): RemotePaymentStatus {
    return PaymentApi.queryStatus(paymentStatusUrl.value)
}
