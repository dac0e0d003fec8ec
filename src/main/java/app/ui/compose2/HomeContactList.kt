/*
 * Shows the home contact list, or an empty state when there is nothing to show. Loading, filter,
 * message and blocked-list values are read from State holders when the composable runs, so changes
 * to them drive recomposition. The filled list is built by AppContentBuilder, which gets the
 * contacts, view model, query, filter callback and the sheet and list state holders.
 */
package app.ui.compose2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import android.content.Context
import app.ui.compose.AppContentBuilder
import com.tortara.app.ui.viewmodel.HomeViewModel

class HomeContactList(
    private val contacts: List<Any?>,
    private val viewModel: HomeViewModel,
    private val context: Context,
    private val query: String,
    private val onFilterChange: (ContactFilter) -> Unit,
    private val isLoading: State<Boolean>,
    private val selectedFilter: MutableState<ContactFilter>,
    private val emptyMessage: MutableState<String>,
    private val blockedContacts: State<List<Any?>>,
    private val searchState: MutableState<Any?>,
    private val sheetState: MutableState<Any?>,
    private val listState: MutableState<Any?>
) {

    @Composable
    operator fun invoke(scope: BoxScope) {
        // The empty state appears only when the list is empty and loading has finished. While
        // loading, an empty list still goes down the LazyColumn path, which then shows no rows.
        if (contacts.isEmpty() && !isLoading.value) {

            // The third argument is true when at least one blocked contact exists. The action
            // lambda clears searchState by setting it to null.
            EmptyState(
                selectedFilter.value,
                emptyMessage.value,
                !blockedContacts.value.isEmpty(),
                {

                searchState.value = null
            })

        } else {

            // Rows are spaced 9dp apart, with 16dp side padding. The content lambda builds a new
            // AppContentBuilder each time it runs and applies it to the LazyListScope.
            // onFilterChange is cast to a generic (Any?) -> Any? type to match that builder's
            // parameter.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 4.dp,
                    end = 16.dp,
                    bottom = 0.dp
                ),
                verticalArrangement = Arrangement.spacedBy(9.dp),
                content = { AppContentBuilder(
                    contacts,
                    viewModel,
                    context,
                    query,
                    onFilterChange as (Any?) -> Any?,
                    sheetState,
                    listState
                )(this) }
            )
        }
    }

}
