/*
 * Binds the back camera to a lifecycle once the camera provider is ready, feeding frames both to a
 * preview view and to a QR code analyzer. It first publishes the provider to a Compose state, then
 * builds the two use cases and replaces whatever the provider had bound.
 */
package app.ui.compose

import android.util.Log
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutorService

internal class CameraSetupTask(
    private val cameraFuture: ListenableFuture<ProcessCameraProvider>,
    private val lifecycleOwner: LifecycleOwner,
    private val imageState: MutableState<ProcessCameraProvider?>,
    private val previewView: PreviewView,
    private val executor: ExecutorService,
    private val analyzerFactory: QRCodeAnalyzer.Factory,
    private val analyzerCallback: (String) -> Unit,
    private val scanState: MutableState<String?>,
) : Runnable {

    override fun run() {
        // When run as the future's listener, get() returns without blocking; a failed future makes
        // it throw here, outside the try below.
        val provider: ProcessCameraProvider = cameraFuture.get()
        imageState.value = provider

        val previewUseCase = Preview.Builder().build().also { previewItem ->
            previewItem.setSurfaceProvider(previewView.surfaceProvider)
        }

        // While the analyzer is busy on executor, newer frames replace waiting ones, so only the
        // latest is analyzed.
        val imageAnalysisUseCase = ImageAnalysis.Builder()
            .setTargetResolution(Size(1280, 720))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        imageAnalysisUseCase.setAnalyzer(executor, QRCodeAnalyzer(
            onQRCodeScanned = analyzerCallback,
            analyzerFactory = analyzerFactory,
            scanState = scanState
        ))

        try {
            // unbindAll clears every use case on this process-wide provider, not just the ones set
            // up here.
            provider.unbindAll()
            provider.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                previewUseCase,
                imageAnalysisUseCase,
            )
        } catch (e: Exception) {
            // Binding errors, such as a missing back camera, are only logged, and the view gets no
            // camera feed.
            Log.e("CameraSetupTask", "Binding camera use cases failed", e)
        }
    }
}
