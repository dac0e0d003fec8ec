package com.tortara.app.crypto;

import java.security.SecureRandom;

public final class RustCore_androidKt {
  /**
   * Allocates a fresh, cryptographically-strong random byte buffer of [size]
   * bytes, backed by [SecureRandom].
   */
  public static final byte[] secureRandomBytes(int size) {
    // A negative size throws NegativeArraySizeException; zero returns an empty array.
    byte[] out = new byte[size];
    secureRandom.nextBytes(out);
    return out;
  }

  private static final SecureRandom secureRandom = new SecureRandom();
}
