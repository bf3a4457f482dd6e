package app.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.i0_2;
import androidx.lifecycle.t_2;

import app.camera.FolderFragment;
import app.storage.BaseData;
import ia.m_2;

/**
 * Holds the selected folder and the base data. The getters expose the same holders the setters
 * write to, typed as LiveData.
 */
public final class FolderViewModel extends i0_2 {
	private final t_2 folderLiveData = new t_2();
	private final t_2 baseDataLiveData = new t_2();

	public final void setSelectedFolder(FolderFragment folderFragment) {
		m_2.e(folderFragment, "folderFragment");
		folderLiveData.n(folderFragment);
	}

	public final LiveData getSelectedFolder() {
		return folderLiveData;
	}

	public final LiveData getBaseData() {
		return baseDataLiveData;
	}

	public final void setBaseData(BaseData baseData) {
		m_2.e(baseData, "baseData");
		baseDataLiveData.n(baseData);
	}
}
