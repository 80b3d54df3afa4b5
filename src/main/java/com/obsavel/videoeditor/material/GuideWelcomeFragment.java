/*
 * A guide page whose content depends on its page index. Index 0 shows the welcome section. Index 1
 * shows a list of nine feature names through GuidePageAdapter. Any other index hides both sections
 * and clears the second list's adapter. onAttach reads the index from the "page" argument, which
 * newInstance sets.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.GuidePageAdapter;

import java.util.ArrayList;

public class GuideWelcomeFragment extends Fragment {

	private int page;
	

	/**
	 * Create a new instance, providing "num" as the page argument.
	 */
	public static GuideWelcomeFragment newInstance(int num) {
		GuideWelcomeFragment f = new GuideWelcomeFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("page", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {

		super.onActivityCreated(arg0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With no arguments the page falls back to 0, which is the welcome section.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int pageLayout = R.layout.fragment_guide;
				// The layout holds every section at once, and the visibility settings below pick
				// which one shows.
				View view = inflater.inflate(pageLayout, null);
				LinearLayout ln_guide_welcome=(LinearLayout)view.findViewById(R.id.ln_guide_welcome);
				LinearLayout ln_guide_page_1=(LinearLayout)view.findViewById(R.id.ln_guide_page_1);
				TextView guide_title=(TextView)view.findViewById(R.id.guide_title);
				ListView guide_list_page_1=(ListView)view.findViewById(R.id.guide_list_page_1);
				ListView guide_list=(ListView)view.findViewById(R.id.guide_list);
				// Only one of the welcome section and the page-1 section is VISIBLE, and only for
				// index 0 or 1. GONE removes the other section's space.
				if(page==0){
					ln_guide_welcome.setVisibility(View.VISIBLE);
					ln_guide_page_1.setVisibility(View.GONE);
				}
				else if(page==1){
					ln_guide_welcome.setVisibility(View.GONE);
					ln_guide_page_1.setVisibility(View.VISIBLE);
					// The list shows the nine strings in the order they are added.
					ArrayList<String> listSettings=new ArrayList<String>();
					listSettings.add(getString(R.string.guide_theme));
					listSettings.add(getString(R.string.guide_duration));
					listSettings.add(getString(R.string.guide_subtitle));
					listSettings.add(getString(R.string.guide_sticker));
					listSettings.add(getString(R.string.guide_bgm));
					listSettings.add(getString(R.string.guide_transitions));
				
					listSettings.add(getString(R.string.guide_effects));
					listSettings.add(getString(R.string.guide_dub));
					listSettings.add(getString(R.string.guide_rotate));
					// The adapter is built with the host activity as its context.
					GuidePageAdapter adapter = new GuidePageAdapter(getActivity(),listSettings);
					guide_list_page_1.setAdapter(adapter);
				}
				else{
					ln_guide_welcome.setVisibility(View.GONE);
					ln_guide_page_1.setVisibility(View.GONE);
					// For every other index both sections are gone, and a null adapter leaves
					// guide_list empty.
					guide_list.setAdapter(null);
				}

		return view;
	}


	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
