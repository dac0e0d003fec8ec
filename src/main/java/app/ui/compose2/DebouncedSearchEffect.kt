/*
 * Waits 350 ms, then passes the trimmed input to the search callback.
 */
package app.ui.compose2

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun debouncedSearch(input: MutableState<String>, onSearch: (String) -> Unit) {
        // Debounced search call
        val query = input.value.trim()
        // Queries under two characters return at once without searching.
        if (query.length >= 2) {
            delay(350)  // debounce 350ms
            onSearch(query)
        }

}
