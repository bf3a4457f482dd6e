/*
 * Holds two pieces of shared screen state, the selected FolderFragment and a BaseData value, each
 * in a MutableLiveData that is exposed read-only as LiveData. Each setter rejects null and uses
 * setValue, so it must be called on the main thread.
 */
package app.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.camera.FolderFragment;
import app.storage.BaseData;
import kotlin.jvm.internal.Intrinsics;

public final class FolderViewModel extends ViewModel {
	private final MutableLiveData folderLiveData = new MutableLiveData();
	private final MutableLiveData baseDataLiveData = new MutableLiveData();

	public final void setSelectedFolder(FolderFragment folderFragment) {
		Intrinsics.checkNotNullParameter(folderFragment, "folderFragment");
		folderLiveData.setValue(folderFragment);
	}

	public final LiveData getSelectedFolder() {
		return folderLiveData;
	}

	public final LiveData getBaseData() {
		return baseDataLiveData;
	}

	public final void setBaseData(BaseData baseData) {
		Intrinsics.checkNotNullParameter(baseData, "baseData");
		baseDataLiveData.setValue(baseData);
	}
}
