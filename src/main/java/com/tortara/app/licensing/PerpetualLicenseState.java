/*
 * One shared instance, PERPETUAL, of a snapshot that carries no fields.
 */
package com.tortara.app.licensing;

public final class PerpetualLicenseState extends LicenseSnapshot {
    public static final PerpetualLicenseState PERPETUAL = new PerpetualLicenseState();
}
