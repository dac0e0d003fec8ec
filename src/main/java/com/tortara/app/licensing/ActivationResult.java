/*
 * Common base type for activation outcomes such as ActivationFailure.
 */
package com.tortara.app.licensing;

public abstract class ActivationResult {
}
