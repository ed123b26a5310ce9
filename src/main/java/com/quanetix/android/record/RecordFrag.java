/*
 * Shows one Record, passed in the fragment arguments, in a tablet record view and opens two kinds
 * of dialog over it: a sections index anchored to the bottom and a crosslinks list anchored
 * top-right. onCreate reads the record and its category, and for a ContentCategory index record
 * builds a sections adapter; onCreateView inflates the layout, wires a RecordViewTablet to nine
 * message handlers and hands it the record. Seven of those handlers do nothing; the data-loaded
 * handler turns delivered sections or crosslinks into a dialog and toggles it, and the
 * sections-index handler moves the view to a chosen section. The fields dialog, siv and recordView
 * are shared by the handlers, the dialog builders and onDestroyView.
 */
package com.quanetix.android.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.glimpse.GlimpseSearcher;
import com.quanetix.android.model.RecordListModel;
import com.quanetix.android.model.SectionsIndexAdapter;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.RecordViewTablet;
import com.quanetix.android.view.SectionsIndexView;

import java.util.ArrayList;

public class RecordFrag extends Fragment {
    public final static String TAG = "UB_RecordFrag";

    /**
     * Bundle key for the Parcelable record; without it record stays null and onCreateView returns
     * no view.
     */
    public final static String PARAM_RECORD = "record";

    private Record record;
    private Category cat;
    /**
     * Holds at most one dialog at a time, sections or crosslinks, replaced by each setup call and
     * dismissed on selection or in onDestroyView.
     */
    private Dialog dialog = null;
    /**
     * Set only by setupSectionsDialog, so the sections handler updates it only after a sections
     * dialog has been built.
     */
    private SectionsIndexView siv = null;
    private RecordViewTablet recordView = null;

    /**
     * Built in onCreate when possible, then rebuilt from the delivered rows each time a sections
     * dialog is set up.
     */
    private SectionsIndexAdapter sectionsIndexAdapter = null;
    private GlimpseSearcher glimpseSearcher = null;

    /**
     * Returns a fragment with no arguments; the caller must set a bundle holding PARAM_RECORD
     * before onCreate, or record stays null.
     */
    public static RecordFrag newInstance() {
        return new RecordFrag();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();

        if (args != null) {
            this.record = args.getParcelable(PARAM_RECORD);
            if (record != null) {
                Context context = getContext();
                this.cat = record.getCategory(context);
                if (cat != null) {
                    // The adapter is built only when both the category and the record have the
                    // index types; otherwise sectionsIndexAdapter stays null here.
                    if ((cat instanceof ContentCategory) && (record instanceof IndexRecord)) {
                        IndexRecordSection iRecSec = ((IndexRecord) record).getSections(context);
                        if (iRecSec != null) {
                            // Level styles are initialised on the category right after the adapter
                            // that uses it is built, the same order setupSectionsDialog keeps.
                            sectionsIndexAdapter = new SectionsIndexAdapter(context,
                                    iRecSec.flatten(), (ContentCategory) cat);
                            ((ContentCategory) cat).initSectionsIndexLevelStyles();
                        }
                    }
                } else Log.e("jjj", "RecordFrag onCreate, cat is null");
            } else Log.e("jjj", "RecordFrag onCreate, record is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle state) {

        // Throws ClassCastException if the host is a non-null activity other than UBActivity.
        UBActivity activity = (UBActivity) getActivity();
        LinearLayout llRoot = null;

        // With no activity or no record the method returns null, so the fragment has no view and
        // recordView stays null.
        if (activity != null && record != null) {
            llRoot = (LinearLayout) inflater.inflate(R.layout.record_view_ll_tab,
                    container, false);

            // record view object
            this.recordView = new RecordViewTablet(activity, llRoot,
                    recordViewNavHandler, recordViewDataLoadedHandler,
                    recordViewUpdateActionBarHandler,
                    recordViewUpdateNotesHandler,
                    recordViewUpdateSectionsIndexHandler,
                    recordViewUpdateSectionsIndexNewRecordHandler,
                    recordViewFtsHandler, recordViewDisplayGlimpseHandler,
                    recordViewMedlSearchHandler);

            recordView.setRecord(record);
        }

        return llRoot;
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing after its view is gone would leak its window, so it is dismissed
        // before the view is torn down.
        if (dialog != null) dialog.dismiss();
        super.onDestroyView();
    }

    //--Listeners-------------------------------------------------------------------------

    private Handler recordViewNavHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Returning false lets the Handler's own handleMessage run as well, which by
                    // default does nothing, so this message is ignored.
                    return false;
                }
            });

    // shows the sections or crosslinks dialog once RecordView has delivered the data
    private Handler recordViewDataLoadedHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle b = msg.getData();
                    // Sections take precedence: the crosslinks list is read only when the bundle
                    // holds no sections tree.
                    IndexRecordSection sectionsArray = b.getParcelable(RecordView.BundleKey.SECTIONS_ARRAY.name());
                    if (sectionsArray != null) {
                        setupSectionsDialog(sectionsArray.flatten());
                        // Setup replaces dialog with a new one that is not yet showing, so the
                        // toggle in showDialog shows it.
                        showDialog();
                    } else {
                        ArrayList<Parcelable> crosslinksArray = b.getParcelableArrayList(
                                 RecordView.BundleKey.CROSSLINKS_ARRAY.name());
                        if (crosslinksArray != null) {
                            setupCrosslinksDialog(crosslinksArray);
                            showDialog();
                        }
                    }
                    return false;
                }
            });

    private Handler recordViewUpdateActionBarHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    private Handler recordViewUpdateNotesHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    private Handler recordViewUpdateSectionsIndexHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // msg.obj carries the section id as a String, and arg1 equal to 1 asks for the
                    // open dialog to be dismissed after the move.
                    String nsaID = (String) msg.obj;
                    boolean doDismiss = (msg.arg1 == 1);

                    if (recordView != null) {
                        // The record view moves to the section before the dialog and index view
                        // are touched, so a failure below does not undo the move.
                        recordView.setSection(nsaID);
                        if (doDismiss && dialog != null) dialog.dismiss();

                        if (siv != null) {
                            try {
                                // strip the "page" prefix before handing the id to the sections view
                                nsaID = nsaID.replaceAll("page", "");
                                // replaceAll removes every occurrence of the literal "page", so
                                // for example "page12" becomes "12"; a NumberFormatException is
                                // only logged, and nothing else in the try is skipped.
                                siv.updateView(nsaID);
                            } catch (NumberFormatException ne) {
                                Log.e(TAG, "" + ne.getMessage());
                                // skip remaining ops
                            }
                        }
                    }
                    return false;
                }
            });

    private Handler recordViewUpdateSectionsIndexNewRecordHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                   return false;
                }
            });

    private Handler recordViewFtsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private Handler recordViewDisplayGlimpseHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    private Handler recordViewMedlSearchHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

    //--Dialogs---------------------------------------------------------------------------

    private void setupSectionsDialog(ArrayList<IndexRecordSection> flatSecArray) {

        // Dismissing first means a showing dialog is never orphaned when the field is reassigned
        // below.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        FragmentActivity activity = getActivity();
        // With any other host nothing is built and dialog keeps its previous value.
        if (activity != null && (activity instanceof UBActivity)) {
            UBActivity ubActivity = (UBActivity) activity;
            dialog = new Dialog(activity, R.style.DialogSlideAnim);

            // cat must be a ContentCategory here or the cast throws. The same handler serves both
            // callback slots; the rows are the shown record's, which a link may have changed.
            sectionsIndexAdapter = new SectionsIndexAdapter(activity, flatSecArray, (ContentCategory) cat);
            ((ContentCategory) cat).initSectionsIndexLevelStyles();
            // The index view gets the same handler twice, so either callback from it reaches
            // recordViewUpdateSectionsIndexHandler.
            siv = new SectionsIndexView(ubActivity, sectionsIndexAdapter,
                    recordViewUpdateSectionsIndexHandler, (ContentCategory) cat,
                    recordViewUpdateSectionsIndexHandler);

            dialog.setContentView(siv);
            dialog.setTitle(getString(R.string.sections));
            dialog.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);

            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is three inches capped at the screen height less 40 px: at 320 dpi and 1200
            // px high it is min(960, 1160) = 960; at 800 px high it is 760.
            wmlp.height = Math.min(3 * metrics.densityDpi,
                    metrics.heightPixels - 40);
            wmlp.gravity = Gravity.BOTTOM;
            wmlp.dimAmount = 0.5f;
            // Plain assignment replaces every existing window flag, leaving only the dim flag that
            // dimAmount needs.
            wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(wmlp);
        }
    }

    private void setupCrosslinksDialog(ArrayList<Parcelable> crossLinksArray) {

        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof UBActivity)) {
            dialog = new Dialog(activity, R.style.right_arrow_dialog_style);

            // Inflated with a null root, so layout parameters on the template's root element are
            // not applied.
            LinearLayout llTemplate = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.crosslinks_ll, null);

            ListView crosslinksListView = llTemplate
                    .findViewById(R.id.crosslinks_lv);

            RecordListModel rla = new RecordListModel(activity);

            rla.setRecs(crossLinksArray);
            crosslinksListView.setAdapter(rla);

            crosslinksListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // parent is the adapter view

                            RecordListModel rla = (RecordListModel) parent.getAdapter();
                            // Items are cast to Record, so every entry handed to setRecs must be a
                            // Record or the click throws.
                            Record rec = (Record) rla.getItem(position);
                            if (recordView != null) {
                                recordView.setRecord(rec);
                            }
                            // dialog is read when the click happens, so it dismisses whichever
                            // dialog the field holds at that moment.
                            dialog.dismiss();
                        }
                    });

            // Window features must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(llTemplate);
            dialog.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams wmlp = dialog.getWindow()
                    .getAttributes();

            DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);

            // Scale against the 160 dpi baseline, so the offsets below act like
            // density-independent pixels.
            float densityScale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;

            // At 320 dpi the scale is 2.0: the window is 640 by 800 px (2 by 2.5 inches), placed
            // 216 px in from the right edge and 174 px down from the top.
            wmlp.width = 2 * metrics.densityDpi;
            wmlp.height = (int) (2.5 * metrics.densityDpi);
            wmlp.x = (int) (108 * densityScale);
            wmlp.y = (int) (87 * densityScale);
            wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wmlp.dimAmount = 0.5f;
            // FLAG_LAYOUT_NO_LIMITS allows those offsets to push the window past the screen edges.
            wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(wmlp);
        }
    }

    /**
     * Toggles the current dialog: dismisses it if showing, shows it otherwise, and does nothing
     * when none exists.
     */
    private void showDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Indicate whether a find dialog is currently displayed.
     */
    public boolean getShowingFind() {
        // Reports false until a record view exists, that is, before onCreateView has built one.
        boolean result = false;
        if (recordView != null) {
            result = recordView.getShowingFind();
        }
        return result;
    }

    /**
     * Update the buttons in the action bar to match the current state of the RecordView.
     */
    public void refreshActionBar() {
        // Does nothing when onCreateView returned no view.
        if (recordView != null) recordView.refreshActionBar();
    }


    public void actionModeStarted(Context context, ActionMode actionMode) {

        Menu menu = actionMode.getMenu();
        // The menu is cleared before anything else, so while the find dialog is showing the action
        // mode keeps an empty menu.
        if (menu != null) menu.clear();

        // get rid of the other action icons if the find dialog is being displayed
        if (recordView != null && !recordView.getShowingFind()) {

            // glimpseSearcher is not assigned anywhere in this class, so this stays false and the
            // glimpse item stays hidden.
            boolean showGlimpse = glimpseSearcher != null;
            boolean showNotes = UBActivity.hasNotesResource(context);
            boolean showFTS = UBActivity.hasFulltextSearch();

            MenuInflater menuInflater = new MenuInflater(context);
            // The whole action set is inflated, then each optional item is hidden or shown by the
            // three checks above.
            menuInflater.inflate(R.menu.rec_view_action, menu);

            menu.findItem(R.id.action_glimpse).setVisible(showGlimpse);
            menu.findItem(R.id.action_note).setVisible(showNotes);
            menu.findItem(R.id.action_fts).setVisible(showFTS);

        }
    }
}
