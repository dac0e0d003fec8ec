package app.ui.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File

/** An image read from a local [file] (a downloaded chat picture). */
@Composable
fun FileImage(
    file: File,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    AsyncImage(model = file, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}
