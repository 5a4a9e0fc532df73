package com.galrozo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startPayment(
    context: Context,
    isCreatingPayment: MutableState<Boolean>,
    paymentState: MutableState<String>,
    paymentMessage: MutableState<String>,
    paymentStatusUrl: MutableState<String>,
    selectedTier: ServiceTier,
    paymentType: String,
    organizationName: MutableState<String>,
    agreedPrice: MutableState<String>,
    dialogMessage: MutableState<String>
) {
    setCreatingPayment(isCreatingPayment, true)
    setPaymentState(paymentState, "creating")
    setPaymentMessage(paymentMessage, "正在通过安全服务端创建支付订单……")
    // Cleared first so a failed attempt leaves no earlier order's status URL behind.
    setPaymentStatusUrl(paymentStatusUrl, "")
    try {
        // Only order creation runs on IO. State updates and startActivity stay on the caller's
        // context.
        val created = withContext(Dispatchers.IO) {
            createPaymentOrder(
                selectedTier = selectedTier,
                paymentType = paymentType,
                organizationName = organizationName,
                agreedPrice = agreedPrice
            )
        }
        // Stored before the payment page opens, so status can be queried once the user returns.
        setPaymentStatusUrl(paymentStatusUrl, created.statusUrl)
        setPaymentState(paymentState, "pending")
        setPaymentMessage(paymentMessage, "订单 ${created.orderNo} 已创建，正在打开付款页面。付款后请返回本 APP。")
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(created.paymentUrl)))
    } catch (throwable: Throwable) {
        // An exception from startActivity also lands here, marking the payment failed after the
        // order exists.
        setPaymentState(paymentState, "failed")
        setPaymentMessage(paymentMessage, "创建支付订单失败：${throwable.message ?: "网络异常"}")
        setDialogMessage(dialogMessage, paymentMessageValue(paymentMessage))
    } finally {
        // Runs on every outcome, so the creating flag is always released.
        setCreatingPayment(isCreatingPayment, false)
    }
}
