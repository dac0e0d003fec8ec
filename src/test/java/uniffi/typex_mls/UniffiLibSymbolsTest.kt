package uniffi.typex_mls

import com.sun.jna.NativeLibrary
import org.junit.Assert.assertTrue
import org.junit.Test

class UniffiLibSymbolsTest {

    /** JNA binds lazily, so a symbol missing from the library would only fail at its first call. */
    @Test
    fun everyUniffiLibMethodResolvesInTheBuiltLibrary() {
        val lib = NativeLibrary.getInstance(findLibraryName("typex_mls"))
        val names = Class.forName("uniffi.typex_mls.UniffiLib").declaredMethods.map { it.name }.toSet()
        assertTrue(names.size > 100)
        names.forEach { lib.getFunction(it) } // throws UnsatisfiedLinkError for a missing one
    }
}
