/*
 * Turns one of four qualified Executor bindings from a DependencyContainer into a coroutine
 * dispatcher, with the integer kind choosing which one. Each call to createExecutor looks the
 * executor up in the container again and wraps it with asCoroutineDispatcher; nothing is cached in
 * this class. The companion holds one preset instance per kind, so callers can pass DEFAULT, IO,
 * BLOCKING or LIGHTWEIGHT instead of raw numbers.
 */
package app.di.executors2

import app.di.core.ComponentProvider
import app.di.core.DependencyContainer
import app.di.core.QualifiedType
import app.di.qualifiers.BlockingExecutorQualifier
import app.di.qualifiers.DefaultExecutorQualifier
import app.di.qualifiers.IoExecutorQualifier
import app.di.qualifiers.LightExecutorQualifier
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

class ExecutorProvider(
    val kind: Int,
) : ComponentProvider {

    override fun createExecutor(container: DependencyContainer): Any {
        // Kinds 0, 1 and 2 select the default, IO and blocking executors; every other value,
        // including 3 and negatives, falls to the light executor, so no kind is rejected here.
        return when (kind) {
            0 -> {
                val exec =
                    container.get(
                        QualifiedType(
                            DefaultExecutorQualifier::class.java,
                            Executor::class.java,
                        ),
                    )
                // The lookup key pairs a qualifier annotation class with Executor, so only the
                // qualifier tells the four branches apart.
                exec.asCoroutineDispatcher()
            }
            1 -> {
                val exec =
                    container.get(
                        QualifiedType(
                            IoExecutorQualifier::class.java,
                            Executor::class.java,
                        ),
                    )
                exec.asCoroutineDispatcher()
            }
            2 -> {
                val exec =
                    container.get(
                        QualifiedType(
                            BlockingExecutorQualifier::class.java,
                            Executor::class.java,
                        ),
                    )
                exec.asCoroutineDispatcher()
            }
            else -> {
                val exec =
                    container.get(
                        QualifiedType(
                            LightExecutorQualifier::class.java,
                            Executor::class.java,
                        ),
                    )
                exec.asCoroutineDispatcher()
            }
        }
    }

    companion object {
        val DEFAULT: ExecutorProvider =
            ExecutorProvider(0)

        val IO: ExecutorProvider =
            ExecutorProvider(1)

        val BLOCKING: ExecutorProvider =
            ExecutorProvider(2)

        val LIGHTWEIGHT: ExecutorProvider =
            ExecutorProvider(3)
    }
}
