/*
 * Common base type for license snapshots, extended by the perpetual and unlocked states.
 */
package com.tortara.app.licensing;

public abstract class LicenseSnapshot {
}
