/*
 * Lists six editing guide entries and opens a detail page for the tapped one. Three parallel
 * arrays hold each entry's title resource, step-text resource and animated GIF asset name, all
 * indexed by list position. populateSkills fills the adapter from the title and step arrays, and
 * onItemClick logs an analytics event for the position, then passes the title, steps and GIF name
 * to SettingEditSkillDetailActivity as extras.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.EditSkillAdapter;
import com.obsavel.videoeditor.bean.EditSkillInf;

import java.util.ArrayList;

/**
 * 用户指南
 */
public class SettingEditSkillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ImageView backArrow; 
	private TextView titleView;
	private ListView skillList;
	private EditSkillAdapter skillAdapter;
	
	private ArrayList<EditSkillInf> skillItems = new ArrayList<EditSkillInf>();
	
	/**
	 * titleResIds, stepResIds and gifNames must keep the same length and order. Entry i in each
	 * array describes the same guide, and onItemClick indexes all three by position.
	 */
	private int[] titleResIds = new int[]{ R.string.setting_guide_speed_control,
			R.string.setting_guide_scale,
			R.string.setting_guide_music,
			R.string.setting_guide_voice,
			R.string.setting_guide_sticker,
			R.string.setting_guide_subtitle
	};
	private String[] gifNames = new String[]{"edit_skill_speed_control.gif",
			"edit_skill_scale.gif",
			"edit_skill_music.gif",
			"edit_skill_voice.gif",
			"edit_skill_sticker.gif",
			"edit_skill_subtitle.gif"
	};

	private int[] stepResIds = new int[]{ R.string.setting_guide_speed_control_step,
			R.string.setting_guide_scale_step,
			R.string.setting_guide_music_step,
			R.string.setting_guide_voice_step,
			R.string.setting_guide_sticker_step,
			R.string.setting_guide_subtitle_step
	};
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_skill);
		
		
		backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
		backArrow.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.setting_edit_skill);
		
		skillList = (ListView)findViewById(R.id.setting_edit_skill_listview);
    	skillList.setOnItemClickListener(this);
    	
    	populateSkills();
	}
	
	/**
	 * Builds one EditSkillInf per title resource, pairing it with the step text at the same index,
	 * then attaches the adapter.
	 */
	private void populateSkills(){
		for(int i = 0; i < titleResIds.length; i++){
			EditSkillInf skillInf = new EditSkillInf();
			skillInf.setTitle(getString(titleResIds[i]));
			skillInf.setContent(getString(stepResIds[i]));
			skillItems.add(skillInf);
		}
		
		skillAdapter = new EditSkillAdapter(this, skillItems);
		skillList.setAdapter(skillAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_arrow:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each of positions 0 to 5 logs its own analytics event. Any other position logs nothing
		// but still reaches the intent code below.
		switch (position) {
		case 0:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_SPEED_CONTROL");
			break;
		case 1:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_SCALE_CONTROL");
			break;
		case 2:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_ADD_MUSIC");
			break;
		case 3:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_ADD_VOICE");
			break;
		case 4:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_ADD_STICKER");
			break;
		case 5:
			MobclickAgent.onEvent(
					this,
					"CLICK_SKILL_ADD_SUBTITLE");
			break;
		}
		// The extra keys "title", "content" and "gif" must match the ones
		// SettingEditSkillDetailActivity reads.
		Intent detailInent = new Intent(this, SettingEditSkillDetailActivity.class);
		detailInent.putExtra("title", getString(titleResIds[position]));
		detailInent.putExtra("content", getString(stepResIds[position]));
		detailInent.putExtra("gif", gifNames[position]);
		startActivity(detailInent);
	}
}
