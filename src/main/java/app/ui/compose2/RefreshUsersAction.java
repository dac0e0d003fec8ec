/*
 * No-argument callback that asks the home view model to refresh its users.
 */
package app.ui.compose2;

import com.tortara.app.ui.viewmodel.HomeViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RefreshUsersAction implements Function0 {
    public final int kind;
    public final HomeViewModel viewModel;

    public RefreshUsersAction(HomeViewModel homeViewModel, int i) {
        this.kind = i;
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invoke() {
        // Both branches call refreshUsers, so the kind value does not change the effect.
        switch (this.kind) {
            case 0:
                this.viewModel.refreshUsers();
                return Unit.INSTANCE;
            default:
                this.viewModel.refreshUsers();
                return Unit.INSTANCE;
        }
    }
}
