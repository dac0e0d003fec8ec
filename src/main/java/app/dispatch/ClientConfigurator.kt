package app.dispatch

import L5.w_2

import d4.f
import d4.g_2

import h4.a_2

import l4.h_2

class ClientConfigurator(
    @JvmField val source: w_2,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val config = arg as g_2
            // Kinds 2 and 3 only assign source. Branches 0 and 1 differ only in which of these
            // they chain and in the PluginSetupLambda kind.
            val engineSetup = ClientConfigurator(source, 2)
            val previous = config.d
            // Chain the engine setup after the already configured one.
            config.d = f(previous, engineSetup, 1)
            config.a(h_2.c, PluginSetupLambda(1))
            Unit
        }
        1 -> {
            val config = arg as g_2
            val engineSetup = ClientConfigurator(source, 3)
            val previous = config.d
            config.d = f(previous, engineSetup, 1)
            config.a(h_2.c, PluginSetupLambda(0))
            Unit
        }
        2 -> {
            (arg as a_2).b = source
            Unit
        }
        else -> {
            (arg as a_2).b = source
            Unit
        }
    }
}
