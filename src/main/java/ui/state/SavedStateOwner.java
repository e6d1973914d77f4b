package ui.state;

import androidx.lifecycle.l_2;
import androidx.savedstate.a_2;

public interface SavedStateOwner extends l_2 {

    /**
     * Implementers must also satisfy l_2, which this interface extends.
     */
    a_2 getSavedStateRegistry();
}
