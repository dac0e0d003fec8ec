package app.ui.nav;

import core.Unit;

import androidx.navigation.H_2;

import com.tortara.app.ui.navigation.NavRoutes;

/**
 * One class serves many navigation actions, selected by routeIndex. Every case returns
 * Unit.INSTANCE.
 */
public final class NavigateLambda implements functions.ComposableFunction0 {

    public final int routeIndex;
    public final H_2 navController;
    public NavigateLambda(H_2 navController, int routeIndex) {
        this.routeIndex = routeIndex;
        this.navController = navController;
    }

        @Override
        public final Object invoke() {
            // Indices are positional: renumbering a case changes what existing instances do when
            // invoked.
            switch (routeIndex) {
                    case 0:
                    // Main is reached from several indices, each with its own options argument: 22
                    // here, 23 at index 19, 24 at index 24, 25 by default.
                    NavRoutes.Main main3 = NavRoutes.Main.INSTANCE;
                    routing.NavigateOptions builder3 = new routing.NavigateOptions(22);
                    navController.m(main3, builder3);
                    return Unit.INSTANCE;
                    case 1:
                    NavRoutes.Login login = NavRoutes.Login.INSTANCE;
                    // Index 1 and index 10 both target Login, but with different options arguments
                    // (18 versus 16). Keep each argument with its index.
                    routing.NavigateOptions builder = new routing.NavigateOptions(18);
                    navController.m(login, builder);
                    return Unit.INSTANCE;
                    case 2:
                    // Indices 2–4, 11–17, 20, 22 and 23 all make the same o() call, yet they stay
                    // separate indices.
                    this.navController.o();
                    return Unit.INSTANCE;
                    case 3:
                    this.navController.o();
                    return Unit.INSTANCE;
                    case 4:
                    this.navController.o();
                    return Unit.INSTANCE;
                    case 5:
                    NavRoutes.BlockedUsers users = NavRoutes.BlockedUsers.INSTANCE;
                    // Indices 5–9, 18 and 21 go through H_2.n with null and 6, varying only the
                    // route.
                    H_2.n(navController, users, null, 6);
                    return Unit.INSTANCE;
                    case 6:
                   H_2.n(navController, NavRoutes.NewChat.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 7:
                   H_2.n(navController, NavRoutes.UserList.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 8:
                   H_2.n(navController, NavRoutes.Settings.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 9:
                   H_2.n(navController, NavRoutes.EditProfile.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 10:
                    NavRoutes.Login login2 = NavRoutes.Login.INSTANCE;
                    routing.NavigateOptions builder2 = new routing.NavigateOptions(16);
                    navController.m(login2, builder2);
                    return Unit.INSTANCE;
                    case 11:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 12:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 13:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 14:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 15:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 16:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 17:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 18:
                   H_2.n(navController, NavRoutes.Register.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 19:
                   NavRoutes.Main main4 = NavRoutes.Main.INSTANCE;
                   routing.NavigateOptions builder4 = new routing.NavigateOptions(23);
                   navController.m(main4, builder4);
                   return Unit.INSTANCE;
                    case 20:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 21:
                   H_2.n(navController, NavRoutes.CreateGroup.INSTANCE, null, 6);
                   return Unit.INSTANCE;
                    case 22:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 23:
                   this.navController.o();
                   return Unit.INSTANCE;
                    case 24:
                    NavRoutes.Main main5 = NavRoutes.Main.INSTANCE;
                    routing.NavigateOptions builder5 = new routing.NavigateOptions(24);
                    navController.m(main5, builder5);
                    return Unit.INSTANCE;
                    default:
                    // Every index outside 0–24, including negative ones, navigates to Main with
                    // argument 25.
                    NavRoutes.Main main = NavRoutes.Main.INSTANCE;
                    routing.NavigateOptions builder6 = new routing.NavigateOptions(25);
                    navController.m(main, builder6);
                    return Unit.INSTANCE;
            }
        }
}
