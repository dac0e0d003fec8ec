/*
 * Function0 that maps routeIndex to one action on the captured NavHostController. The action is a
 * popBackStack, a navigate to a NavRoutes singleton with default options, or a navigate to Main or
 * Login with an options builder from NavBuilderLambda. Each invoke makes exactly one controller
 * call and returns Unit. Any index not listed, including negatives and values above 24, takes the
 * default branch.
 */
package app.ui.nav;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import app.dispatch.NavBuilderLambda;

import com.tortara.app.ui.navigation.NavRoutes;

public final class NavigateLambda implements kotlin.jvm.functions.Function0 {

    public final int routeIndex;
    public final NavHostController navController;
    public NavigateLambda(NavHostController navController, int routeIndex) {
        this.routeIndex = routeIndex;
        this.navController = navController;
    }

        @Override
        public final Object invoke() {
            switch (routeIndex) {
                    // Navigates to Main with builder 22. Cases 0, 19 and 24 and the default all go
                    // to Main and differ only in the builder index: 22, 23, 24 and 25.
                    case 0:
                    NavRoutes.Main main3 = NavRoutes.Main.INSTANCE;
                    kotlin.jvm.functions.Function1 builder3 = new NavBuilderLambda(22);
                    navController.navigate(main3, builder3);
                    return Unit.INSTANCE;
                    // Navigates to Login with builder 18. Case 10 also goes to Login but uses
                    // builder 16.
                    case 1:
                    NavRoutes.Login login = NavRoutes.Login.INSTANCE;
                    kotlin.jvm.functions.Function1 builder = new NavBuilderLambda(18);
                    navController.navigate(login, builder);
                    return Unit.INSTANCE;
                    case 2:
                    // Indices 2–4, 11–17, 20, 22 and 23 all make the same popBackStack() call, yet they stay
                    // separate indices.
                    this.navController.popBackStack();
                    return Unit.INSTANCE;
                    case 3:
                    this.navController.popBackStack();
                    return Unit.INSTANCE;
                    case 4:
                    this.navController.popBackStack();
                    return Unit.INSTANCE;
                    case 5:
                    NavRoutes.BlockedUsers users = NavRoutes.BlockedUsers.INSTANCE;
                    // Indices 5–9, 18 and 21 navigate with default options, varying only the
                    // route.
                    navController.navigate(users);
                    return Unit.INSTANCE;
                    case 6:
                   // Index 6 goes to NewChat.
                   navController.navigate(NavRoutes.NewChat.INSTANCE);
                   return Unit.INSTANCE;
                    case 7:
                   // Index 7 goes to UserList.
                   navController.navigate(NavRoutes.UserList.INSTANCE);
                   return Unit.INSTANCE;
                    case 8:
                   // Index 8 goes to Settings.
                   navController.navigate(NavRoutes.Settings.INSTANCE);
                   return Unit.INSTANCE;
                    case 9:
                   // Index 9 goes to EditProfile.
                   navController.navigate(NavRoutes.EditProfile.INSTANCE);
                   return Unit.INSTANCE;
                    // Same Login route as case 1, but with builder 16 instead of 18.
                    case 10:
                    NavRoutes.Login login2 = NavRoutes.Login.INSTANCE;
                    kotlin.jvm.functions.Function1 builder2 = new NavBuilderLambda(16);
                    navController.navigate(login2, builder2);
                    return Unit.INSTANCE;
                    case 11:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 12:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 13:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 14:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 15:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 16:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 17:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    // Index 18 sits between the pop indices but navigates to Register with default
                    // options.
                    case 18:
                   navController.navigate(NavRoutes.Register.INSTANCE);
                   return Unit.INSTANCE;
                    // Main again, with builder 23.
                    case 19:
                   NavRoutes.Main main4 = NavRoutes.Main.INSTANCE;
                   kotlin.jvm.functions.Function1 builder4 = new NavBuilderLambda(23);
                   navController.navigate(main4, builder4);
                   return Unit.INSTANCE;
                    case 20:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    // Index 21 sits between pop indices and goes to CreateGroup with default
                    // options.
                    case 21:
                   navController.navigate(NavRoutes.CreateGroup.INSTANCE);
                   return Unit.INSTANCE;
                    case 22:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    case 23:
                   this.navController.popBackStack();
                   return Unit.INSTANCE;
                    // Main with builder 24, the highest index given its own case.
                    case 24:
                    NavRoutes.Main main5 = NavRoutes.Main.INSTANCE;
                    kotlin.jvm.functions.Function1 builder5 = new NavBuilderLambda(24);
                    navController.navigate(main5, builder5);
                    return Unit.INSTANCE;
                    // Any index not matched above, for example 25 or -1, goes to Main with builder
                    // 25.
                    default:
                    NavRoutes.Main main = NavRoutes.Main.INSTANCE;
                    kotlin.jvm.functions.Function1 builder6 = new NavBuilderLambda(25);
                    navController.navigate(main, builder6);
                    return Unit.INSTANCE;
            }
        }
}
