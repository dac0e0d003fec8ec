/*
 * Value snapshot of an unlocked license: a trial flag and an end time in milliseconds, compared by
 * value, so two snapshots with equal fields are equal.
 */
package com.tortara.app.licensing;

/**
 * Unlocked until {@code untilMillis}.
 */
public final class UnlockedLicenseState extends LicenseSnapshot {
    public final boolean trial;
    public final Long untilMillis;

    public UnlockedLicenseState(boolean trial, Long untilMillis) {
        this.trial = trial;
        this.untilMillis = untilMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnlockedLicenseState)) {
            return false;
        }
        UnlockedLicenseState unlockedLicenseState = (UnlockedLicenseState) obj;
        // equals is called on this object's untilMillis, so that field must not be null for the
        // comparison to run.
        return this.trial == unlockedLicenseState.trial && this.untilMillis.equals(unlockedLicenseState.untilMillis);
    }

    @Override
    public final int hashCode() {
        // Example: trial true and untilMillis 1000 give 1000 + 1231 * 31 = 39161.
        return this.untilMillis.hashCode() + (Boolean.hashCode(this.trial) * 31);
    }

    @Override
    public final String toString() {
        return "Unlocked(trial=" + this.trial + ", untilMillis=" + this.untilMillis + ")";
    }
}
