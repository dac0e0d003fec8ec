/*
 * Interface extending t_2 that also exposes a saved-state registry of type f.
 */
package S0;

import androidx.lifecycle.t_2;

public interface h_2 extends t_2 {
    f getSavedStateRegistry();
}
