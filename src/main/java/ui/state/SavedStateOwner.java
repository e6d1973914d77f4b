package ui.state;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {

    /**
     * Implementers must also satisfy LifecycleOwner, which this interface extends.
     */
    SavedStateRegistry getSavedStateRegistry();
}
