/*
 * Resolves the held Dagger Lazy only when invoked, then casts by kind: 0 to GroupInbound, 1 to
 * ContactRepository, and any other kind to the lifecycle observer, whose state it returns.
 */
package app.dispatch

import app.lifecycle.AppLifecycleObserver

import dagger.Lazy

import com.tortara.app.data.repository.GroupInbound
import com.tortara.app.domain.repository.ContactRepository

class ProviderValueGetter(
    @JvmField val provider: Lazy<*>,
    @JvmField val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> provider.get() as GroupInbound
        1 -> provider.get() as ContactRepository
        else -> (provider.get() as AppLifecycleObserver).state
    }
}
