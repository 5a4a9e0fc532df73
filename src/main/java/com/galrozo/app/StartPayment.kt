/*
 * Runs one payment attempt: it resets the shared state, creates an order off the main thread, then
 * opens the returned payment URL with an ACTION_VIEW intent. The MutableState holders are the UI's
 * view of progress, with paymentState moving from creating to pending or failed.
 */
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
    isCreatingPayment.value = true
    paymentState.value = "creating"
    paymentMessage.value = "正在通过安全服务端创建支付订单……"
    // Cleared first so a status URL from an earlier order is not queried while the new order is
    // being created.
    paymentStatusUrl.value = ""
    try {
        // withContext suspends until the IO-dispatched creation returns, so the updates below run
        // back on the caller's context.
        val created = withContext(Dispatchers.IO) {
            createPaymentOrder(
                selectedTier = selectedTier,
                paymentType = paymentType,
                organizationName = organizationName,
                agreedPrice = agreedPrice
            )
        }
        paymentStatusUrl.value = created.statusUrl
        paymentState.value = "pending"
        paymentMessage.value = "订单 ${created.orderNo} 已创建，正在打开付款页面。付款后请返回本 APP。"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(created.paymentUrl)))
    } catch (throwable: Throwable) {
        // Reached by any failure, including one thrown by startActivity after the order exists;
        // the message falls back to a network-error text when it is null.
        paymentState.value = "failed"
        paymentMessage.value = "创建支付订单失败：${throwable.message ?: "网络异常"}"
        dialogMessage.value = paymentMessage.value
    } finally {
        // Runs on success and failure alike, so the creating flag is always cleared.
        isCreatingPayment.value = false
    }
}
