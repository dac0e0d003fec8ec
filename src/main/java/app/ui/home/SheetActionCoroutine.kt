package app.ui.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.tortara.app.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope

/** Hides the add-contact sheet, then takes it out of composition ([visible] false) and clears the search. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
fun SheetActionCoroutine(sheetState: SheetState, viewModel: HomeViewModel, visible: MutableState<*>): suspend CoroutineScope.() -> Unit = {
    sheetState.hide()
    (visible as MutableState<Boolean>).value = false
    viewModel.clearSearch()
}
