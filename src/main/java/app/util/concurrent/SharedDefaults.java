/*
 * Exposes one DefaultHolder instance, created once at class initialization.
 */
package app.util.concurrent;

public abstract class SharedDefaults
{
	public static final DefaultHolder EMPTY = new DefaultHolder();

}
