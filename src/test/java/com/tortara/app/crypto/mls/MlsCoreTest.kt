/*
 * Runs MlsCore's self test, which needs the native library to load under Robolectric, and expects
 * it to report success.
 */
package com.tortara.app.crypto.mls

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // TypexApplication is not in the build yet
class MlsCoreTest {

    @Test
    fun selfTestPassesBetweenTwoClientsThroughTheNativeLibrary() {
        assertTrue(MlsCore.selfTest())
    }
}
