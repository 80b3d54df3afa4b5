/*
 * Shows one of five material category pages, picks which one from the launching intent's extras,
 * and routes the pages' results back out. initViews reads the extras into fields, and the pager
 * adapter passes those fields into each fragment it builds. The next button opens the settings
 * screen at the same page index. onActivityResult acts on result codes 5, 6 and 1. It either hands
 * the data back to the caller when isFromEditPage is set, or starts EditorChooseActivityNew and
 * closes this screen and MaterialActivity. isFromEditPage is static, so every instance shares its
 * last written value.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.ActivityStack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.material.MaterialFontFragment;
import com.obsavel.videoeditor.material.MaterialMusicFragment;
import com.obsavel.videoeditor.material.MaterialStickerFragment2;
import com.obsavel.videoeditor.material.MaterialThemeFragment;
import com.obsavel.videoeditor.material.MaterialThemeFragment2;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.umengpush.PushUtils;

/**
 * 特效素材管理 入口
 */
public class MaterialCategoryActivity extends BaseActivity implements
		View.OnClickListener {
	/** 返回 */
	private RelativeLayout backButton;
	/** 标题 */
	private TextView titleView;
	/**
	 * Holds the five category fragments; the page shown is set once from categoryIndex and is not
	 * changed anywhere else here.
	 */
	private MyViewPager viewPager;
	/** viewPager的item数量 */
	private int pageCount = 5;
	/**
	 * Page index from the "categoryIndex" extra, default 0; onClick forwards it so the settings
	 * screen opens on the matching page.
	 */
	private int categoryIndex;
	/** 跳转底部按钮中间件的tag */
	private String categoryTag = null;
	/**
	 * Opens the category settings screen, as handled in onClick.
	 */
	private RelativeLayout nextButton;
	/** 是否从编辑页跳转过来应用素材 */
	public static boolean isFromEditPage = false;

	/**
	 * Read from "category_type", default 0; only the fragments at positions 1 and 3 receive it.
	 */
	private int categoryType;

	/**
	 * Passed to every fragment the adapter creates.
	 */
	private boolean fromPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_list);
		initViews();
	}

	private void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);
		nextButton = (RelativeLayout) findViewById(R.id.rl_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_next_setting).setVisibility(View.VISIBLE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		// The extras are used without a null check, so callers must always start this activity
		// with a bundle.
		Bundle bundle = getIntent().getExtras();
		categoryIndex = bundle.getInt("categoryIndex", 0);
		// The "" default means no tag, and onActivityResult then ignores result code 1.
		categoryTag = bundle.getString("category_tag", "");
		/** 是否从编辑页跳转过来应用素材 */
		isFromEditPage = bundle.getBoolean("is_from_edit_page", false);

		String title = bundle.getString("categoryTitle", "");
		titleView.setText(title);
		categoryType = bundle.getInt("category_type", 0);

		// Must be set before the adapter is attached, because getItem reads it when it builds each
		// fragment.
		fromPush = PushUtils.isUmPushOpen(getIntent());

		viewPager = (MyViewPager) findViewById(R.id.viewpager);

		CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(categoryPagerAdapter);
		viewPager.setCanScroll(false);
		// Called after setAdapter so the index is checked against the adapter's five pages.
		viewPager.setCurrentItem(categoryIndex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			VideoEditorApplication.closeActivity(this);
			break;
		case R.id.rl_next: {
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", categoryIndex);
			// Only the page index is passed; the settings screen's adapter uses the same positions
			// 0 to 4.
			ActivityLauncher.openMaterialCategorySetting(this, bundle);
		}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		int key = keyCode;
		if (key == KeyEvent.KEYCODE_BACK) {
			// When the stored flag is "false", MainActivity is started before this screen
			// finishes, so leaving lands on the main screen.
			if (VideoEditorPrefs.getAppRunning(MaterialCategoryActivity.this)
					.equals("false")) {
				Intent intent = new Intent();
				intent.setClass(MaterialCategoryActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
		}

		// The superclass still sees the key after finish() has been called.
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Code 5 carries "apply_new_theme_id", code 6 carries "apply_new_sticker_id", and code
			// 1 is forwarded only when a category tag was given.
			if (resultCode == 5) {
				if (isFromEditPage) {

					Intent tempIntent = new Intent();
					tempIntent.putExtra("apply_new_theme_id",
							data.getIntExtra("apply_new_theme_id", 0));
					// Returns the received data intent unchanged, under the same code 5.
					setResult(5, data);
					finish();
				} else {
					// When not launched from the edit page, the theme id goes to a new editor
					// chooser, defaulting to 0 if it is missing; then this screen and
					// MaterialActivity are closed.
					Intent intent = new Intent();
					intent.setClass(MaterialCategoryActivity.this,
							EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					intent.putExtra("editortype", "editor_video");
					intent.putExtra("apply_new_theme_id",
							data.getIntExtra("apply_new_theme_id", 0));
					startActivity(intent);
					finish();
					ActivityStack.getInstance().finishActivity(
							MaterialActivity.class);
				}
			} else if (resultCode == 6) {
				if (isFromEditPage) {
					Intent tempIntent = new Intent();
					tempIntent.putExtra("apply_new_sticker_id",
							data.getIntExtra("apply_new_sticker_id", 0));
					// Unlike the theme case, the sticker result is returned as RESULT_OK rather
					// than as code 6.
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(MaterialCategoryActivity.this,
							EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "image/video");
					intent.putExtra("bottom_show", "true");
					intent.putExtra("editortype", "editor_video");
					intent.putExtra("apply_new_sticker_id",
							data.getIntExtra("apply_new_sticker_id", 0));
					startActivity(intent);
					finish();
					ActivityStack.getInstance().finishActivity(
							MaterialActivity.class);
				}
			} else if ((!"".equals(categoryTag))
					&& resultCode == 1) {
				// Passes the page's data straight back to the caller under code 1.
				setResult(1, data);
				finish();
			}
		}

	}

	/**
	 * Builds one fragment per pager position on demand; positions 0 to 4 each map to a different
	 * material fragment.
	 */
	class CategoryPagerAdapter extends FragmentPagerAdapter {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new MaterialThemeFragment2(
						MaterialCategoryActivity.this, 1, fromPush);
				break;
			case 1:
				fragment = new MaterialMusicFragment(
						MaterialCategoryActivity.this, 0, fromPush, categoryType);
				break;
			case 2:
				fragment = new MaterialStickerFragment2(
						MaterialCategoryActivity.this, 0, fromPush);
				break;
			case 3:
				fragment = new MaterialThemeFragment(
						MaterialCategoryActivity.this, 1, fromPush, categoryType);
				break;
			case 4:
				fragment = new MaterialFontFragment(
						MaterialCategoryActivity.this, 1, fromPush);
				break;

			}
			// Stays null for any position outside 0 to 4, which getCount keeps from being
			// requested.
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the number of cases in getItem; raising it without adding a case would
			// make getItem return null.
			return pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

}
