/*
 * Bundles many one-argument callbacks into one Function1 class. Each instance stores a target and
 * an integer id, and invoke picks the branch for that id. Every branch casts the target, and
 * usually p1, to the types it needs, so an id paired with the wrong kind of target throws
 * ClassCastException only when invoked. The branches fill in serial descriptor builders, forward
 * UI input to view models, reach Room and Ktor members by reflection, and close, dispose, cancel
 * or complete resources and jobs. Branches that only have side effects return Unit.
 */
package app.serialization

import android.net.Uri
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.navigation.NavHostController
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tortara.app.service.FcmTokenRegistrar
import com.tortara.app.ui.MainActivity
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.AppLockViewModel
import com.tortara.app.ui.viewmodel.ChatListViewModel
import com.tortara.app.ui.viewmodel.CreateGroupViewModel
import com.tortara.app.ui.viewmodel.EditProfileViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import com.tortara.app.ui.viewmodel.VerifyIdentityViewModel
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes
import io.ktor.util.logging.KtorSimpleLogger
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.cancel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.buildSerialDescriptor

// Function1 that runs one of several small callbacks on [target], chosen by [dispatchId].
@OptIn(InternalSerializationApi::class)
internal class DispatchingLambda(
    private val target: Any?,
    private val dispatchId: Int,
) : Function1<Any?, Any?> {

    /**
     * The block becomes the target with id 22, so invoke ignores its argument and returns whatever
     * the block returns.
     */
    constructor(block: () -> Any?) : this(block, 22)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Ids 0 to 28 each have a branch; any other id treats the target as a Job and cancels it
        // with no cause.
        return when (dispatchId) {
            // Builds a polymorphic descriptor with a String "type" element and a contextual
            // "value" element named after the base class's simple name, so base class Message
            // gives "kotlinx.serialization.Polymorphic<Message>" and a class with no simple name
            // gives "Polymorphic<null>".
            0 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                val baseClassName = (target as AbstractPolymorphicSerializer<*>).baseClass.simpleName
                builder.element("type", String.serializer().descriptor, emptyList(), false)
                builder.element(
                    "value",
                    buildSerialDescriptor("kotlinx.serialization.Polymorphic<$baseClassName>", SerialKind.CONTEXTUAL),
                    emptyList(),
                    false,
                )
                // Annotations are set to an empty list rather than left to the builder.
                builder.annotations = emptyList()
                Unit
            }

            // Formats element idx as "name: serialName", so an element "id" with the Int
            // descriptor gives "id: kotlin.Int"; an index out of range makes the descriptor throw.
            1 -> {
                val idx = p1 as Int
                val self = target as SerialDescriptor
                self.getElementName(idx) + ": " + self.getElementDescriptor(idx).serialName
            }

            // A blank chat id, empty or whitespace only, leaves the activity's chat id state
            // unchanged.
            2 -> {
                val cid = p1 as String
                if (cid.isNotBlank()) (target as MainActivity).chatIdState.value = cid
                Unit
            }

            3 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                // The object serializer hands its private annotations as the target: its descriptor
                // is the one being built, so reading it here would recurse.
                builder.annotations = target as List<Annotation>
                Unit
            }

            // Uses the same "name: serialName" format as id 1.
            4 -> {
                val idx = p1 as Int
                val self = target as SerialDescriptor
                self.getElementName(idx) + ": " + self.getElementDescriptor(idx).serialName
            }

            5 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                // The triple serializer hands its private element serializers as the target, in
                // order: its descriptor is the one being built, so it can't be read here.
                val self = target as List<KSerializer<*>>
                // Elements are declared in index order 0, 1, 2, so the list needs at least three
                // serializers or indexing throws IndexOutOfBoundsException.
                builder.element("first", self[0].descriptor, emptyList(), false)
                builder.element("second", self[1].descriptor, emptyList(), false)
                builder.element("third", self[2].descriptor, emptyList(), false)
                Unit
            }

            6 -> {
                val gid = p1 as String
                val navHandler = target as NavHostController
                // The group id goes into the GroupChat route unchanged, and the navigation options
                // come from the NavBuilderLambda passed with it.
                navHandler.navigate(NavRoutes.GroupChat(gid), app.dispatch.NavBuilderLambda(19) as androidx.navigation.NavOptionsBuilder.() -> Unit)
                Unit
            }

            7 -> {
                val seq = p1 as String
                (target as AppLockViewModel).submitSecret(seq)
                Unit
            }

            8 -> {
                // The identity check stops an element that is the collection itself from calling
                // its own toString recursively; a null element prints as "null".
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
                // The content is drawn first, so that SrcAtop paints the brush only over pixels
                // the content has already covered and tints the content instead of filling the
                // whole area.
                scope.drawContent()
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
                val db = p1 as SupportSQLiteDatabase
                // The database field is protected in RoomDatabase.
                RoomDatabase::class.java.getDeclaredField("mDatabase").apply { isAccessible = true }.set(target as RoomDatabase, db)
                Unit
            }

            17 -> {
                val configuration = p1 as DatabaseConfiguration
                // createOpenHelper is protected in RoomDatabase.
                RoomDatabase::class.java.getDeclaredMethod("createOpenHelper", DatabaseConfiguration::class.java)
                    .apply { isAccessible = true }.invoke(target as RoomDatabase, configuration)
            }

            // The registrar is passed as the first argument to the companion's handleToken, and
            // its result is returned.
            18 -> FcmTokenRegistrar.handleToken(target as FcmTokenRegistrar, p1 as String)

            19 -> {
                // d1.f is a library class merged in under an obfuscated name that no dependency
                // declares, so its flag S is set by field name.
                target!!.javaClass.getDeclaredField("S").apply { isAccessible = true }.setBoolean(target, true)
                Unit
            }

            20 -> {
                val scope = p1 as HttpClient
                // The registry of installed plugins is looked up on the client's attributes and
                // created as a concurrent Attributes only when absent, so later installs share it.
                val installedPlugins = scope.attributes.computeIfAbsent(AttributeKey<Attributes>("ApplicationPluginRegistry")) { Attributes(concurrent = true) }
                // The client keeps its config internal and the config its plugin blocks private; the
                // installed-plugins key (internal too) is found by its name.
                val clientConfig = HttpClient::class.java.getDeclaredField("config").apply { isAccessible = true }.get(scope)
                val configurations = HttpClientConfig::class.java.getDeclaredField("pluginConfigurations")
                    .apply { isAccessible = true }.get(clientConfig) as Map<AttributeKey<*>, Any.() -> Unit>
                val plugin = target as HttpClientPlugin<Any, Any>
                // The configuration must exist for the plugin's key, or !! throws
                // NullPointerException; the prepared result is recorded only after install has run.
                val config = configurations[plugin.key]!!
                // The plugin's configuration block is applied in prepare, and the result is what
                // both install and the registry receive.
                val prepared = plugin.prepare(config)
                plugin.install(prepared, scope)
                installedPlugins.put(plugin.key, prepared)
                Unit
            }

            21 -> {
                (target as AutoCloseable).close()
                Unit
            }

            22 -> {
                (target as Function0<*>).invoke()
            }

            23 -> {
                (target as MatchGroupCollection)[p1 as Int]
            }

            24 -> {
                (target as okhttp3.ResponseBody?)?.close()
                Unit
            }

            25 -> {
                val cause = p1 as Throwable?
                if (cause != null) {
                    val channel = target as ByteWriteChannel
                    // Only a non-null cause is passed on, and only while the channel is open.
                    if (!channel.isClosedForWrite) channel.cancel(cause)
                }
                Unit
            }

            26 -> {
                (target as Function0<*>).invoke()
                Unit
            }

            27 -> {
                val cause = p1 as Throwable?
                val logger = KtorSimpleLogger("io.ktor.client.engine.HttpClientEngine")
                val job = target as CompletableJob
                // When the engine Job fails, the request job is cancelled with a
                // CancellationException that carries the failure as its cause; when the engine Job
                // completes normally, the request job is completed. Either way a trace line is
                // logged first.
                if (cause != null) {
                    logger.trace("Cancelling request because engine Job failed with error: $cause")
                    job.cancel(CancellationException("Engine failed", cause))
                } else {
                    logger.trace("Cancelling request because engine Job completed")
                    job.complete()
                }
                Unit
            }

            28 -> {
                (target as DisposableHandle).dispose()
                Unit
            }

            else -> {
                (target as Job).cancel(null)
                Unit
            }
        }
    }
}
