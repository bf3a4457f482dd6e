/*
 * Holds one folder record: a fixed id, creation date and isFolder flag, plus a name, soft-delete
 * flag and date, parent folder id and position that can change after construction. name,
 * createdDate and deletedOnDate are checked non-null in the constructor, and name and
 * deletedOnDate again in their setters, while thumbPath may be null. equals and hashCode cover
 * every field except position, so two folders that differ only in position are equal. A second
 * constructor fills defaults from a bit mask.
 */
package app.storage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Folder extends BaseData {
	private final long id;
	
	private String name;
	
	private final String createdDate;
	
	private boolean deleted;
	
	private String deletedOnDate;
	
	private long parentFolderId;
	
	private final boolean isFolder;
	
	private String thumbPath;
	
	/**
	 * Set by no constructor, so it starts at 0; it takes no part in equals, hashCode or toString.
	 */
	private int position;
	
	@Override
	public String getCreatedDate() {
		return this.createdDate;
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
	public boolean equals(Object other) {
		if(this == other) {
			return true;
		} else if(!(other instanceof Folder)) {
			return false;
		} else {
			Folder folder = (Folder)other;
			if(this.id != folder.id) {
				return false;
			} else if(!Intrinsics.areEqual(this.name, folder.name)) {
				return false;
			} else if(!Intrinsics.areEqual(this.createdDate, folder.createdDate)) {
				return false;
			} else if(this.deleted != folder.deleted) {
				return false;
			} else if(!Intrinsics.areEqual(this.deletedOnDate, folder.deletedOnDate)) {
				return false;
			} else if(this.parentFolderId != folder.parentFolderId) {
				return false;
			} else if(this.isFolder != folder.isFolder) {
				return false;
			} else if(!Intrinsics.areEqual(this.thumbPath, folder.thumbPath)) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	@Override
	public long getParentFolderId() {
		return this.parentFolderId;
	}
	
	@Override
	public void setName(String updatedName) {
		Intrinsics.checkNotNullParameter(updatedName, "updatedName");
		this.name = updatedName;
	}
	
	@Override
	public void setParentFolderId(long parentFolderId) {
		this.parentFolderId = parentFolderId;
	}
	
	@Override
	public int hashCode() {
		// Calls hashCode on name, createdDate and deletedOnDate directly, which the non-null
		// checks keep valid; thumbPath gets its own null check and hashes to 0 when absent.
		int result = ((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + this.createdDate.hashCode()) * 31;
		int deletedHash = this.deleted ? 1 : 0;
		result = (((result + deletedHash) * 31 + this.deletedOnDate.hashCode()) * 31 + Long.hashCode(this.parentFolderId)) * 31;
		int isFolderHash = this.isFolder ? 1 : 0;
		result = (result + isFolderHash) * 31;
		String thumb = this.thumbPath;
		int thumbHash;
		if(thumb == null) {
			thumbHash = 0;
		} else {
			thumbHash = thumb.hashCode();
		}
		
		return result + thumbHash;
	}
	
	public Folder(long id, String name, String createdDate, boolean deleted, String deletedOnDate, long parentFolderId, boolean isFolder, String thumbPath) {
		super();
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(createdDate, "createdDate");
		Intrinsics.checkNotNullParameter(deletedOnDate, "deletedOnDate");
		this.id = id;
		this.name = name;
		this.createdDate = createdDate;
		this.deleted = deleted;
		this.deletedOnDate = deletedOnDate;
		this.parentFolderId = parentFolderId;
		this.isFolder = isFolder;
		this.thumbPath = thumbPath;
	}
	
	// Default-argument constructor: each set bit in mask replaces that argument with its default.
	public Folder(long id, String name, String createdDate, boolean deleted, String deletedOnDate, long parentFolderId, boolean isFolder, String thumbPath, int mask, DefaultConstructorMarker marker) {
		// Bits 1, 8, 16, 64 and 128 pick defaults for id, deleted, deletedOnDate, isFolder and
		// thumbPath; name, createdDate and parentFolderId always pass through. For mask 65 (1 +
		// 64), id becomes 0 and isFolder becomes true, while the rest keep the given values.
		this((mask & 1) != 0 ? 0L : id, name, createdDate, (mask & 8) != 0 ? false : deleted, (mask & 16) != 0 ? "" : deletedOnDate, parentFolderId,
				(mask & 64) != 0 ? true : isFolder, (mask & 128) != 0 ? null : thumbPath);
	}
	
	public final int getPosition() {
		return this.position;
	}
	
	public final String getCreatedDateValue() {
		return this.createdDate;
	}
	
	public final String getDeletedOnDate() {
		return this.deletedOnDate;
	}
	
	public final long getIdValue() {
		return this.id;
	}
	
	public final String getDisplayName() {
		return this.name;
	}
	
	/**
	 * Returns the same field as getParentFolderId.
	 */
	public final long getParentFolderIdRaw() {
		return this.parentFolderId;
	}
	
	public final String getThumbPath() {
		return this.thumbPath;
	}
	
	public final boolean isDeleted() {
		return this.deleted;
	}
	
	public final boolean isFolder() {
		return this.isFolder;
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
	
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public final void setDeletedOnDate(String deletedOnDate) {
		// Rejects null with an exception before assigning, which keeps the direct hashCode call on
		// deletedOnDate valid.
		Intrinsics.checkNotNullParameter(deletedOnDate, "<set-?>");
		this.deletedOnDate = deletedOnDate;
	}
	
	@Override
	public String toString() {
		return "Folder(id=" + this.id + ", name=" + this.name + ", createdDate=" + this.createdDate + ", isDeleted=" + this.deleted + ", deletedOnDate=" + this.deletedOnDate + ", parentFolderId=" + this.parentFolderId + ", isFolder=" + this.isFolder + ", thumbPath=" + this.thumbPath + ")";
	}
	
	/**
	 * Static holder instance; Companion declares no members beyond its constructors.
	 */
	public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
	
	public static final class Companion {
		private Companion() {
		}
		
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
