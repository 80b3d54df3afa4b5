package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.SortClipAdapter;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;

/**
 * The clips of a project as a grid of thumbnails, four to a row, under a header with the clip
 * count and a button that shows all rows or only the first. A long press on a clip and a drop on
 * another place moves it there; a tap on a clip's delete mark removes it. The host screen hears of
 * moves through its OnMoveListener and, when it implements OnDeleteClipListener, of deletions.
 */
public class StoryBoardView extends LinearLayout {
	private static final int COLUMNS = 4;

	public interface OnMoveListener {
		void onMove(int fromPosition, int toPosition);
	}

	public interface OnDeleteClipListener {
		void onDeleteClip(MediaClip clip);
	}

	private final TextView countTipsText;
	private final ImageButton expandButton;
	private final GridView gridView;
	private final SortClipAdapter adapter;
	private OnMoveListener moveListener;
	private boolean allowLayout = true;
	private boolean expanded = true;
	private int dragFrom = AdapterView.INVALID_POSITION;

	public StoryBoardView(Context context) {
		this(context, null);
	}

	public StoryBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		countTipsText = new TextView(context);
		header.addView(countTipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		expandButton = new ImageButton(context);
		expandButton.setImageResource(android.R.drawable.arrow_up_float);
		expandButton.setVisibility(View.GONE);
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		header.addView(expandButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		gridView = new GridView(context);
		gridView.setId(R.id.clipgridview);
		gridView.setNumColumns(COLUMNS);
		adapter = new SortClipAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragFrom = position;
				return true;
			}
		});
		adapter.setClipListener(new SortClipAdapter.OnClipActionListener() {
			@Override
			public void onClipClick(int index) {
				deleteClip(index);
			}

			@Override
			public void onClipMoved(SortClipAdapter sortClipAdapter, int origination, int destination) {
				if (moveListener != null) {
					moveListener.onMove(origination, destination);
				}
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public GridView getSortClipGridView() {
		return gridView;
	}

	public SortClipAdapter getSortClipAdapter() {
		return adapter;
	}

	public void setData(ArrayList<MediaClip> clips) {
		adapter.setClips(clips);
		countTipsText.setText(String.valueOf(clips == null ? 0 : clips.size()));
	}

	public void setMoveListener(OnMoveListener listener) {
		this.moveListener = listener;
	}

	public void setTxtCountTipsVisible(int visibility) {
		countTipsText.setVisibility(visibility);
	}

	public void setBtnExpandVisible(int visibility) {
		expandButton.setVisibility(visibility);
	}

	/**
	 * The host sets the board's height once it is known; until then (false) the board is not
	 * laid out.
	 */
	public void setAllowLayout(boolean allowLayout) {
		this.allowLayout = allowLayout;
		requestLayout();
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		expandButton.setImageResource(expanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		LayoutParams params = (LayoutParams) gridView.getLayoutParams();
		if (expanded) {
			params.height = 0;
			params.weight = 1;
		} else {
			params.height = gridView.getChildCount() > 0 ? gridView.getChildAt(0).getHeight()
					: LayoutParams.WRAP_CONTENT;
			params.weight = 0;
		}
		gridView.setLayoutParams(params);
	}

	private void deleteClip(int index) {
		MediaClip clip = adapter.getClip(index);
		adapter.removeClip(index);
		countTipsText.setText(String.valueOf(adapter.getCount()));
		if (clip != null && getContext() instanceof OnDeleteClipListener) {
			((OnDeleteClipListener) getContext()).onDeleteClip(clip);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dragFrom != AdapterView.INVALID_POSITION) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP) {
				int to = gridView.pointToPosition((int) ev.getX() - gridView.getLeft(),
						(int) ev.getY() - gridView.getTop());
				int from = dragFrom;
				dragFrom = AdapterView.INVALID_POSITION;
				if (to != AdapterView.INVALID_POSITION && to != from) {
					adapter.moveClip(from, to);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				dragFrom = AdapterView.INVALID_POSITION;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (allowLayout) {
			super.onLayout(changed, l, t, r, b);
		}
	}
}
