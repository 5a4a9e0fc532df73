/*
 * Talks to the payment server: createOrder posts a form to create.php, and queryStatus reads an
 * order's state from the returned status address. Both go through request, which refuses non-HTTPS
 * addresses, exchanges UTF-8 text and parses it as a JSON object. ensureSuccess then also requires
 * "ok": true. Every failure surfaces as an IllegalStateException carrying a user-facing message,
 * and each call blocks on network I/O.
 */
package com.galrozo.app

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

object PaymentApi {
    private val baseUrl = BuildConfig.PAYMENT_API_BASE_URL.trimEnd('/')

    fun createOrder(companyName: String, tier: String, paymentType: String, amount: String): CreatedPayment {
        val json = postForm(
            "$baseUrl/create.php",
            mapOf(
                "company_name" to companyName,
                "tier" to tier,
                "payment_type" to paymentType,
                "amount" to amount,
                "client" to "android"
            )
        )
        ensureSuccess(json)
        val paymentUrl = json.optString("payment_url")
        val statusUrl = json.optString("status_url")
        // A missing key gives "", which fails this check, so callers only receive https URLs with
        // a host. order_no is not checked and may be empty.
        requireHttpsUrl(paymentUrl, "服务器没有返回有效的付款地址")
        requireHttpsUrl(statusUrl, "服务器没有返回有效的订单查询地址")
        return CreatedPayment(
            json.optString("order_no"),
            paymentUrl,
            statusUrl
        )
    }

    /**
     * A missing "paid" counts as unpaid, and a missing status or message falls back to the
     * defaults below.
     */
    fun queryStatus(statusUrl: String): RemotePaymentStatus {
        requireHttpsUrl(statusUrl, "订单查询地址无效")
        val json = request("GET", statusUrl, null)
        ensureSuccess(json)
        return RemotePaymentStatus(
            paid = json.optBoolean("paid", false),
            status = json.optString("status", "pending"),
            message = json.optString("message", "等待支付结果")
        )
    }

    /**
     * Form-style encoding turns a space into "+" and non-ASCII text into UTF-8 percent escapes.
     */
    private fun postForm(url: String, values: Map<String, String>): JSONObject {
        val body = values.entries.joinToString("&") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
        return request("POST", url, body)
    }

    private fun request(method: String, address: String, body: String?): JSONObject {
        requireHttpsUrl(address, "支付服务地址必须使用 HTTPS")
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "YouMeng-Android/${BuildConfig.VERSION_NAME}")
            if (body != null) {
                val bytes = body.toByteArray(StandardCharsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                // This uses the byte count, not the character count, because multi-byte UTF-8 text
                // makes them differ.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            // Reading responseCode sends the request. errorStream may be null, which yields empty
            // text and the blank-body error.
            val statusCode = connection.responseCode
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (text.isBlank()) throw IllegalStateException("支付服务器没有返回内容（HTTP $statusCode）")
            val json = try {
                JSONObject(text)
            } catch (_: Throwable) {
                throw IllegalStateException("支付服务器返回了无法识别的数据（HTTP $statusCode）")
            }
            // Parsing comes before this check so that a non-2xx JSON body can supply the server's
            // own "message".
            if (statusCode !in 200..299) {
                throw IllegalStateException(json.optString("message", "支付服务器请求失败（HTTP $statusCode）"))
            }
            return json
        } finally {
            connection.disconnect()
        }
    }

    private fun ensureSuccess(json: JSONObject) {
        // Even a 2xx reply fails unless it carries "ok": true.
        if (!json.optBoolean("ok", false)) {
            throw IllegalStateException(json.optString("message", "支付请求失败"))
        }
    }

    private fun requireHttpsUrl(value: String, message: String) {
        val parsed = try {
            URI(value)
        } catch (_: Throwable) {
            throw IllegalStateException(message)
        }
        if (!parsed.scheme.equals("https", ignoreCase = true) || parsed.host.isNullOrBlank()) {
            throw IllegalStateException(message)
        }
    }

    private fun encode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
}
