package app.ui.compose2

import androidx.compose.runtime.MutableState
import com.tortara.app.domain.model.User
import com.tortara.app.ui.viewmodel.HomeViewModel

class ContactActionLambda(
    private val viewModel: HomeViewModel,
    private val user: User,
    private val state: MutableState<Any?>,
    private val action: Int
) : () -> Unit {

    // Action 0 toggles the favorite flag, any other value wipes the contact; both then clear the state.
    override fun invoke() {
        when (action) {
            0 -> {
                val id = user.id
                viewModel.toggleFavorite(id)
                state.value = null
            }
            else -> {
                val id = user.id
                viewModel.wipeContact(id, false)
                state.value = null
            }
        }
    }
}
