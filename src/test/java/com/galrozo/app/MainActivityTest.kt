/*
 * Robolectric UI tests drive MainActivity through its semantics tree. They cover each tab's page,
 * the apply form's checks, the rules PDF, and payment creation and status queries against
 * PaymentServerStub. The helpers scroll before acting because page content sits in a LazyColumn
 * and may be off screen.
 */
package com.galrozo.app

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.galrozo.stubs.PaymentServerStub
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches text or content description as a substring, so the rules page images, which carry
     * only a description, count too; waits up to 10 seconds for count matches.
     */
    private fun waitFor(text: String, count: Int = 1) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, true) or hasContentDescription(text, true)).fetchSemanticsNodes().size >= count
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The label is matched as a substring, so 公司 finds the 公司 / 团队名称 field.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label, true).performScrollTo().performTextInput(text)

    @Test
    fun eachTabShowsItsPage() {
        // zip pairs pages in entry order with a text each page shows, and it stops at the shorter
        // list.
        RootPage.entries.zip(listOf("欢迎", "入门指导", "仅登记", "规则第 1 页", "版本 0.2.0")).forEach {
            rule.onNodeWithText(it.first.title).performClick()
            waitFor(it.second)
        }
    }

    @Test
    fun applyNeedsNicknameAndContactAndSavesNothing() {
        rule.onNodeWithText("报名").performClick()
        type("您的称呼", "小明")
        tap("提交报名")
        waitFor("请填写称呼和联系方式。")
        rule.onNodeWithText("确定").performClick()
        type("联系方式", "138")
        tap("提交报名")
        waitFor("报名接口尚未接入，当前不会保存资料。")
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("确定").assertDoesNotExist()
    }

    @Test
    fun rulesShowEachPdfPageAndABadFileGivesItsError() {
        rule.onNodeWithText("规则").performClick()
        // Two page images are expected from the bundled rules.pdf; calling loadPdf directly then
        // checks that both bitmaps are 300 by 200.
        waitFor("规则第", 2)
        val file = File(rule.activity.cacheDir, "copy.pdf")
        val pages = loadPdf(file) { rule.activity.assets.open("rules.pdf") }.pages
        assertEquals(listOf(300 to 200, 300 to 200), pages.map { it.width to it.height })
        assertEquals(PdfLoadResult(emptyList(), "规则无法读取：not a PDF file"), loadPdf(file) { "text".byteInputStream() })
    }

    private fun pay(organization: String) {
        PaymentServerStub.start()
        rule.onNodeWithText("服务").performClick()
        tap("选择标准服务")
        type("公司", organization)
        // The surrounding spaces must be gone by the time the stub stores the form, which is
        // expected to hold 5.
        type("金额", "  5 ")
        tap("微信支付")
        tap("去付款")
    }

    private fun payAndOpenPaymentPage(): String {
        pay("Galrozo")
        waitFor("已创建")
        // Robolectric records the started activity instead of launching it; the order number is
        // read back from the payment URL's query.
        val intent = shadowOf(rule.activity).nextStartedActivity
        val orderNo = intent.data!!.getQueryParameter("order_no")!!
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/payment/pay.php?order_no=$orderNo", intent.action to intent.dataString)
        return orderNo
    }

    @Test
    fun payCreatesTheOrderAndOpensItsPaymentPage() {
        val orderNo = payAndOpenPaymentPage()
        waitFor("订单 $orderNo 已创建")
        val form = PaymentServerStub.orders.getValue(orderNo)
        assertEquals(listOf("Galrozo", "standard", "wxpay", "5"), listOf("company_name", "tier", "payment_type", "amount").map(form::getValue))
    }

    @Test
    fun queryShowsPendingUntilPaid() {
        val orderNo = payAndOpenPaymentPage()
        tap("查询支付结果")
        waitFor("等待支付")
        // The stub reports pending until markPaid, so the same query changes from 等待支付 to 已支付.
        PaymentServerStub.markPaid(orderNo)
        tap("查询支付结果")
        waitFor("已支付")
    }

    @Test
    fun paymentFailuresReachTheDialog() {
        pay("")
        waitFor("创建支付订单失败：请填写公司或团队名称")
        rule.onNodeWithText("确定").performClick()
        tap("查询支付结果")
        waitFor("订单查询地址无效")
        // Calls PaymentApi directly to check that the stub's 400 and 404 replies surface as
        // IllegalStateException carrying the server's message.
        fun message(call: () -> Unit) = assertThrows(IllegalStateException::class.java, call).message
        assertEquals("金额必须是正数", message { PaymentApi.createOrder("Galrozo", "basic", "alipay", "0") })
        assertEquals("订单不存在", message { PaymentApi.queryStatus("https://shop.example/payment/status.php?order_no=none") })
    }
}
