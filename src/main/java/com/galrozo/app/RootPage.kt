/*
 * Defines five top-level pages, each with a Chinese title and a single-symbol icon.
 */
package com.galrozo.app

internal enum class RootPage(val title: String, val icon: String) {
    HOME("首页", "⌂"),
    SERVICES("服务", "◆"),
    APPLY("报名", "＋"),
    RULES("规则", "≡"),
    INFO("更多", "●")
}
