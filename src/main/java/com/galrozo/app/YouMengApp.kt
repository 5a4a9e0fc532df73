/*
 * Builds a Compose front end for choosing a service tier and paying for it, with a theme from
 * brand colour resources, pages swapped under a bottom navigation bar, and a rules page showing a
 * bundled PDF as images. YouMengApp holds every form and payment value in remembered MutableState
 * objects, so fields keep their text across page switches and helpers can write results back.
 * Payment work runs in coroutines started on Main that move blocking calls to IO. Any text put in
 * dialogMessage shows as an AlertDialog until it is dismissed.
 */
package com.galrozo.app

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The getter is composable because colorResource reads the current context, so Brand can only be
 * read during composition.
 */
internal val Brand: Color
    @Composable get() = colorResource(R.color.brand_primary)

/**
 * The first tier is the initial selection in YouMengApp; the last argument is the colour TierCard
 * draws that tier's lines in.
 */
internal val serviceTiers = listOf(
    ServiceTier("basic", "基础服务", "每周一次", "99 元/月", "入门指导", listOf("一对一讲解", "复盘"), "首周可退", "新手", Color(0xFF2E7D32)),
    ServiceTier("standard", "标准服务", "每周三次", "199 元/月", "系统提升", listOf("专属教练", "战术"), "首周可退", "进阶玩家", Color(0xFF1565C0))
)

@Composable
fun YouMengTheme(content: @Composable () -> Unit) = MaterialTheme(
    lightColorScheme(primary = Brand, secondary = colorResource(R.color.brand_dark), background = colorResource(R.color.brand_background)),
    content = content
)

/** The RootPages under a bottom bar; it owns the pages' states, so they outlive a page change. */
@Composable
fun YouMengApp() {
    var page by remember { mutableStateOf(RootPage.HOME) }
    // Destructuring a List gives separate MutableState<String> holders, each starting empty;
    // Kotlin's List destructuring stops at five components, so the nine states span two lines.
    val (dialogMessage, nickname, contact, remark) = remember { List(4) { mutableStateOf("") } }
    val (organizationName, agreedPrice, paymentState, paymentMessage, paymentStatusUrl) = remember { List(5) { mutableStateOf("") } }
    var selectedTier by remember { mutableStateOf(serviceTiers.first()) }
    var paymentType by remember { mutableStateOf("alipay") }
    // Kept as a MutableState object rather than a delegated var so it can be passed to
    // startPayment; the pay button is disabled while it is true.
    val isCreatingPayment = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // On Main, so that what follows IO work runs on the UI thread.
    val pay: () -> Unit = {
        scope.launch(Dispatchers.Main) {
            // The states go in as holders so the call can write status, messages and errors back,
            // while selectedTier and paymentType go in as the values they hold at tap time.
            startPayment(context, isCreatingPayment, paymentState, paymentMessage, paymentStatusUrl, selectedTier, paymentType, organizationName, agreedPrice, dialogMessage)
        }
    }
    val query: () -> Unit = {
        scope.launch(Dispatchers.Main) {
            try {
                // Any throwable from the query skips both assignments and goes to the dialog
                // instead.
                val status = withContext(Dispatchers.IO) { queryPaymentStatus(paymentStatusUrl) }
                paymentState.value = status.status
                paymentMessage.value = status.message
            } catch (throwable: Throwable) {
                // A throwable without a message gets a generic network-error text, since an empty
                // string would open no dialog.
                dialogMessage.value = throwable.message ?: "网络异常"
            }
        }
    }
    Scaffold(bottomBar = {
        NavigationBar {
            RootPage.entries.forEach { NavigationBarItem(page == it, { page = it }, { Text(it.icon) }, label = { Text(it.title) }) }
        }
    }) { padding ->
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp)) {
            when (page) {
                RootPage.HOME -> item { InfoCard("欢迎", 0.dp) { Text("了解服务、报名与规则。") } }
                // All tier cards and the payment form share one lazy item, so they compose
                // together rather than one by one.
                RootPage.SERVICES -> item {
                    serviceTiers.forEach { TierCard(it, selectedTier == it) { selectedTier = it } }
                    InfoCard("付款：${selectedTier.title}", 12.dp) {
                        FormField("公司 / 团队名称", organizationName.value, "名称", setter = { organizationName.value = it })
                        FormField("约定金额", agreedPrice.value, "元", setter = { agreedPrice.value = it })
                        Row {
                            Choice("支付宝", paymentType == "alipay") { paymentType = "alipay" }
                            Choice("微信支付", paymentType == "wxpay") { paymentType = "wxpay" }
                        }
                        // Disabled while isCreatingPayment is true, so a tap cannot start a second
                        // payment meanwhile.
                        Button(pay, enabled = !isCreatingPayment.value) { Text("去付款") }
                        Text(paymentMessage.value)
                        OutlinedButton(query) { Text("查询支付结果") }
                    }
                }
                // Unlike the other branches, this call is made in the LazyColumn scope itself, so
                // it adds its own items.
                RootPage.APPLY -> ApplyPageSubmitItem(nickname, contact, remark, dialogMessage)
                RootPage.RULES -> item { RulesPage() }
                RootPage.INFO -> item { InfoCard("关于", 0.dp) { Text("版本 ${BuildConfig.VERSION_NAME}") } }
            }
        }
    }
    // An empty message means no dialog; dismissing or confirming clears it, which removes the
    // dialog.
    if (dialogMessage.value.isNotEmpty()) {
        AlertDialog(
            { dialogMessage.value = "" },
            { TextButton({ dialogMessage.value = "" }) { Text("确定") } },
            text = { Text(dialogMessage.value) }
        )
    }
}

@Composable
private fun TierCard(tier: ServiceTier, selected: Boolean, onSelect: () -> Unit) = InfoCard(tier.title, 12.dp) {
    (listOf(tier.subtitle, tier.price, tier.introduction) + tier.contents + "保障：${tier.guarantee}" + "适合：${tier.audience}")
        .forEach { Text(it, color = tier.color) }
    Choice("选择${tier.title}", selected, onSelect)
}

@Composable
private fun Choice(label: String, selected: Boolean, onSelect: () -> Unit) = Row(Modifier.selectable(selected, onClick = onSelect)) {
    RadioButton(selected, null)
    Text(label)
}

@Composable
internal fun InfoCard(title: String, top: Dp, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth().padding(top = top)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
internal fun FormField(label: String, value: String, placeholder: String, singleLine: Boolean = true, setter: (String) -> Unit) =
    OutlinedTextField(value, setter, Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text(label) }, placeholder = { Text(placeholder) }, singleLine = singleLine)

@Composable
internal fun SubmitButtonLabel() = Text("提交报名")

/** Copies source to a file for PdfRenderer and renders each page; any failure gives no pages. */
internal fun loadPdf(file: File, source: () -> InputStream): PdfLoadResult = try {
    // PdfRenderer needs a seekable file descriptor, so the stream is first written to the file,
    // replacing what it held.
    source().use { input -> file.outputStream().use { input.copyTo(it) } }
    // Each page is closed before the next opens, as PdfRenderer allows one open page at a time; a
    // 300 by 200 page gives a 300 by 200 bitmap.
    PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
        PdfLoadResult(List(renderer.pageCount) { index ->
            renderer.openPage(index).use { page ->
                Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    .also { page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY) }
            }
        })
    }
} catch (throwable: Throwable) {
    // Any failure, from opening the stream through rendering, yields no pages and the throwable's
    // message after the fixed prefix.
    PdfLoadResult(emptyList(), "规则无法读取：${throwable.message}")
}

@Composable
internal fun RulesPage() {
    val context = LocalContext.current
    // Starting from null, the state loads once each time RulesPage enters composition, so
    // returning to the rules page loads the PDF again.
    val result = produceState<PdfLoadResult?>(null) {
        launch(Dispatchers.Main) { value = withContext(Dispatchers.IO) { loadPdf(File(context.cacheDir, "rules.pdf")) { context.assets.open("rules.pdf") } } }
    }.value
    // Null shows the loading text, a non-null errorMessage wins over pages, and otherwise page
    // images are labelled from 1, so index 0 reads 规则第 1 页.
    when {
        result == null -> Text("加载中……")
        result.errorMessage != null -> Text(result.errorMessage)
        else -> result.pages.forEachIndexed { index, page ->
            Image(page.asImageBitmap(), "规则第 ${index + 1} 页", Modifier.fillMaxWidth().padding(top = 8.dp).background(Color.White))
        }
    }
}
