/*
 * Declares folder storage operations: single and bulk writes, a full clear, and lookups by id, by
 * parent, and for visible or deleted folders.
 */
package app.storage;

import java.util.List;

public interface FolderDao {

	List<Folder> getAll();

	long insertFolder(final Folder folder);

	void deleteFolders(final List<Folder> folders);

	void updateFolders(final List<Folder> folders);

	void updateFolder(final Folder folder);

	void clearFolders();

	Folder getFolder(final long id);

	List<Folder> getChildFolders(final long parentFolderId);

	List<Folder> getVisibleFolders();

	List<Folder> getDeletedFolders();
}
