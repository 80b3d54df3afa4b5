/*
 * Lists the editing-skill tutorials. Tapping one marks that skill learned in VideoEditorPrefs by
 * list position and shows its animated GIF from the config server in a dialog WebView. The footer
 * button is enabled only when every index of skillGifNames is marked learned; it records the
 * overall learning task that BeProActivity checks, then finishes. skillGifNames is also read by
 * BeProActivity for its title count and must stay aligned, index by index, with the titles built
 * in initData.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.BeProSkillAdapter;
import com.obsavel.videoeditor.entity.BeProSkill;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("SetJavaScriptEnabled") public class BeProEditingSkillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Index i here pairs with title i in initData and with subtask flag i in VideoEditorPrefs, so
	 * reordering changes which stored flag belongs to which skill.
	 */
	public static final String skillGifNames[] = { "audio_add_1.gif", "camera_1.gif", "export_1.gif",
			"ff_speed_1.gif", "music_add_1.gif", "rotate_zoom_1.gif", "sticker_add_1.gif", "text_add_1.gif",
			"draw_add_1.gif" };

	private Button activateButton;
	private ListView skillListView;
	private BeProSkillAdapter adapter;

	private List<BeProSkill> skillItems = new ArrayList<BeProSkill>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bepro_editing_skill);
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
		title.setText(R.string.gif_learn_title);

		skillListView = (ListView) findViewById(R.id.list_skill);
		// The footer is added here, before initData sets the adapter.
		initFooter();
		skillListView.setOnItemClickListener(this);
	}

	private void initData() {

		String skillNames[] = { getString(R.string.be_pro_edit_skill_audio_add),
				getString(R.string.be_pro_edit_skill_camera), getString(R.string.be_pro_edit_skill_export),
				getString(R.string.be_pro_edit_skill_ff_speed), getString(R.string.be_pro_edit_skill_music_add),
				getString(R.string.be_pro_edit_skill_rotate_zoom), getString(R.string.be_pro_edit_skill_sticker_add),
				getString(R.string.be_pro_edit_skill_text_add), getString(R.string.be_pro_edit_skill_draw_add) };
		// skillGifNames[i] is read for each title, so the two arrays need the same length.
		for (int i = 0; i < skillNames.length; i++) {
			BeProSkill task = new BeProSkill();
			task.setTitle(skillNames[i]);
			task.setCompleted(false);
			task.setGifName(skillGifNames[i]);
			skillItems.add(task);
		}
		adapter = new BeProSkillAdapter(this, skillItems);
		skillListView.setAdapter(adapter);
	}

	private void initFooter() {
		ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout,
				null);
		activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
		activateButton.setText(R.string.task_complete);
		activateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!VideoEditorPrefs.isBeproLearnEditingSkillTask(BeProEditingSkillActivity.this)) {
					VideoEditorPrefs.setBeproLearnEditingSkillTask(BeProEditingSkillActivity.this, true);
				}
				finish();
			}
		});
		// The starting state comes from the stored flags, so a user who learned every skill
		// earlier sees the button enabled at once.
		activateButton.setEnabled(isAllSkillsUnlocked());
		// isSelectable false keeps footer taps out of onItemClick, whose position indexes the
		// skills.
		skillListView.addFooterView(footerView, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showSkillDialog(String url) {

		View dialogLayout = LayoutInflater.from(BeProEditingSkillActivity.this).inflate(
				R.layout.dialog_gif_editing_skill, null);
		final ScreenFitDialog dialog = new ScreenFitDialog(BeProEditingSkillActivity.this, R.style.fade_dialog_style);
		dialog.setContentView(dialogLayout);
		dialog.fitWidth(dialog, true, 40);

		final TextView loadingHintTVShare = (TextView) dialog.findViewById(R.id.tv_loading_hint);

		final WebView webView = ((WebView) dialog.findViewById(R.id.webview_skill));
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, hence the lint suppression on the class; the page loaded is built
		// locally and holds only an image.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.info(null, "加载完成--->" + url);
				// Hides the loading hint once the page has finished loading.
				loadingHintTVShare.setVisibility(View.GONE);
			}
		});

		// The outer format turns %% into a literal 100% in the CSS; the image source is the config
		// server's GIF base URL followed by the GIF name, for example base + "camera_1.gif".
		final String content = String.format(
				"<style> table{ height:100%%; width:100%%; text-align:center;} </style> "
						+ "<body><div> <table> <tr> <td> <img src='%s'> </td> </tr> </table> </div> </body>",
				String.format("%s%s", ConfigServer.getEditGifUrl(), url));
		webView.loadData(content, "text/html", "UTF-8");

		((Button) dialog.findViewById(R.id.bt_known)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		((Button) dialog.findViewById(R.id.bt_rescan)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the same HTML, giving the user a retry when the image fails to show.
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refreshes the rows when the dialog closes, so the row just viewed can show as
				// learned.
				adapter.notifyDataSetChanged();
			}
		});

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 更新界面状态
		if (!VideoEditorPrefs.isBeproLearnEditingSkillSubtask(this, position)) {
			VideoEditorPrefs.setBeproLearnEditingSkillSubtask(this, true, position);
		}

		// 更新按钮状态
		activateButton.setEnabled(isAllSkillsUnlocked());

		// 显示学习对话框
		BeProSkill subTask = adapter.getItemAt(position);
		showSkillDialog(subTask.getGifName());
	}

	private boolean isAllSkillsUnlocked() {
		// Checks one flag per GIF name, 0 to 8; any unset flag keeps the button disabled.
		for (int i = 0; i < skillGifNames.length; i++) {
			if (!VideoEditorPrefs.isBeproLearnEditingSkillSubtask(this, i)) {
				return false;
			}
		}
		return true;
	}

}
