/*
 * Renders the registration form body: three text fields bound to caller-owned MutableState
 * holders, plus a full-width submit button. Typing writes straight into those holders, so the
 * caller sees edits without callbacks. Pressing the button only chooses a message for
 * dialogMessage.
 */
package com.galrozo.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ApplyPageFormContent(
    nickname: MutableState<String>,
    contact: MutableState<String>,
    remark: MutableState<String>,
    dialogMessage: MutableState<String>
) {
    FormField("您的称呼 / 游戏昵称", nickname.value, "请输入称呼或昵称", setter = { nickname.value = it })
    FormField("联系方式（手机号 / QQ / 微信）", contact.value, "请输入联系方式", setter = { contact.value = it })
    FormField("补充说明（选填）", remark.value, "填写学习目标或其他说明", false, setter = { remark.value = it })
    // Remark is optional, so only nickname and contact are checked; whitespace-only input counts
    // as blank.
    Button(onClick = { dialogMessage.value = if (nickname.value.isBlank() || contact.value.isBlank()) "请填写称呼和联系方式。" else "报名接口尚未接入，当前不会保存资料。" }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp), colors = ButtonDefaults.buttonColors(containerColor = Brand)) {
        SubmitButtonLabel()
    }
}
