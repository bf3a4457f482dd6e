package app.restarter;

import androidx.savedstate.SavedStateRegistryOwner;

/**
 * Owner handed to SavedStateRestarter; the state returned by getLifecycle() gates attach and restore.
 */
public interface SavedStateOwner extends SavedStateRegistryOwner {

	public abstract androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
