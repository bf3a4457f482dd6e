package app.restarter;

import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.savedstate.Recreator;

import ia.g_2;
import ia.m_2;

public final class SavedStateRestarter {

	public static final Factory factory = new Factory();
	private final SavedStateOwner owner;
	private final androidx.savedstate.a_2 registryController;
	private boolean isRestored;

	private SavedStateRestarter(SavedStateOwner owner) {
		this.owner = owner;
		this.registryController = new androidx.savedstate.a_2();
	}

	/**
	 * The g_2 argument is ignored; Factory always passes null.
	 */
	public SavedStateRestarter(SavedStateOwner owner, g_2 marker) {
		this(owner);
	}

	public static final SavedStateRestarter create(SavedStateOwner owner) {
		return factory.create(owner);
	}

	public final androidx.savedstate.a_2 getSavedStateRegistryController() {
		return this.registryController;
	}

	public final void performAttach() {
		h_2 lifecycle = owner.L();
		// Attach is allowed only while the owner's state is INITIALIZED; any other state throws.
		if (!(lifecycle.b() == h_2.b_2.INITIALIZED))
			throw new IllegalStateException(
					"Restarter must be created only during owner's initialization stage".toString());

		lifecycle.a(new Recreator(owner));

		registryController.e(lifecycle);

		// Records the attach so performRestore does not run it a second time.
		isRestored = true;
	}

	public final void performRestore(Bundle bundle) {
		// Restore attaches first if performAttach was never called, so that path also needs the
		// INITIALIZED state.
		if (!isRestored) {
			performAttach();
		}

		h_2 lifecycle = owner.L();

		// Rejects the restore once the owner's state passes the g(STARTED) check; the message
		// names that state.
		if (lifecycle.b().g(h_2.b_2.STARTED)) {
			String message = "performRestore cannot be called when owner is " + lifecycle.b();
			throw new IllegalStateException(message.toString());
		}

		registryController.f(bundle);

	}

	public final void performSave(Bundle outBundle) {
		m_2.e(outBundle, "outBundle");
		registryController.g(outBundle);
	}

	public static final class Factory {

		private Factory() {
		}

		public final SavedStateRestarter create(SavedStateOwner owner) {
			m_2.e(owner, "owner");
			return new SavedStateRestarter(owner, null);
		}
	}
}
