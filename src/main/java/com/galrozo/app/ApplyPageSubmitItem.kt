/*
 * Adds one lazy-list item that wraps the form in an InfoCard, passing the same state holders
 * through so form edits land in the caller's state.
 */
package com.galrozo.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal fun LazyListScope.ApplyPageSubmitItem(
    nickname: MutableState<String>,
    contact: MutableState<String>,
    remark: MutableState<String>,
    dialogMessage: MutableState<String>
) {
    item {
        InfoCard("提交报名（仅登记）", 0.dp) {
            ApplyPageFormContent(nickname, contact, remark, dialogMessage)
        }
    }
}
