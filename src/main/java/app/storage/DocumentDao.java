/*
 * Lists the reads and writes that document storage must provide: single and bulk writes, a full
 * clear, folder reads in an Active and an unfiltered form, a per-folder count and maximum
 * position, and lookups of trashed, favourite and single documents.
 */
package app.storage;

import java.util.List;

/**
 * Document storage operations: single and bulk writes, clearing, and lookups by folder, trash and
 * favourite flags.
 */
public interface DocumentDao {

	long insertDocument(final Document document);

	void deleteDocuments(final List<Document> documents);

	void updateDocuments(final List<Document> documents);

	void updateDocument(final Document document);

	void clearDocuments();

	List<Document> getActiveDocumentsInFolder(final long folderId);

	List<Document> getDocumentsInFolder(final long folderId);

	int countActiveInFolder(final long folderId);

	int getMaxPosition(final long folderId);

	List<Document> getDeletedDocuments();

	List<Document> getFavouriteDocuments();

	Document getDocument(final long id);
}
