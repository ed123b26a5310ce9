/*
 * Hosts a SearchView, fills it with the "search_data" argument when one is given and starts that
 * search, then opens whichever result the view reports. newInstance stores the string in the
 * arguments, onCreate reads it back, and onCreateView builds the view and passes it
 * recLaunchHandler. The handler receives an IndexEntry, builds a Record, and either starts
 * ExamActivity or RecordActivity, or hands the record back to the host activity and finishes it.
 * The current tab and typed text are saved in onSaveInstanceState and restored in
 * onActivityCreated.
 */
package com.quanetix.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanetix.android.ExamActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.record.Record;
import com.quanetix.android.view.SearchView;

import java.util.ArrayList;

public class SearchFragment extends Fragment
{
	private static final String SEARCH_DATA_PARAM = "search_data";
	
	private SearchView sv;
	private String initSearchData = null;
	
	// if true then user came from RecordActivity and so when Record clicked should
	// chain the Search/Record activities together
	private boolean comingFromRecordActivity = false;
	
	//This is a handler to launch the record chosen from the search results.
	private Handler recLaunchHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			UBActivity act = (UBActivity) getActivity();
			// Once the fragment is detached there is no activity, so the chosen result is dropped.
			if (act == null) return false;
		
			// msg.obj must be an IndexEntry or null; a null entry does nothing.
			IndexEntry idx = (IndexEntry) msg.obj;
			
			if (idx != null){
				Context con = getContext();
				ContentCategory contentCat = CategoriesDB.getCategoriesDB(con).getCategory(con, idx.getCatCode());
				Record r = Record.createRecord(con, idx.getUrl(), contentCat, null);
				// Check if the Index Entry had a search string
				if(idx.getSearchString() != null)
					r.setSearchString(idx.getSearchString());
				Intent i = new Intent();
				// Records of type 2 go to ExamActivity; every other type goes to RecordActivity.
				if (r.getType(con) == 2) {
					i.putExtra(UBActivity.IntentExtraField.record.name(), r);
					if(comingFromRecordActivity)
					{
						// When returning to the caller, the exam path also passes the entry's URL
						// as exam_link.
						i.putExtra(UBActivity.IntentExtraField.exam_link.name(), idx.getUrl());
						act.setResult(Activity.RESULT_FIRST_USER, i);
						act.finish();
					}
					else
					{
						i.setClass(act,  ExamActivity.class);
						startActivityForResult(i, 0);
					}
				} else {
					i.putExtra(UBActivity.IntentExtraField.record.name(), r);
					if(comingFromRecordActivity)
					{
						act.setResult(Activity.RESULT_FIRST_USER, i);
						act.finish();
					}
					else
					{
						i.setClass(act, RecordActivity.class);
						startActivityForResult(i, 0);
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * The search text travels in the arguments Bundle, which the framework keeps when it recreates
	 * the fragment.
	 */
	public static SearchFragment newInstance(String searchData)
	{
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString(SEARCH_DATA_PARAM, searchData);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = this.getArguments();
		if(args != null)
		{
			// If the key is missing, this stays null and no initial search runs.
			this.initSearchData = args.getString(SEARCH_DATA_PARAM);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// create the main search view from its layout
		LayoutInflater inf = this.getLayoutInflater();
		//search view's layout
		LinearLayout searchLayout = (LinearLayout) inf.inflate(R.layout.search_view_ll, null);
		
		LinearLayout filterView =  (LinearLayout) inf.inflate(R.layout.search_filter_ll, null);
		
		UBActivity act = (UBActivity) getActivity();
		// With no activity, a blank view is returned and sv stays null, which the later null
		// checks on sv allow for.
		if(act == null)
			return new View(getContext());
		
		sv = new SearchView(act, searchLayout,  filterView, null, recLaunchHandler);
				
		EditText searchEt = sv.findViewById(R.id.search_et);
		
		UBAndroid app = (UBAndroid) act.getApplication();
		//If this activity was create with an initial search data...
		if(this.initSearchData != null)
		{
			searchEt.setText(this.initSearchData, TextView.BufferType.EDITABLE);
			// The full-text path logs an analytics event and runs a full-text search; otherwise
			// the same text starts an index search thread.
			if (UBActivity.hasFulltextSearch()){
				app.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.search_fulltext, searchEt.getText().toString(), this.getClass().getSimpleName(), "");
				sv.fulltextSearchFromRecord(act);
			}
			//If not search for index items with the content string
			else
			{
				sv.startSearchThread(searchEt.getText().toString());
			}
		}
		
		//set focus on the search editor
		searchEt.requestFocus();

		return sv;
	}
	
	/**
	 * Returns true only for a successful speech request, so the caller can tell that the result
	 * was consumed. It relies on sv having been set by onCreateView.
	 */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data){
		
		// 15589 is the speech recognition request code
		if (requestCode == 15589 && resultCode == Activity.RESULT_OK) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first candidate is used, and it only replaces the typed text without
			// starting a search.
			if (results != null && results.size() > 0) {
				EditText searchEt = sv.findViewById(R.id.search_et);
				searchEt.setText(results.get(0));
			}
			return true;
		}
		return false;
	}

	
	//Save search state for screen rotation
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// sv is null when onCreateView returned the blank view, so nothing is saved then.
		if(sv != null && outState != null)
		{
			//save the search view tab we are in
			outState.putInt("searchViewTab", sv.getCurTabIndex());
			//save the edit text to retrieve the search view state
			outState.putString("searchViewETText",sv.getETText());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		UBActivity act = (UBActivity) getActivity();
		if(act == null)
			return;
				
		if(sv != null)
		{
			if(savedInstanceState != null)
			{
				// When no state was saved, the defaults are tab 0 and empty text.
				int tabToLaunchInIndex = savedInstanceState.getInt("searchViewTab", 0);
				String text = savedInstanceState.getString("searchViewETText", "");
				sv.setCurTabIndex(act, tabToLaunchInIndex, text);
			}	
		}
	}
}
