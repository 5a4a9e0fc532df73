/*
 * Trims the organization name and agreed price, then forwards them with the tier id and payment
 * type to PaymentApi.createOrder.
 */
package com.galrozo.app

import androidx.compose.runtime.MutableState

internal suspend fun createPaymentOrder(
    selectedTier: ServiceTier,
    paymentType: String,
    organizationName: MutableState<String>,
    agreedPrice: MutableState<String>
): CreatedPayment {
    return PaymentApi.createOrder(
        organizationName.value.trim(),
        selectedTier.id,
        paymentType,
        agreedPrice.value.trim()
    )
}
