package com.tortara.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.tortara.app.R
import host.keystore.HostAndroidKeyStore
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Instrumenting the database factory turns its System.loadLibrary("sqlcipher") into a no-op.
@Config(instrumentedPackages = ["com.tortara.app.data.local"])
class AppStartTest {
    companion object {
        // TypexApplication opens its encrypted stores in onCreate, before any @Before runs.
        @JvmStatic
        @BeforeClass
        fun keystore() = HostAndroidKeyStore.install()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartShowsTheEula() {
        compose.onNodeWithText(compose.activity.getString(R.string.eula_title)).assertIsDisplayed()
    }
}
