package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.adapter.MasterCategoryAdapter;
import com.obsavel.videoeditor.data.MaterialUpdater;

import java.util.ArrayList;

/**
 * The material store: one tile per category (themes, music, stickers, sounds, fonts); a tile opens
 * MaterialCategoryActivity on that category's page.
 */
public class MaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** Page titles, in the order of MaterialCategoryActivity's pages. */
	private static final int[] TITLES = { R.string.material_category_theme, R.string.toolbox_music,
			R.string.material_category_sticker, R.string.material_category_audio,
			R.string.material_category_font };
	private static final int[] BACKGROUNDS = { R.color.material_category_bg_theme,
			R.color.material_category_bg_music, R.color.material_category_bg_sticker,
			R.color.material_category_bg_audio, R.color.material_category_bg_font };

	private MasterCategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		for (int title : TITLES) {
			names.add(getString(title));
		}
		adapter = new MasterCategoryAdapter(this, names, BACKGROUNDS);
		GridView grid = (GridView) findViewById(R.id.gv_material_category);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// New-version markers change once a category has been opened.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opening a category counts as seeing its latest version, which clears its marker.
		switch (position) {
		case 0:
			UserPrefs.setThemeVerCode(this, MaterialUpdater.lastVersionCode);
			break;
		case 1:
			UserPrefs.setMusicVerCode(this, MaterialUpdater.loadState);
			break;
		case 2:
			UserPrefs.setStickerVerCode(this, MaterialUpdater.errorCode);
			break;
		case 3:
			UserPrefs.setSoundVerCode(this, MaterialUpdater.retryCount);
			break;
		default:
			break;
		}
		Intent intent = new Intent(this, MaterialCategoryActivity.class);
		intent.putExtra("categoryIndex", position);
		intent.putExtra("categoryTitle", getString(TITLES[position]));
		startActivity(intent);
	}
}
