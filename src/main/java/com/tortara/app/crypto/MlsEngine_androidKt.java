/*
 * Runs a block that calls into the Rust MLS bindings and turns an MlsException or AmfException
 * into a RustCoreException. The new exception keeps the original message, or a fixed fallback when
 * that message is null. Any other throwable, including that RustCoreException, passes through the
 * outer catch and is rethrown unchanged.
 */
package com.tortara.app.crypto;

import kotlin.jvm.functions.Function0;

import uniffi.typex_mls.AmfException;
import uniffi.typex_mls.MlsException;

public final class MlsEngine_androidKt {
  static final <T extends Object> T mlsCall(Function0<T> block) {
    try {
      try {
        // Lets javac accept the catch clauses for exceptions thrown from the Kotlin block
        if (false) {
          throw (MlsException) null;
        }
        if (false) {
          throw (AmfException) null;
        }
        return (T) block.invoke();
      } catch (MlsException e) {
          String message;
          throw new RustCoreException((message = e.getMessage()) == null ? "rust mls error" : message);
      } catch (AmfException e) {
          String message;
          throw new RustCoreException((message = e.getMessage()) == null ? "rust amf error" : message);
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Declared to return RuntimeException so that callers can write throw in front of the call. T
   * erases, so the cast is never checked and checked exceptions escape without being declared.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
