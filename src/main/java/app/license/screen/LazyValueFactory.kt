/*
 * Builds one default value per call, picked by an index fixed at construction: Compose state
 * holders, HTTP clients, serializers, placeholder callbacks, a map or an offset formatter. Each
 * invoke runs its branch again, so index 6 or 26 hands back a new OkHttpClient every time, and
 * each state branch gives a new holder.
 */
package app.license.screen

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.crypto.DoubleRatchet
import com.tortara.app.crypto.FileEncryption
import com.tortara.app.data.ContactRequestManager
import com.tortara.app.data.remote.api.RendezvousAnonWakeRequest
import com.tortara.app.data.remote.api.RendezvousFetchResponse
import com.tortara.app.data.remote.api.RendezvousWakeRequest
import com.tortara.app.ui.viewmodel.AppLockSetupViewModel
import com.tortara.app.ui.viewmodel.BiometricViewModel
import com.tortara.app.ui.viewmodel.ContactRequestViewModel
import com.tortara.app.ui.viewmodel.GroupInfoViewModel
import java.time.format.DateTimeFormatterBuilder
import okhttp3.OkHttpClient

/**
 * As a () -> Any? it fits wherever a zero-argument producer is taken, and callers must cast the
 * result to the type that matches their index.
 */
internal class LazyValueFactory(private val index: Int) : () -> Any? {
    override fun invoke(): Any? {
        // The index is not checked, so any value outside 0 to 28, negative ones too, falls to the
        // formatter branch, which reads offsets such as "+02:00" or "z" in any case.
        return when (index) {
            0 -> mutableStateOf(false)
            1 -> mutableStateOf("")
            2 -> mutableStateOf(false)
            3 -> mutableStateOf("")
            4 -> mutableStateOf(false)
            // An Int state holder that keeps the primitive without boxing.
            5 -> mutableIntStateOf(0)
            6 -> OkHttpClient.Builder().build()
            7 -> true
            // Index 8 yields null itself, so a null result does not mean the index was unknown.
            8 -> null
            9 -> BiometricAuthManager.noOpCallback()
            10 -> DoubleRatchet.lazySerializer()
            11 -> DoubleRatchet.RatchetState.mapSerializer()
            12 -> DoubleRatchet.RatchetState.listSerializer()
            13 -> DoubleRatchet.RatchetState.keySerializer()
            14 -> FileEncryption.EncryptedFile.lazySerializer()
            15 -> FileEncryption.FileUploadRequest.lazySerializer()
            16 -> ContactRequestManager.emptyCallback()
            17 -> RendezvousAnonWakeRequest.ridsSerializer()
            18 -> RendezvousFetchResponse.itemsSerializer()
            19 -> RendezvousWakeRequest.stringListSerializer()
            20 -> AppLockSetupViewModel.doNothing()
            21 -> BiometricViewModel.doNothing()
            22 -> ContactRequestViewModel.ignoreFailure()
            23 -> GroupInfoViewModel.ignoreResult()
            24 -> GroupInfoViewModel.ignoreFailure()
            25 -> z4.e_2()
            26 -> {
                val builder = OkHttpClient.Builder()
                builder.build()
            }
            27 -> io.ktor.utils.io.k_2()
            28 -> LinkedHashMap<Any, Any>()
            else -> DateTimeFormatterBuilder().parseCaseInsensitive().appendOffsetId().toFormatter()
        }
    }
}
