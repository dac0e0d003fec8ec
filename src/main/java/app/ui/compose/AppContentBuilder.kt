/*
 * Builds one of three things from a single function object, chosen by which secondary constructor
 * made it: a camera PreviewView whose frames also go to a QRCodeAnalyzer, the app's navigation
 * graph, or the rows of the home list. Each constructor stores its arguments in the same eight
 * untyped slots plus a kind tag. invoke casts the slots back according to that tag, so the slot a
 * constructor fills must match the cast in the matching branch. The ComposableLambda adapters
 * above the class let route and item content reach navigation and LazyList APIs that expect typed
 * composable lambdas.
 */
package app.ui.compose

import android.content.Context
import android.content.SharedPreferences
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.ui.home.HomeListItemContent
import app.ui.routes.DependentRouteContent
import app.ui.routes.EulaRouteContent
import app.ui.nav.NavHostContentLambda as NavRouteContent
import app.ui.screens.MultiLambda
import com.google.common.util.concurrent.ListenableFuture
import com.tortara.app.crypto.BiometricAuthManager
import com.tortara.app.ui.navigation.NavRoutes
import com.tortara.app.ui.viewmodel.ConferenceGateViewModel
import com.tortara.app.ui.viewmodel.HomeViewModel
import java.util.concurrent.ExecutorService

/**
 * Matches the content parameter of NavGraphBuilder.composable: an AnimatedContentScope receiver
 * plus the destination's back stack entry.
 */
private typealias RouteContent = @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit

/**
 * A ComposableLambda is every FunctionN at once, which Kotlin's cast to a function type refuses
 * (it checks the arity), so the route and list item content call it instead.
 */
private fun ComposableLambda.asRoute(): RouteContent = { entry -> this@asRoute.invoke(this, entry, currentComposer, 0) }

/**
 * The LazyItemScope receiver and the item index become the first two arguments, followed by the
 * current composer and 0.
 */
private fun ComposableLambda.asItem(): @Composable LazyItemScope.(Int) -> Unit = { index -> this@asItem.invoke(this, index, currentComposer, 0) }

/**
 * Shared builder for three content blocks, chosen by [kind]:
 * 0 builds the camera preview view, 1 fills the navigation graph,
 * 2 fills the home list.
 */
@Suppress("UNCHECKED_CAST")
class AppContentBuilder private constructor(
    private val kind: Int,
    private val source: Any?,
    private val owner: Any?,
    private val observedState: State<*>,
    private val environment: Any?,
    private val sharedState: MutableState<*>,
    private val dependency: Any?,
    private val handler: Any?,
) : (Any?) -> Any? {

    /**
     * Kind 1. The preferences, both states and the context feed the Eula route, the manager feeds
     * Register and the model feeds GroupChat; every route shares the controller.
     */
    constructor(
        preferences: SharedPreferences,
        navController: NavHostController,
        state: State<*>,
        context: Context,
        mutableState: MutableState<*>,
        manager: BiometricAuthManager,
        model: ConferenceGateViewModel,
    ) : this(1, preferences, navController, state, context, mutableState, manager, model)

    /**
     * Kind 0. The argument order differs from the slot order: providerState goes into sharedState
     * and scanState into observedState. invoke treats these as
     * MutableState<ProcessCameraProvider?> and MutableState<String?>, so the states passed must
     * hold those value types.
     */
    constructor(
        cameraFuture: ListenableFuture<ProcessCameraProvider>,
        lifecycleOwner: LifecycleOwner,
        providerState: MutableState<*>,
        executor: ExecutorService,
        analyzerFactory: QRCodeAnalyzer.Factory,
        onScanned: (String) -> Unit,
        scanState: MutableState<*>,
    ) : this(0, cameraFuture, lifecycleOwner, scanState, executor, providerState, analyzerFactory, onScanned)

    /**
     * Kind 2. state must be a MutableState because it lands in observedState, which the list
     * branch casts to MutableState; text and onItemAction fill the dependency and handler slots.
     */
    constructor(
        items: List<*>,
        model: HomeViewModel,
        context: Context,
        text: String,
        onItemAction: (Any?) -> Any?,
        mutableState: MutableState<*>,
        state: MutableState<*>,
    ) : this(2, items, model, state, context, mutableState, text, onItemAction)

    /**
     * input is whatever the target API hands in: a Context for kind 0, a NavGraphBuilder for kind
     * 1, a LazyListScope otherwise; any other type throws ClassCastException. Kind 0 returns the
     * new PreviewView, the others Unit.
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val context = input as Context
                val previewView = PreviewView(context)
                // COMPATIBLE makes PreviewView draw the camera stream through a TextureView rather
                // than a SurfaceView.
                previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                val cameraFuture = source as ListenableFuture<ProcessCameraProvider>
                // The task is posted to the main executor when the provider future completes, or
                // at once if it already has, so invoke returns the view before the camera is
                // bound.
                cameraFuture.addListener(
                    CameraSetupTask(
                        cameraFuture,
                        owner as LifecycleOwner,
                        sharedState as MutableState<ProcessCameraProvider?>,
                        previewView,
                        environment as ExecutorService,
                        dependency as QRCodeAnalyzer.Factory,
                        handler as (String) -> Unit,
                        observedState as MutableState<String?>,
                    ),
                    ContextCompat.getMainExecutor(context),
                )
                return previewView
            }
            1 -> {
                val graph = input as NavGraphBuilder
                val navController = owner as NavHostController
                // Registers 18 destinations. Register and GroupChat use DependentRouteContent with
                // selector 0 or 1. The other 15 routes each take a distinct NavRouteContent
                // integer from 0 to 14, so a route must keep its integer if the list is reordered.
                graph.composable<NavRoutes.Eula>(
                    content = composableLambdaInstance(
                        -1305333845, true,
                        EulaRouteContent(
                            source as SharedPreferences, navController, observedState,
                            environment as Context, sharedState,
                        ),
                    ).asRoute(),
                )
                graph.composable<NavRoutes.Login>(
                    content = composableLambdaInstance(-1690346270, true, NavRouteContent(navController, 7)).asRoute(),
                )
                graph.composable<NavRoutes.Register>(
                    content = composableLambdaInstance(
                        845261155, true,
                        DependentRouteContent(navController, dependency as BiometricAuthManager, 0),
                    ).asRoute(),
                )
                graph.composable<NavRoutes.BiometricSetup>(
                    content = composableLambdaInstance(-914098716, true, NavRouteContent(navController, 8)).asRoute(),
                )
                graph.composable<NavRoutes.BiometricUnlock>(
                    content = composableLambdaInstance(1621508709, true, NavRouteContent(navController, 9)).asRoute(),
                )
                graph.composable<NavRoutes.Main>(
                    content = composableLambdaInstance(-137851162, true, NavRouteContent(navController, 10)).asRoute(),
                )
                graph.composable<NavRoutes.Chat>(
                    content = composableLambdaInstance(-1897211033, true, NavRouteContent(navController, 11)).asRoute(),
                )
                graph.composable<NavRoutes.Call>(
                    content = composableLambdaInstance(638396392, true, NavRouteContent(navController, 12)).asRoute(),
                )
                graph.composable<NavRoutes.NewChat>(
                    content = composableLambdaInstance(-1120963479, true, NavRouteContent(navController, 13)).asRoute(),
                )
                graph.composable<NavRoutes.CreateGroup>(
                    content = composableLambdaInstance(1414643946, true, NavRouteContent(navController, 14)).asRoute(),
                )
                graph.composable<NavRoutes.GroupChat>(
                    content = composableLambdaInstance(
                        -2059551944, true,
                        DependentRouteContent(navController, handler as ConferenceGateViewModel, 1),
                    ).asRoute(),
                )
                // Integers restart here: ConferenceCall through VerifyIdentity take 0 to 6, after
                // Login through CreateGroup took 7 to 14.
                graph.composable<NavRoutes.ConferenceCall>(
                    content = composableLambdaInstance(476055481, true, NavRouteContent(navController, 0)).asRoute(),
                )
                graph.composable<NavRoutes.GroupSettings>(
                    content = composableLambdaInstance(-1283304390, true, NavRouteContent(navController, 1)).asRoute(),
                )
                graph.composable<NavRoutes.UserList>(
                    content = composableLambdaInstance(1252303035, true, NavRouteContent(navController, 2)).asRoute(),
                )
                graph.composable<NavRoutes.Settings>(
                    content = composableLambdaInstance(-507056836, true, NavRouteContent(navController, 3)).asRoute(),
                )
                graph.composable<NavRoutes.BlockedUsers>(
                    content = composableLambdaInstance(2028550589, true, NavRouteContent(navController, 4)).asRoute(),
                )
                graph.composable<NavRoutes.EditProfile>(
                    content = composableLambdaInstance(269190718, true, NavRouteContent(navController, 5)).asRoute(),
                )
                graph.composable<NavRoutes.VerifyIdentity>(
                    content = composableLambdaInstance(-1490169153, true, NavRouteContent(navController, 6)).asRoute(),
                )
                return Unit
            }
            else -> {
                // Every kind other than 0 or 1 lands here; because the primary constructor is
                // private, only kind 2 can.
                val scope = input as LazyListScope
                val keySelector = MultiLambda(9)
                val items = source as List<*>
                // One item per list element, so an empty list composes nothing, and indices 0 to
                // size-1 go to the key, content type and item content. LazyList rejects duplicate
                // keys, so the keys built from keySelector must differ for every element.
                scope.items(
                    items.size,
                    IndexedItemKey(6, keySelector, items),
                    IndexedContentType(items, 5),
                    composableLambdaInstance(
                        -632812321, true,
                        HomeListItemContent(
                            items, owner as HomeViewModel, environment as Context, dependency as String,
                            handler as (Any?) -> Any?, sharedState, observedState as MutableState<*>,
                        ),
                    ).asItem(),
                )
                return Unit
            }
        }
    }
}
