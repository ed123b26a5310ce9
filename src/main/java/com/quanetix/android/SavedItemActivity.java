/*
 * Shows one list of saved items, chosen by the SAVED_ITEM_TYPE_ARG extra: favorites, notes or
 * recent items, each held by its own fragment in one container. A filter fragment can slide in
 * over the favorites or notes list. Its class name serves as both its fragment tag and its
 * back-stack name, so handleFilterSelection, the back key and the home button can all find it and
 * remove it. Taps open records or Medline views, and long presses offer delete, pin and tag
 * actions through dialogs. Pull-to-refresh syncs favorites or notes. siType is set in onCreate,
 * and every later callback branches on it, so only the matching fragment field is non-null.
 */
package com.quanetix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.Savable;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter;
import com.quanetix.android.savables.FavoritesOnlyFilterFragment;
import com.quanetix.android.savables.FavoritesOnlyFragment;
import com.quanetix.android.savables.NotesOnlyFilterFragment;
import com.quanetix.android.savables.NotesOnlyFragment;
import com.quanetix.android.savables.OnSavedItemClickListener;
import com.quanetix.android.savables.RecentsOnlyFragment;
import com.quanetix.android.savables.SavedItem;
import com.quanetix.android.savables.SavedItemFragmentListener;
import com.quanetix.android.savables.Updatable;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.sync.SyncNotes;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.List;

public class SavedItemActivity extends UBActivity implements SavedItemFragmentListener, OnSavedItemClickListener {

	/**
	 * Extra key whose value is a SavedItemType; a missing value falls back to favorites.
	 */
	public static final String SAVED_ITEM_TYPE_ARG = "SAVED_ITEM_TYPE_ARG";
	protected static final String TAG = "FAVS_NEW";

	protected FavoritesOnlyFragment favoritesOnlyFragment = null;
	/**
	 * The current favorites filter and tag, handed to the filter fragment when it opens so it
	 * shows the active choice.
	 */
	protected FavoritesFilterRecyclerAdapter.FilterType activeFavsFilter = null;
	protected String activeFavsTag;


	public enum SavedItemType {
		favorites, notes, recent

	}

	/**
	 * Chooses which fragment exists and which branch each switch below takes.
	 */
	protected SavedItemType siType;

	protected NotesOnlyFragment notesOnlyFragment = null;
	protected NoteFilter activeNoteFilter = null;
	protected RecentsOnlyFragment recentsOnlyFragment = null;

	/**
	 * Prevents a second sync from starting while an earlier one has not yet reported back.
	 */
	protected boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
		String title = getResources().getString(R.string.app_name);
		getSupportActionBar().setTitle(title);

		setContentView(R.layout.favorites_only_cl);
		Bundle extras = getIntent().getExtras();

		FragmentManager fm = getSupportFragmentManager();
		// The enum is read back from the extras by key.
		siType = (SavedItemType) extras.get(SAVED_ITEM_TYPE_ARG);

		if (siType == null || siType == SavedItemType.favorites) {
			siType = SavedItemType.favorites;

			if (favoritesOnlyFragment == null) {
				favoritesOnlyFragment = FavoritesOnlyFragment.newInstance();
				fm.beginTransaction()
						.add(R.id.favorites_fragment_container, favoritesOnlyFragment).commit();

				// The filter starts from the sticky value in the user properties, and the tag
				// starts empty, but only when the favorites fragment is first created here.
				this.activeFavsFilter = PropsLoader.getProperties(this).getFavoritesStickyFilter();
				this.activeFavsTag = "";
			}
		}
		else if (siType == SavedItemType.notes) {
			notesOnlyFragment = NotesOnlyFragment.newInstance();
			fm.beginTransaction()
					.add(R.id.favorites_fragment_container, notesOnlyFragment).commit();
		}
		else if (siType == SavedItemType.recent) {
			recentsOnlyFragment = RecentsOnlyFragment.newInstance();
			fm.beginTransaction()
					.add(R.id.favorites_fragment_container, recentsOnlyFragment).commit();
		}
	}

	@Override
	public void onFilterClick() {
		FragmentManager fm = getSupportFragmentManager();
		String tag = null; // transaction tag
		Fragment frag = null; // fragment to add

		// A filter fragment that is already present leaves tag null, so nothing is added twice;
		// recent items have no filter.
		switch (siType) {
			case favorites:

				frag = fm.findFragmentByTag(FavoritesOnlyFilterFragment.class
						.getName());
				if (frag == null) {
					frag = FavoritesOnlyFilterFragment.newInstance(
							activeFavsFilter, activeFavsTag);
					tag = FavoritesOnlyFilterFragment.class.getName();
				}
				break;
			case notes:

				frag = fm.findFragmentByTag(NotesOnlyFilterFragment.class
						.getName());
				if (frag == null) {
					frag = NotesOnlyFilterFragment.newInstance(activeNoteFilter);
					tag = NotesOnlyFilterFragment.class.getName();
				}
				break;
			case recent:
				break;
		}
		if (tag == null)
			return;
		// The same tag names both the fragment and its back-stack entry, which lets
		// removeFilterFragment find the fragment and pop the entry inclusively.
		fm.beginTransaction()
				.setCustomAnimations(R.anim.slideupinfast, R.anim.slidedownoutfast,
						R.anim.slideupinfast, R.anim.slidedownoutfast)
				.add(R.id.favorites_fragment_container, frag, tag)
				.addToBackStack(tag).commit();
	}

	/**
	 * The runtime type of f decides which list gets the filter; tag applies only to favorites, and
	 * any other type is ignored.
	 */
	public void handleFilterSelection(Object f, String tag) {
		if (f instanceof NoteFilter) {
			this.activeNoteFilter = (NoteFilter) f;
			notesOnlyFragment.setFilterType(activeNoteFilter);

			removeFilterFragment();
		}
		else if (f instanceof FavoritesFilterRecyclerAdapter.FilterType) {
			activeFavsFilter = (FavoritesFilterRecyclerAdapter.FilterType) f;
			this.activeFavsTag = tag;
			favoritesOnlyFragment.setFilterType(activeFavsFilter, activeFavsTag);

			removeFilterFragment();
		}
	}

	/**
	 * Removes the filter fragment, then pops its named back-stack entry so the stack matches what
	 * is on screen.
	 */
	private void removeFilterFragment() {
		FragmentManager fm = getSupportFragmentManager();
		String tag = getFilterFragmentClassName();
		Fragment frag = fm.findFragmentByTag(tag);
		if (frag != null) {
			if (frag.isAdded()) {
				fm.beginTransaction()
						.setCustomAnimations(R.anim.slideupinfast,
								R.anim.slidedownoutfast, R.anim.slideupinfast,
								R.anim.slidedownoutfast).remove(frag).commit();
				fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * Returns null for recent items, which callers read as "no filter fragment".
	 */
	private String getFilterFragmentClassName() {
		String tag = null;
		switch (siType) {
			case favorites:
				tag = FavoritesOnlyFilterFragment.class.getName();
				break;
			case notes:
				tag = NotesOnlyFilterFragment.class.getName();
				break;
			case recent:
				break;
		}
		return tag;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every return from a child activity reloads the visible list, since the opened record or
		// note may have changed.
		switch (siType) {
			case favorites:
				favoritesOnlyFragment.update(true);
				break;
			case notes:
				notesOnlyFragment.update(true);
				break;
			case recent:
				recentsOnlyFragment.update(true);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fm = getSupportFragmentManager();
			String tag = getFilterFragmentClassName();

			if (tag != null) {
				Fragment f = fm.findFragmentByTag(tag);

				// In a single-channel, non-tab setup, back finishes the activity before any open
				// filter is checked; otherwise an added filter is closed first.
				if (!getTabMode() && isSingleChannel(this)) {
					finish();
					return true;
				}
				if (f != null) {
					if (f.isAdded()) { // remove the target fragment
						removeFilterFragment();
						return true;
					}
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Home closes an open filter if there is one; otherwise it finishes with
			// RESULT_FIRST_USER and a go_home extra for the caller, then logs the home-button
			// event.
			if (!getTabMode() && isSingleChannel(this))
				finish();
			else {
				FragmentManager fm = getSupportFragmentManager();
				Fragment frag = fm.findFragmentByTag(getFilterFragmentClassName());
				if (frag != null)
					removeFilterFragment();
				else {
					Intent intent = new Intent();
					intent.putExtra(IntentExtraField.go_home.name(),
							IntentExtraField.go_home.name());
					setResult(RESULT_FIRST_USER, intent);
					finish();

					UBAndroid app = (UBAndroid) getApplication();
					app.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.home_btn, "",
							this.getClass().getSimpleName(), "");
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSearched(String searchString) {
		// Search text is sent only to the favorites fragment.
		favoritesOnlyFragment.setSearchString(searchString);
	}

	@Override
	public void onSavedItemClick(SavedItem item) {
		if (item instanceof Note) {
			// A note is turned into a FavMedRecord with an anchor from its database id (id 42
			// gives "note-42"), then follows the same path as a favorite.
			Note note = (Note) item;
			FavMedRecord fmr = note.toFavMedRec(this);
			fmr.setAnchor("note-" + note.getDBID());
			item = fmr;
		}

		if (item instanceof FavMedRecord) {
			FavMedRecord fmr = (FavMedRecord) item;
			if (fmr.getMedlineSavable() != null) {
				boolean handled = false;
				MedlineDBSavable msav = fmr.getMedlineSavable();
				// A saved search that has a feed URL opens as that feed; any other Medline
				// savable, or a search with no URL, opens through the general Medline call.
				if (msav instanceof SearchData) {
					SearchData sdata = (SearchData) msav;
					String url = ForuProfile.getInstance(this).getSavedSearchFeedUrl(
							this, sdata);
					if (url != null) {
						openMedlineActivity(this, new MedlineCategory(this), sdata, false,
								false, null, null, url);
						handled = true;
					}
				}
				if (!handled)
					openMedlineActivity(this, new MedlineCategory(this),
							fmr.getMedlineSavable());
			}
			else if (fmr.getRecord() != null) {
				Intent intent = new Intent();
				intent.setClass(this, RecordActivity.class);
				intent.putExtra(IntentExtraField.record.name(), fmr.getRecord());
				// Started for a result so that onActivityResult reloads the list when the record
				// view closes.
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void onSavedItemLongClick(SavedItem item) {
		// Notes get a yes/no delete confirmation; every other item is cast to FavMedRecord.
		if (item instanceof Note) {
			final Note n = (Note) item;
			if (n != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String confirmMsg = getString(R.string.remove_note_msg_1)
						+ n.getTitle() + getString(R.string.remove_note_msg_2_default);
				builder.setMessage(confirmMsg);
				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								new NotesDB(SavedItemActivity.this).removeNote(n);
								notesOnlyFragment.update(true);
							}
						});
				builder.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
		else {
			final FavMedRecord fmr = (FavMedRecord) item;
			if (fmr != null && fmr.getSavable() != null) {
				final Savable savable = fmr.getSavable();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				List<String> tags = FavoritesDB.getInstance(this).getTagsForSavable(
						fmr.getSavable());
				// The pin state is read once when the dialog is built, and it sets both the first
				// option's label and what that option does.
				boolean pinned = tags.contains("pin");
				String[] tagStrings = { pinned ? "Unpin Favorite" : "Pin Favorite",
						"Tag favorite", "Remove favorite" };

				builder.setItems(tagStrings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped option's position in tagStrings: 0 toggles
								// the pin, 1 opens tagging, 2 removes the favorite.
								switch (which) {
									case 0:
										if (savable != null) {
											ArrayList<String> tags = new ArrayList<>();
											// A favorite counts as pinned when it carries the
											// "pin" tag, so pinning adds that tag and unpinning
											// removes it.
											tags.add("pin");
											if (pinned)
												FavoritesDB.getInstance(SavedItemActivity.this)
														.removeRecFromSpecificTags(savable, tags,
																true);
											else
												FavoritesDB.getInstance(SavedItemActivity.this)
														.addTagsToDB(savable, tags, true);

											favoritesOnlyFragment.update(false);
										}
										break;

									case 1:
										// open tag selection dialog
										TagDialogView tdv = new TagDialogView(
												SavedItemActivity.this, fmr);
										// The tag dialog reports back through this handler, which
										// reloads the favorites list.
										Handler myHandler = new Handler(new Handler.Callback() {
											@Override
											public boolean handleMessage(Message msg) {
												favoritesOnlyFragment.update(false);
												return false;
											}
										});
										tdv.show(SavedItemActivity.this, myHandler);

										break;

									case 2:
										// Deletes the savable and then its tag links, so it no
										// longer shows under any tag.
										FavoritesDB.getInstance(SavedItemActivity.this)
												.removeSavable(savable);
										FavoritesDB.getInstance(SavedItemActivity.this)
												.removeRecFromAllTags(savable);
										favoritesOnlyFragment.update(false);
										break;
								}
							}
						});

				Dialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Builds a Handler that expects msg.obj to be a FavMedRecord. It shows a removal confirmation
	 * only when that item has a record or a Medline savable. Confirming deletes the record and its
	 * tags, then refreshes the given fragment.
	 */
	public static Handler getFavPopupDialogHandler(final UBActivity activity,
			final Updatable favsOnlyFragment) {
		return new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final FavMedRecord fmr = (FavMedRecord) msg.obj;

				Log.i(TAG, "" + fmr);
				Record rec = fmr.getRecord();
				MedlineDBSavable msdb = fmr.getMedlineSavable();
				if (rec != null || msdb != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					// The second half of the message depends on the creator id read from the
					// properties.
					String confirmMsg = activity.getString(R.string.remove_favorite_msg_1)
							+ fmr.getTitle()
							+ activity
									.getString(PropsLoader
											.getCreatorId(activity)
											.equals("CQfd")
											? R.string.remove_favorite_msg_2_cqfd
											: R.string.remove_favorite_msg_2_default);
					builder.setMessage(confirmMsg);
					builder.setPositiveButton(activity.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FavoritesDB.getInstance(activity).removeRecord(fmr);
									FavoritesDB.getInstance(activity).removeRecFromAllTags(fmr.getSavable());
									favsOnlyFragment.update(false);
								}
							});
					builder.setNegativeButton(activity.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();

				}
				return false;
			}
		});
	}

	@Override
	public void onRefresh() {
		Log.i("UB_SyncFavs", "SavedItemActivity, onRefresh()");
		// Recent items have nothing to sync.
		if (siType == SavedItemType.recent)
			return;

		// Each sync callback reloads its list, stops the swipe spinner and clears isRefreshing,
		// which lets a later pull start a new sync.
		if (!isRefreshing) {
			final SyncFavorites sf;
			final SyncNotes sn;
			switch (siType) {
				case favorites:
					sf = SyncFavorites.getSyncFavorites(SavedItemActivity.this);
					sf.sync(true, new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							favoritesOnlyFragment.update(true);
							if (swipeLayout != null)
								swipeLayout.setRefreshing(false);
							isRefreshing = false;
							return false;
						}
					}));

					break;
				case notes:
					sn = SyncNotes.getSyncNotes(SavedItemActivity.this);
					sn.sync(true, new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							notesOnlyFragment.update(true);
							if (swipeLayout != null)
								swipeLayout.setRefreshing(false);
							isRefreshing = false;
							return false;
						}
					}));

					break;
			}
		}
		// Marks a sync as under way until one of the callbacks above clears the flag.
		isRefreshing = true;

	}

	@Override
	public void onRefreshed() {
		// not implemented
	}

}
