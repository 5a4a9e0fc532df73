/*
 * Launches MainActivity under Robolectric with native graphics, starts the payment stub and saves
 * the settled window as target/screen.png.
 */
package com.galrozo.app

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import com.galrozo.stubs.PaymentServerStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start, named so that `mvn test` leaves it out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        PaymentServerStub.start()
        rule.waitForIdle()
        // drawToBitmap needs real drawing, which the NATIVE graphics mode supplies; PNG is
        // lossless, so the quality of 100 is ignored.
        File("target/screen.png").outputStream().use { rule.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
