package app.serialization

import G5.a0_2
import G5.e0_2
import G5.q0_2
import G5.r0_2
import android.net.Uri
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.navigation.H_2
import androidx.room.D_2
import androidx.room.K_2
import com.tortara.app.service.FcmTokenRegistrar
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.AppLockViewModel
import com.tortara.app.ui.viewmodel.ChatListViewModel
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import com.tortara.app.ui.viewmodel.EditProfileViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import j4.J_2
import j4.x_2
import j4.y_2
import j5.O_2
import j5.w0_2
import j5.x0_2
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.buildSerialDescriptor

// Function1 that runs one of several small callbacks on [target], chosen by [dispatchId].
@OptIn(InternalSerializationApi::class)
internal class DispatchingLambda(
    private val target: Any?,
    private val dispatchId: Int,
) : Function1<Any?, Any?> {

    /**
     * The block is stored as the target under id 22, so invoking calls it and returns its result;
     * the argument is ignored.
     */
    constructor(block: () -> Any?) : this(block, 22)

    override fun invoke(p1: Any?): Any? {
        // Each id expects its own target and argument types; a mismatched pair throws
        // ClassCastException.
        return when (dispatchId) {
            0 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                val baseClassName = (target as PolymorphicSerializerImpl).baseClass.simpleName
                // The descriptor gets exactly two elements, "type" then "value", in this order;
                // annotations are then cleared.
                builder.element("type", q0_2.b, emptyList(), false)
                builder.element(
                    "value",
                    buildSerialDescriptor("kotlinx.serialization.Polymorphic<$baseClassName>", E5.j_2.c),
                    emptyList(),
                    false,
                )
                builder.annotations = emptyList()
                Unit
            }

            1 -> {
                val idx = p1 as Int
                val self = target as E5.g_2
                self.f[idx] + ": " + self.g[idx].a()
            }

            2 -> {
                val cid = p1 as String
                // A blank id is ignored and the current chat id is kept.
                if (cid.isNotBlank()) (target as MainActivity).chatIdState.value = cid
                Unit
            }

            3 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.annotations = (target as a0_2).b
                Unit
            }

            4 -> {
                val idx = p1 as Int
                val self = target as e0_2
                self.e[idx] + ": " + self.i(idx).a()
            }

            5 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                val self = target as r0_2
                // Elements are always named first, second, third, in that order.
                builder.element("first", self.a.descriptor, emptyList(), false)
                builder.element("second", self.b.descriptor, emptyList(), false)
                builder.element("third", self.c.descriptor, emptyList(), false)
                Unit
            }

            6 -> {
                val gid = p1 as String
                val navHandler = target as H_2
                navHandler.m(NavRoutes.GroupChat(gid)) { }
                Unit
            }

            7 -> {
                val seq = p1 as String
                (target as AppLockViewModel).submitSecret(seq)
                Unit
            }

            8 -> {
                // An element that is the collection itself prints as a placeholder, so toString
                // cannot recurse forever.
                if (p1 === target) "(this Collection)" else p1.toString()
            }

            9 -> {
                val entry = p1 as Map.Entry<*, *>
                val self = target as Map<*, *>
                val k = entry.key
                val v = entry.value
                ((if (k === self) "(this Map)" else k.toString()) + "=" + (if (v === self) "(this Map)" else v.toString()))
            }

            10 -> {
                (target as ChatListViewModel).setSearchQuery(p1 as String)
                Unit
            }

            11 -> {
                (target as HomeViewModel).searchUsers(p1 as String)
                Unit
            }

            12 -> {
                val scope = p1 as ContentDrawScope
                scope.drawContent()
                // SrcAtop paints the brush only where the content has already drawn.
                scope.drawRect(brush = target as Brush, blendMode = BlendMode.SrcAtop)
                Unit
            }

            13 -> {
                (p1 as Uri?)?.let { (target as EditProfileViewModel).selectAvatar(it) }
                Unit
            }

            14 -> {
                (target as CreateGroupViewModel).setSearchQuery(p1 as String)
                Unit
            }

            15 -> {
                val code = p1 as String
                (target as VerifyIdentityViewModel).verifyFingerprint(code)
                Unit
            }

            16 -> {
                val db = p1 as V0.a_2
                (target as D_2).g = db
                Unit
            }

            17 -> {
                val configuration = p1 as androidx.room.a_2
                (target as K_2).createOpenHelper(configuration)
            }

            18 -> FcmTokenRegistrar.handleToken(target as FcmTokenRegistrar, p1 as String)

            19 -> {
                (target as d1.f).S = true
                Unit
            }

            20 -> {
                val scope = p1 as d4.e_2
                val installedPlugins = scope.Q.a(y_2.a, R3.d_2(25)) as z4.e_2
                val configurations = scope.S.b
                val plugin = target as x_2
                // The configuration must exist for the plugin's key, or !! throws
                // NullPointerException; the prepared result is recorded only after f has run.
                val config = configurations[plugin.key]!!
                val prepared = plugin.e(config)
                plugin.f(prepared, scope)
                installedPlugins.e(plugin.key, prepared)
                Unit
            }

            21 -> {
                (target as h4.f).close()
                Unit
            }

            // Unlike id 26, this returns the block's own result.
            22 -> {
                (target as Function0<*>).invoke()
            }

            23 -> {
                (target as g5.k_2).g(p1 as Int)
            }

            24 -> {
                (target as okhttp3.ResponseBody?)?.close()
                Unit
            }

            25 -> {
                val cause = p1 as Throwable?
                if (cause != null) {
                    val channel = target as io.ktor.utils.io.k_2
                    // Only a non-null cause is passed on, and only when j() returns false.
                    if (!channel.j()) channel.a(cause)
                }
                Unit
            }

            26 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            27 -> {
                val cause = p1 as Throwable?
                val logger = J_2.a
                val job = target as x0_2
                // A null cause means the engine job completed; the request job then goes through
                // q0() instead of being cancelled with an error.
                if (cause != null) {
                    logger.g("Cancelling request because engine Job failed with error: $cause")
                    job.cancel(CancellationException("Engine failed", cause))
                } else {
                    logger.g("Cancelling request because engine Job completed")
                    job.q0()
                }
                Unit
            }

            28 -> {
                (target as O_2).dispose()
                Unit
            }

            else -> {
                (target as w0_2).cancel(null)
                Unit
            }
        }
    }
}
