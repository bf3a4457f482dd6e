/*
 * Wraps a SavedStateRegistry for a SavedStateOwner and runs the registry's attach, restore and
 * save steps against the owner's lifecycle. Instances come from Factory or create. performAttach
 * must run while the owner is INITIALIZED. performRestore attaches on first use and must run
 * before the owner reaches STARTED. performSave writes the registry into a bundle the caller
 * supplies.
 */
package app.restarter;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRestarter {

	public static final Factory factory = new Factory();
	private final SavedStateOwner owner;
	private final androidx.savedstate.SavedStateRegistry registry;
	/**
	 * Set by performAttach, so performRestore attaches only when no attach has run yet.
	 */
	private boolean attached;

	private SavedStateRestarter(SavedStateOwner owner) {
		this.owner = owner;
		this.registry = new androidx.savedstate.SavedStateRegistry();
	}

	/**
	 * The DefaultConstructorMarker argument is ignored; Factory always passes null.
	 */
	public SavedStateRestarter(SavedStateOwner owner, DefaultConstructorMarker marker) {
		this(owner);
	}

	public static final SavedStateRestarter create(SavedStateOwner owner) {
		return factory.create(owner);
	}

	public final androidx.savedstate.SavedStateRegistry getSavedStateRegistry() {
		return this.registry;
	}

	public final void performAttach() {
		Lifecycle lifecycle = owner.getLifecycle();
		if (!(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED))
			throw new IllegalStateException(
					"Restarter must be created only during owner's initialization stage".toString());

		// Recreator observes the owner's lifecycle, and the registry is then attached to that same
		// lifecycle.
		lifecycle.addObserver(new Recreator(owner));

		registry.performAttach$savedstate_release(lifecycle);

		attached = true;
	}

	public final void performRestore(Bundle bundle) {
		if (!attached) {
			// This lazy attach throws unless the owner is still INITIALIZED, so a restore after
			// that stage fails here first.
			performAttach();
		}

		Lifecycle lifecycle = owner.getLifecycle();

		// Rejects the restore once the owner's state passes the isAtLeast(STARTED) check; the message
		// names that state.
		if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
			String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
			throw new IllegalStateException(message.toString());
		}

		registry.performRestore$savedstate_release(bundle);

	}

	public final void performSave(Bundle outBundle) {
		// Rejects a null bundle, then lets the registry write its saved state into it.
		Intrinsics.checkNotNullParameter(outBundle, "outBundle");
		registry.performSave(outBundle);
	}

	public static final class Factory {

		private Factory() {
		}

		public final SavedStateRestarter create(SavedStateOwner owner) {
			Intrinsics.checkNotNullParameter(owner, "owner");
			return new SavedStateRestarter(owner, null);
		}
	}
}
