/*
 * Shows the tasks a user completes to unlock pro features: learning editing skills, sharing the
 * app and following a social page. Tapping a row records its task in VideoEditorPrefs and opens
 * the matching screen or intent; the learning task itself is recorded by
 * BeProEditingSkillActivity. On each resume the footer activate button is enabled once all three
 * task flags are set. Pressing it records the activate flag and shows a tip dialog whose confirm
 * button closes this screen.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.BeProTaskAdapter;
import com.obsavel.videoeditor.entity.BeProTask;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BeProActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ViewGroup footerView;
	private BeProTaskAdapter adapter;

	/**
	 * Row models in the order the positions in onItemClick expect: 0 skills, 1 share, 2 follow.
	 */
	private List<BeProTask> skills = new ArrayList<BeProTask>();

	private Button activateButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bepro);
		initViews();
		initData();
	}

	private void initViews() {
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.be_pro_title);

		listView = (ListView) findViewById(R.id.list_task);
		listView.setOnItemClickListener(this);
		// Adds the footer before initData calls setAdapter; on older Android versions a ListView
		// rejects footers added after its adapter is set.
		initFooter();
	}

	private void initData() {

		int[] iconIds = { R.drawable.ic_editing_skill, R.drawable.ic_share_to_friends,
				R.drawable.ic_follow_us };

		String[] titles = { getString(R.string.be_pro_editing_skill),
				getString(R.string.be_pro_share_to_friends), getString(R.string.be_pro_follow_on_facebook) };

		for (int i = 0; i < iconIds.length; i++) {
			BeProTask model = new BeProTask();
			model.setIconId(iconIds[i]);
			if (i == 0) {
				// The first title is a format string whose argument is the number of skill GIFs,
				// so with nine entries in skillGifNames it shows 9.
				model.setTitle(String.format(titles[i], BeProEditingSkillActivity.skillGifNames.length));
			} else {
				model.setTitle(titles[i]);
			}
			model.setCompleted(false);
			skills.add(model);
		}
		adapter = new BeProTaskAdapter(this, skills);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows after returning from a task screen.
		adapter.notifyDataSetChanged();

		// 如果完成活动中的任务，设置按钮为可点击状态
		boolean complete = true;
		// Each later flag is read only while the earlier ones are true. This only enables the
		// button; nothing in this class disables it again.
		complete = complete && VideoEditorPrefs.isBeproLearnEditingSkillTask(this);
		complete = complete && VideoEditorPrefs.isBeproSharedToFriendTask(this);
		complete = complete && VideoEditorPrefs.isBeproFollowFacebookTask(this);
		if (complete) {
			activateButton.setEnabled(true);
		}
	}

	private void initFooter() {
		footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout,
				null);
		activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
		activateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 记录激活任务已完成
				if (!VideoEditorPrefs.isBeproActivateTask(BeProActivity.this)) {
					// The activate flag is written only once, when it is not yet set.
					VideoEditorPrefs.setBeproActivateTask(BeProActivity.this, true);
				}

				// 显示已经激活提示，并隐藏dialog取消按钮
				DialogUtils.showTipDialog(BeProActivity.this, getString(R.string.pro_usable_title),
						getString(R.string.pro_usable_content), true, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						}).findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
			}
		});
		listView.addFooterView(footerView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (position) {
		// 学习剪辑技巧
		case 0:
			ActivityLauncher.startActivity(this, BeProEditingSkillActivity.class);
			break;
		// 分享给朋友
		case 1:
			// 记录任务状态
			if (!VideoEditorPrefs.isBeproSharedToFriendTask(this)) {
				// The task counts as done as soon as the share chooser opens, whether or not
				// anything is sent.
				VideoEditorPrefs.setBeproSharedToFriendTask(this, true);
			}

			// 分享给朋友
			String url;
			// Chooses the share link by device language: "zh-CN" gets one download page and every
			// other language another.
			if (DeviceUtil.getLanguage().equals("zh-CN")) {
				url = "http://adsa.app.qq.com/o/simple.jsp?pkgname=com.example.videoeditor";
			} else {
				url = "http://videoapp-download.example/get";
			}
			Intent shareInt = new Intent(Intent.ACTION_SEND);
			shareInt.setType("text/plain");
			shareInt.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_send_app_tips) + url);
			startActivity(Intent.createChooser(shareInt, getString(R.string.setting_recommend_to_friend)));
			break;
		// 关注Facebook
		case 2:
			if (!VideoEditorPrefs.isBeproFollowFacebookTask(this)) {
				VideoEditorPrefs.setBeproFollowFacebookTask(this, true);
			}
			try {
				// Tries the native app's page URI first; when no activity handles it,
				// startActivity throws and the mobile web page is opened instead.
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/123456789012345")));
			} catch (Exception e) {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://m.facebook.com/exampleapp")));
			}
			break;
		// 看广告
		case 3:
			if (!VideoEditorPrefs.isBeproWatchVideoAdsTask(this)) {
				VideoEditorPrefs.setBeproWatchVideoAdsTask(this, true);
			}
			System.out.println("看广告!");
			break;
		default:
			break;
		}

	}

}
