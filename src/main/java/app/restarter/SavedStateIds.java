/*
 * Shared view-tag key that SavedStateViews uses to store the owner on a view.
 */
package app.restarter;

import com.daltatec.easyscan.R;

public abstract class SavedStateIds {

	public static final int savedStateOwnerId = R.id.compose_SavedStateOwnerId;
}
