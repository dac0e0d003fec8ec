/*
 * Holds a fixed set of composable lambda instances, each pairing a group key with a body object
 * whose index picks the content it draws. The fields are created in declaration order when the
 * class is first initialized, which happens on the first access to any field or getter, and the
 * same objects are then shared by every caller. Bodies come from two classes,
 * ComposableLambdaDispatcher and ComposableLambdaSwitch, and three Switch-backed instances also
 * have static getters.
 */
package app.ui.chat;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.serialization.ComposableLambdaSwitch;

// Shared composable lambda instances used by the chat screens.
public abstract class ChatComposableSingletons {
    /**
     * Each field is built once, when the class is initialized, and the same instance is returned
     * on every use, so composition never allocates a new lambda for these slots. The first
     * argument is the key the composer uses to identify the lambda's group. Keep every key
     * distinct and unchanged, since altering one gives the lambda a new identity. The false flag
     * marks the instance as untracked. The number passed to each body class selects which content
     * that instance draws.
     */
    // The bodies once held by ComposableLambdaBody 18 to 27 are ComposableLambdaDispatcher's 19 to 28
    // (its 17 and 18 are coroutine-context steps), so those fields take the dispatcher index plus one.
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-257313332, false, new ComposableLambdaDispatcher(19));
    /**
     * Among the Dispatcher-backed fields, each index from 0 to 16 and from 19 to 28 appears
     * exactly once, so a new field reusing one of them would make a second instance, under a
     * separate key, for the same content.
     */
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1771815349, false, new ComposableLambdaDispatcher(20));
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-1495196869, false, new ComposableLambdaDispatcher(21));
    /**
     * Field order does not follow index order: this field takes index 8 amid neighbours in the
     * twenties, so locate a body by its index rather than by its position.
     */
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-1160294186, false, new ComposableLambdaDispatcher(8));
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(1055043241, false, new ComposableLambdaDispatcher(23));
    public static final ComposableLambda lambda6 = ComposableLambdaKt.composableLambdaInstance(1080099150, false, new ComposableLambdaDispatcher(24));
    public static final ComposableLambda lambda7 = ComposableLambdaKt.composableLambdaInstance(-1205672486, false, new ComposableLambdaDispatcher(25));
    public static final ComposableLambda lambda8 = ComposableLambdaKt.composableLambdaInstance(1479380518, false, new ComposableLambdaDispatcher(26));
    public static final ComposableLambda lambda9 = ComposableLambdaKt.composableLambdaInstance(-1728627228, false, new ComposableLambdaDispatcher(27));
    /**
     * Index 10 here; 11 onward resume at lambda14.
     */
    public static final ComposableLambda lambda10 = ComposableLambdaKt.composableLambdaInstance(-2009696065, false, new ComposableLambdaDispatcher(10));
    /**
     * The only Switch-backed field in this run; its index 25 is the one value missing from the
     * later Switch run.
     */
    public static final ComposableLambda lambda11 = ComposableLambdaKt.composableLambdaInstance(829233166, false, new ComposableLambdaSwitch(25));
    /**
     * Index 22 sits here, after 23 to 27 above and before 28 below.
     */
    public static final ComposableLambda lambda12 = ComposableLambdaKt.composableLambdaInstance(977805121, false, new ComposableLambdaDispatcher(22));
    public static final ComposableLambda lambda13 = ComposableLambdaKt.composableLambdaInstance(1626397891, false, new ComposableLambdaDispatcher(28));
    /**
     * Indices 11 through 16 run in sequence across these six fields.
     */
    public static final ComposableLambda lambda14 = ComposableLambdaKt.composableLambdaInstance(609649416, false, new ComposableLambdaDispatcher(11));
    public static final ComposableLambda lambda15 = ComposableLambdaKt.composableLambdaInstance(-1213537847, false, new ComposableLambdaDispatcher(12));
    public static final ComposableLambda lambda16 = ComposableLambdaKt.composableLambdaInstance(-1760450620, false, new ComposableLambdaDispatcher(13));
    public static final ComposableLambda lambda17 = ComposableLambdaKt.composableLambdaInstance(1318653345, false, new ComposableLambdaDispatcher(14));
    public static final ComposableLambda lambda18 = ComposableLambdaKt.composableLambdaInstance(439485531, false, new ComposableLambdaDispatcher(15));
    public static final ComposableLambda lambda19 = ComposableLambdaKt.composableLambdaInstance(-920437384, false, new ComposableLambdaDispatcher(16));
    /**
     * From here to lambda32 the Switch indices run 16 to 29 in order, skipping 25, so together
     * with lambda11 each value in that range is used once.
     */
    public static final ComposableLambda lambda20 = ComposableLambdaKt.composableLambdaInstance(2075984237, false, new ComposableLambdaSwitch(16));
    public static final ComposableLambda lambda21 = ComposableLambdaKt.composableLambdaInstance(1862427658, false, new ComposableLambdaSwitch(17));
    public static final ComposableLambda lambda22 = ComposableLambdaKt.composableLambdaInstance(-718444050, false, new ComposableLambdaSwitch(18));
    public static final ComposableLambda lambda23 = ComposableLambdaKt.composableLambdaInstance(1548972334, false, new ComposableLambdaSwitch(19));
    public static final ComposableLambda lambda24 = ComposableLambdaKt.composableLambdaInstance(872942844, false, new ComposableLambdaSwitch(20));
    public static final ComposableLambda lambda25 = ComposableLambdaKt.composableLambdaInstance(-137436618, false, new ComposableLambdaSwitch(21));
    public static final ComposableLambda lambda26 = ComposableLambdaKt.composableLambdaInstance(1465929417, false, new ComposableLambdaSwitch(22));
    public static final ComposableLambda lambda27 = ComposableLambdaKt.composableLambdaInstance(1100365964, false, new ComposableLambdaSwitch(23));
    public static final ComposableLambda lambda28 = ComposableLambdaKt.composableLambdaInstance(-676909970, false, new ComposableLambdaSwitch(24));
    public static final ComposableLambda lambda29 = ComposableLambdaKt.composableLambdaInstance(686351857, false, new ComposableLambdaSwitch(26));
    public static final ComposableLambda lambda30 = ComposableLambdaKt.composableLambdaInstance(1170955941, false, new ComposableLambdaSwitch(27));
    public static final ComposableLambda lambda31 = ComposableLambdaKt.composableLambdaInstance(1300546408, false, new ComposableLambdaSwitch(28));
    public static final ComposableLambda lambda32 = ComposableLambdaKt.composableLambdaInstance(-1144695232, false, new ComposableLambdaSwitch(29));
    /**
     * Indices 0 to 7 and then 9 follow in order; 8 is already taken by lambda4.
     */
    public static final ComposableLambda lambda33 = ComposableLambdaKt.composableLambdaInstance(-263855293, false, new ComposableLambdaDispatcher(0));
    public static final ComposableLambda lambda34 = ComposableLambdaKt.composableLambdaInstance(-624126591, false, new ComposableLambdaDispatcher(1));
    public static final ComposableLambda lambda35 = ComposableLambdaKt.composableLambdaInstance(256713348, false, new ComposableLambdaDispatcher(2));
    public static final ComposableLambda lambda36 = ComposableLambdaKt.composableLambdaInstance(-103557950, false, new ComposableLambdaDispatcher(3));
    public static final ComposableLambda lambda37 = ComposableLambdaKt.composableLambdaInstance(777281989, false, new ComposableLambdaDispatcher(4));
    public static final ComposableLambda lambda38 = ComposableLambdaKt.composableLambdaInstance(417010691, false, new ComposableLambdaDispatcher(5));
    public static final ComposableLambda lambda39 = ComposableLambdaKt.composableLambdaInstance(1297850630, false, new ComposableLambdaDispatcher(6));
    public static final ComposableLambda lambda40 = ComposableLambdaKt.composableLambdaInstance(-1889762721, false, new ComposableLambdaDispatcher(7));
    /**
     * Last field initialized; once it is set, every field and getter is ready.
     */
    public static final ComposableLambda lambda41 = ComposableLambdaKt.composableLambdaInstance(996557460, false, new ComposableLambdaDispatcher(9));

    /**
     * Each getter returns the field itself, so callers get the same instance as direct field
     * access and no lambda is made per call.
     */
    public static ComposableLambda getLambda25() {
        return lambda25;
    }

    /**
     * Getter order has no meaning; each reads a field already set during class initialization.
     */
    public static ComposableLambda getLambda23() {
        return lambda23;
    }

    public static ComposableLambda getLambda24() {
        return lambda24;
    }
}
