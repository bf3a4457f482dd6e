package app.restarter;

import androidx.lifecycle.n_2;

/**
 * Owner handed to SavedStateRestarter; the state returned by L() gates attach and restore.
 */
public interface SavedStateOwner extends n_2 {

	public abstract androidx.savedstate.a_2 getSavedStateRegistryOwner();
}
