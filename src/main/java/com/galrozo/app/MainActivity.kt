/*
 * Starts the activity's Compose content, showing YouMengApp wrapped in YouMengTheme.
 */
package com.galrozo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { YouMengTheme { YouMengApp() } }
    }
}
