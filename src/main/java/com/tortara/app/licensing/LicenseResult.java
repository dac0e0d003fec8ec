/*
 * Common base type for license results; StatusResult extends it.
 */
package com.tortara.app.licensing;

public abstract class LicenseResult {
}
