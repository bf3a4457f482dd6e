/*
 * Declares the getters and setters that stored items share, and leaves the fields to subclasses.
 * isDocument answers false unless a subclass overrides it, as Document does.
 */
package app.storage;

import java.io.Serializable;

/**
 * Common base of folders and documents, so both can be listed, renamed, moved and deleted
 * together. Serializable because items travel in Bundles and Intents. For a document the parent
 * folder is the folder that holds it.
 */
public abstract class BaseData implements Serializable {

	public abstract long getId();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getCreatedDate();

	public abstract long getParentFolderId();

	public abstract void setParentFolderId(long parentFolderId);

	public abstract boolean isFolder();

	public boolean isDocument() {
		return false;
	}
}
