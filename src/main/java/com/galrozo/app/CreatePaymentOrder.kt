package com.galrozo.app

import androidx.compose.runtime.MutableState

internal suspend fun createPaymentOrder(
    selectedTier: ServiceTier,
    paymentType: String,
    organizationName: MutableState<String>,
    agreedPrice: MutableState<String>
): CreatedPayment {
    // Name and price are trimmed, so "  5 " is sent as "5".
    return PaymentApi.createOrder(
        organizationNameValue(organizationName).trim(),
        selectedTier.id,
        paymentType,
        agreedPriceValue(agreedPrice).trim()
    )
}
