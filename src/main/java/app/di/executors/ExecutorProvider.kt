/*
 * Fetches an executor from a dependency container, chosen by the integer type code fixed at
 * construction, and wraps it with ExecutorWrappers.fromExecutor before returning it. The four
 * companion instances are shared providers for codes 0 to 3. create is the only method and keeps
 * no state between calls.
 */
package app.di.executors

import app.concurrent.ExecutorWrappers
import app.di.ComponentProvider
import app.di.DependencyContainer
import app.di.QualifiedType
import app.di.qualifiers.BlockingExecutorQualifier
import app.di.qualifiers.DefaultExecutorQualifier
import app.di.qualifiers.IoExecutorQualifier
import app.di.qualifiers.LightExecutorQualifier
import java.util.concurrent.Executor

class ExecutorProvider(val type: Int) : ComponentProvider<Any> {

    companion object {
        @JvmField
        val IO_EXECUTOR = ExecutorProvider(0)
        @JvmField
        val DEFAULT_EXECUTOR = ExecutorProvider(1)
        @JvmField
        val MAIN_EXECUTOR = ExecutorProvider(2)
        @JvmField
        val UNCONFINED_EXECUTOR = ExecutorProvider(3)
    }

    override fun create(container: DependencyContainer): Any {
        // Codes 0, 1 and 2 select the IO, default and blocking qualifiers. Every other value, 3
        // included, falls to the light qualifier, and the cast throws if the bound object is not
        // an Executor.
        return when (type) {
            0 -> container.get(QualifiedType(IoExecutorQualifier::class.java, Executor::class.java))
                .let { ExecutorWrappers.fromExecutor(it as Executor) }
            1 -> container.get(QualifiedType(DefaultExecutorQualifier::class.java, Executor::class.java))
                .let { ExecutorWrappers.fromExecutor(it as Executor) }
            2 -> container.get(QualifiedType(BlockingExecutorQualifier::class.java, Executor::class.java))
                .let { ExecutorWrappers.fromExecutor(it as Executor) }
            else -> container.get(QualifiedType(LightExecutorQualifier::class.java, Executor::class.java))
                .let { ExecutorWrappers.fromExecutor(it as Executor) }
        }
    }
}
