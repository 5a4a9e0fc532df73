/*
 * Stand-in for the payment server, a billing service that can't be had here: HTTPS on 127.0.0.1:443,
 * which target/hosts names shop.example. It answers unpaid; only a test's markPaid call marks an order paid.
 */
package com.galrozo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.net.ssl.SSLContext
import org.json.JSONObject

object PaymentServerStub {
    /** The form that create.php was sent, by order number. */
    val orders = mutableMapOf<String, Map<String, String>>()
    private val paid = mutableSetOf<String>()
    private var server: HttpsServer? = null

    fun start() {
        server = server ?: HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
            createContext("/payment/", ::handle)
            start()
        }
    }

    @Synchronized
    fun markPaid(orderNo: String) = paid.add(orderNo)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val orderNo = form(exchange.requestURI.rawQuery)["order_no"]
        val (code, reply) = when {
            exchange.requestURI.path.endsWith("/create.php") -> create(form(exchange.requestBody.readBytes().decodeToString()))
            orderNo !in orders -> 404 to failure("订单不存在")
            orderNo in paid -> 200 to JSONObject().put("ok", true).put("paid", true).put("status", "paid").put("message", "已支付")
            else -> 200 to JSONObject().put("ok", true).put("paid", false).put("status", "pending").put("message", "等待支付")
        }
        val bytes = reply.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun create(form: Map<String, String>): Pair<Int, JSONObject> {
        if (form["company_name"].isNullOrBlank()) return 400 to failure("请填写公司或团队名称")
        if ((form["amount"]?.toBigDecimalOrNull()?.signum() ?: 0) <= 0) return 400 to failure("金额必须是正数")
        val orderNo = "YM${1001 + orders.size}"
        orders[orderNo] = form
        val url = "https://shop.example/payment/%s.php?order_no=$orderNo"
        return 200 to JSONObject().put("ok", true).put("order_no", orderNo)
            .put("payment_url", url.format("pay")).put("status_url", url.format("status"))
    }

    private fun failure(message: String) = JSONObject().put("ok", false).put("message", message)

    private fun form(text: String?) = text.orEmpty().split("&").filter { "=" in it }.associate { pair ->
        val (key, value) = pair.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }
        key to value
    }
}
