/*
 * Acts as a zero-argument factory: the integer kind, fixed at construction, chooses what each
 * invoke returns. It can return builder results configured with thirty-second settings, values
 * read from H5, navigation route serializers, Unit, or a new empty mutable text state.
 */
package app.federation

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.mutableStateOf
import app.license.screen.TextFieldKeyboardOptions
import com.tortara.app.ui.navigation.NavRoutes
import java.util.concurrent.TimeUnit

class SingletonProvider(
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Kind 0 passes 30 seconds to three builder setters, b, e and f. Kind 1 below
                // skips f, so that setting keeps whatever value the builder starts with.
                val builder = L5.v_2()
                val unit = TimeUnit.SECONDS
                builder.b(30L, unit)
                builder.e(30L, unit)
                builder.f(30L, unit)
                return L5.w_2(builder)
            }
            1 -> {
                val builder = L5.v_2()
                val unit = TimeUnit.SECONDS
                builder.b(30L, unit)
                builder.e(30L, unit)
                return L5.w_2(builder)
            }
            // Kinds 2 to 6 return the b field of the named H5 member without building anything.
            2 -> return H5.w_2.b
            3 -> return H5.s_2.b
            4 -> return H5.q_2.b
            5 -> return H5.v_2.b
            6 -> return H5.g_2.b
            7 -> return Unit
            // Kinds 8 through 26 map one to one onto navigation route serializers, in the order
            // the when lists them.
            8 -> return NavRoutes.BiometricSetup.serializer()
            9 -> return NavRoutes.BiometricUnlock.serializer()
            10 -> return NavRoutes.BlockedUsers.serializer()
            11 -> return NavRoutes.Calls.serializer()
            12 -> return NavRoutes.ChatList.serializer()
            13 -> return NavRoutes.ConferenceCall.serializer()
            14 -> return NavRoutes.Contacts.serializer()
            15 -> return NavRoutes.CreateGroup.serializer()
            16 -> return NavRoutes.EditProfile.serializer()
            17 -> return NavRoutes.Eula.serializer()
            18 -> return NavRoutes.Home.serializer()
            19 -> return NavRoutes.Login.serializer()
            20 -> return NavRoutes.Main.serializer()
            21 -> return NavRoutes.NewChat.serializer()
            22 -> return NavRoutes.Profile.serializer()
            23 -> return NavRoutes.Register.serializer()
            24 -> return NavRoutes.Settings.serializer()
            25 -> return NavRoutes.UserList.serializer()
            26 -> return NavRoutes.VideoChats.serializer()
            // Kind 27 and the else branch both produce a new empty MutableState<String> on every
            // call; the else branch also catches negative and out-of-range kinds.
            27 -> return mutableStateOf("")
            28 -> {
                val keyboardOptions: KeyboardOptions = TextFieldKeyboardOptions.keyboardOptions
                return Unit
            }
            else -> return mutableStateOf("")
        }
    }
}
