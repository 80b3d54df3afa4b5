package com.obsavel.videoeditor.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one cell of the selection dialog's grid.
 */
public class GridItemHolder {
	public final GridSelectDialog dialog;
	public ImageView icon;
	public TextView name;

	public GridItemHolder(GridSelectDialog dialog) {
		this.dialog = dialog;
	}
}
