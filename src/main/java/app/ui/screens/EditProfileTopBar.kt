package app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Top bar of the edit-profile screen (ScreenContentLambda screen 2): transparent bar with the back
 * button and the save actions. Java cannot call material3's TopAppBar directly (its JVM name is
 * mangled), so the compiled lambda calls this.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileTopAppBar(title: @Composable () -> Unit, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit) {
    TopAppBar(
        title = title,
        navigationIcon = { ScreenContent3(0, onBack)() },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}
