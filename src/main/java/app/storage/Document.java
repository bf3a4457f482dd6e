/*
 * Holds one row of the documents table as a mutable object. The id and creation date are fixed
 * once built. The name, folder, trash flag and date, resolution, priority and favourite flag have
 * setters, while the image paths and size do not. The class doesn't override equals or hashCode,
 * so collections of Documents, such as DocumentAdapter's selection, match by object identity.
 */
package app.storage;

/**
 * A scanned page: its original, scanned and thumbnail image files, their size and resolution, its
 * order (priority) inside its folder, and the trash and favourite flags.
 */
public final class Document extends BaseData {
	private final long id;

	private String name;

	private final String createdDate;

	/**
	 * The trash flag and its date are separate fields; setDeleted does not touch deletedOnDate, so
	 * the two are set one by one.
	 */
	private boolean deleted;

	private String deletedOnDate;

	/**
	 * Returned by both getParentFolderId and getFolderId, and changed only through
	 * setParentFolderId.
	 */
	private long folderId;

	private String originalImagePath;

	private String scannedImagePath;

	private String thumbPath;

	/**
	 * Size and resolution are kept as ready-made text, not numbers.
	 */
	private String size;

	private String resolution;

	private int priority;

	private boolean favourite;

	/**
	 * Arguments follow the documents table's column order. A page that was never trashed may pass
	 * a null deletedOnDate; it is stored as "" because the column is NOT NULL.
	 */
	public Document(long id, String name, String createdDate, boolean deleted, String deletedOnDate, long folderId, String originalImagePath, String scannedImagePath, String thumbPath, String size, String resolution, int priority, boolean favourite) {
		super();
		this.id = id;
		this.name = name;
		this.createdDate = createdDate;
		this.deleted = deleted;
		this.deletedOnDate = deletedOnDate == null ? "" : deletedOnDate;
		this.folderId = folderId;
		this.originalImagePath = originalImagePath;
		this.scannedImagePath = scannedImagePath;
		this.thumbPath = thumbPath;
		this.size = size;
		this.resolution = resolution;
		this.priority = priority;
		this.favourite = favourite;
	}

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCreatedDate() {
		return this.createdDate;
	}

	@Override
	public long getParentFolderId() {
		return this.folderId;
	}

	@Override
	public void setParentFolderId(long parentFolderId) {
		this.folderId = parentFolderId;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isDocument() {
		return true;
	}

	public final boolean isDeleted() {
		return this.deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public final String getDeletedOnDate() {
		return this.deletedOnDate;
	}

	public final void setDeletedOnDate(String deletedOnDate) {
		this.deletedOnDate = deletedOnDate;
	}

	public final long getFolderId() {
		return this.folderId;
	}

	public final String getOriginalImagePath() {
		return this.originalImagePath;
	}

	public final String getScannedImagePath() {
		return this.scannedImagePath;
	}

	public final String getThumbPath() {
		return this.thumbPath;
	}

	public final String getSize() {
		return this.size;
	}

	public final String getResolution() {
		return this.resolution;
	}

	public final void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final boolean isFavourite() {
		return this.favourite;
	}

	public final void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
