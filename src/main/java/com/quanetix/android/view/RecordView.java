/*
 * Displays a record's HTML in a WebView with JavaScript enabled, and appends the record's notes as
 * ubnote links. The constructor maps callback types to local Handlers given to RecordViewClient.
 * Each handler acts first: it loads a new record, opens the note editor, starts an intent, scrolls
 * to the anchor or clears find highlights. For new records, sections and navigation it then
 * forwards a copy of the message to the caller's handler. setRecord loads a page; when loading
 * finishes, the view scrolls to the record's anchor and starts find-in-page for its search string.
 */
package com.quanetix.android.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.WebActivity;
import com.quanetix.android.billing.Billing;
import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.record.RecordViewClient.CallbackType;

import java.util.HashMap;

/**
 * Shows a record in a WebView, with the record's notes as links, and acts on what its
 * RecordViewClient sends before telling the matching outer handler.
 */
public class RecordView {

    /**
     * Keys of the Bundle carried by navigation and data messages. navigate tests them in a fixed
     * order, so when several keys are present only the first one found is acted on.
     */
    public enum BundleKey {
        SECTIONS_ARRAY, CROSSLINKS_ARRAY, MEDLINE_LINK, NOTE_ID, IMAGE_LINK_INFO, MAILTO, PHONE,
        AUDIO_MEDIA_URL, VIDEO_MEDIA_URL, INTERNAL_WEB_LINK, WEB_LINK, BUY_ACTION
    }

    protected final UBActivity activity;
    protected final WebView webView;
    protected final RecordViewClient client;
    protected final Handler dataLoadedHandler, updateActionBarHandler;
    /**
     * Null until setRecord runs. The loading_finished and note-save handlers dereference it, so a
     * record must be set before either one fires.
     */
    protected Record record = null;
    /**
     * True while find-in-page highlights are shown. It is set after loading and cleared by
     * close_dialog and by each setRecord.
     */
    private boolean showingFind = false;

    public RecordView(UBActivity activity, LinearLayout layout, final Handler navHandler, Handler dataLoadedHandler,
            Handler updateActionBarHandler, final Handler updateNotesHandler, final Handler updateSectionsIndexHandler,
            final Handler newRecordHandler, Handler ftsHandler, Handler displayGlimpseHandler, Handler medlSearchHandler) {
        this.activity = activity;
        this.dataLoadedHandler = dataLoadedHandler;
        this.updateActionBarHandler = updateActionBarHandler;
        webView = layout.findViewById(R.id.record_wv);
        webView.getSettings().setJavaScriptEnabled(true);

        // Handlers built this way use the constructing thread's Looper, so the constructor has to
        // run on a thread that has one, such as the UI thread.
        HashMap<CallbackType, Handler> handlers = new HashMap<>();
        handlers.put(CallbackType.new_rec, new Handler(msg -> {
            setRecord((Record) msg.obj);
            // The record is loaded before the message is forwarded, so the outer handler sees the
            // new page already in place.
            return tell(newRecordHandler, msg);
        }));
        // the outer handler moves to the section (setSection) and marks it in the sections index
        handlers.put(CallbackType.new_section, new Handler(msg -> tell(updateSectionsIndexHandler, msg)));
        handlers.put(CallbackType.note_edit, new Handler(msg -> {
            // msg.obj carries the note id as a decimal string. A string that is not a number
            // throws NumberFormatException here.
            editNote(Integer.parseInt((String) msg.obj), updateNotesHandler);
            return true;
        }));
        handlers.put(CallbackType.navigation, new Handler(msg -> {
            navigate(msg.getData());
            return tell(navHandler, msg);
        }));
        handlers.put(CallbackType.loading_finished, new Handler(msg -> {
            // the page is there: go to the record's anchor and highlight its search string
            setSection(record.getAnchor());
            if (!TextUtils.isEmpty(record.getSearchString())) {
                // findAllAsync highlights every match of the search string. showingFind lets
                // getShowingFind report that highlights are up.
                webView.findAllAsync(record.getSearchString());
                showingFind = true;
            }
            refreshActionBar();
            return true;
        }));
        handlers.put(CallbackType.close_dialog, new Handler(msg -> {
            webView.clearMatches();
            showingFind = false;
            refreshActionBar();
            return true;
        }));
        client = new RecordViewClient(activity, handlers);
        webView.setWebViewClient(client);
    }

    /**
     * A message being dispatched is marked in use and is recycled once this callback returns, so
     * it cannot be sent again. Instead a copy with the new target is sent. Returning true tells
     * the dispatching Handler the message was handled.
     */
    private static boolean tell(Handler handler, Message msg) {
        Message copy = Message.obtain(msg);
        copy.setTarget(handler);
        copy.sendToTarget();
        return true;
    }

    public void setRecord(Record rec) {
        record = rec;
        showingFind = false;
        client.setCurrentRecord(rec);
        // Each note becomes a link with id "note-<id>", so setSection("note-5") can scroll to it,
        // and an href on the ubnote scheme. htmlEncode makes markup inside a note's text show as
        // plain text.
        StringBuilder html = new StringBuilder(rec.getHtml(activity));
        for (Note note : new NotesDB(activity).getNotesForRecord(rec.getCode()))
            html.append("<p><a id=\"note-").append(note.getDBID()).append("\" href=\"ubnote://?noteid=")
                    .append(note.getDBID()).append("\">").append(TextUtils.htmlEncode(note.getText())).append("</a></p>");
        webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
        // Every record shown this way is added to the recents that RecentsOnlyFragment lists.
        FavoritesDB.getInstance(activity).addRecent(rec);
        refreshActionBar();
    }

    // moves to an anchor: "page3", "#page3" or a note's "note-5"
    public void setSection(String section) {
        // Null or empty does nothing. Every "#" is removed, so both "#page3" and "page3" become
        // location.hash='page3'.
        if (!TextUtils.isEmpty(section))
            webView.loadUrl("javascript:location.hash='" + section.replace("#", "") + "'");
    }

    public boolean getShowingFind() {
        return showingFind;
    }

    public void refreshActionBar() {
        updateActionBarHandler.sendEmptyMessage(0);
    }

    private void editNote(final int noteId, final Handler updateNotesHandler) {
        final NotesDB notes = new NotesDB(activity);
        final EditText text = new EditText(activity);
        // The dialog opens with the note's current text so it can be edited.
        text.setText(notes.getNote(noteId).getText());
        new AlertDialog.Builder(activity).setTitle(R.string.edit_note).setView(text)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    notes.updateText(noteId, text.getText().toString());
                    // Reloading the same record redraws the note links with the saved text.
                    // updateNotesHandler then receives the note id as the message's what.
                    setRecord(record);
                    updateNotesHandler.sendEmptyMessage(noteId);
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Turns a navigation Bundle into at most one action. Mail, dial, web, internal web, audio,
     * video, image and Medline keys each build an intent that is started at the end. BUY_ACTION
     * starts no intent and shows a dialog with the product id if the purchase does not go through.
     */
    private void navigate(Bundle b) {
        Intent intent = null;
        if (b.containsKey(BundleKey.MAILTO.name()))
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(b.getString(BundleKey.MAILTO.name())));
        else if (b.containsKey(BundleKey.PHONE.name()))
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(b.getString(BundleKey.PHONE.name())));
        else if (b.containsKey(BundleKey.WEB_LINK.name()))
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString(BundleKey.WEB_LINK.name())));
        else if (b.containsKey(BundleKey.INTERNAL_WEB_LINK.name()))
            intent = web(b.getString(BundleKey.INTERNAL_WEB_LINK.name()), null);
        else if (b.containsKey(BundleKey.AUDIO_MEDIA_URL.name()))
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(b.getString(BundleKey.AUDIO_MEDIA_URL.name())), "audio/*");
        else if (b.containsKey(BundleKey.VIDEO_MEDIA_URL.name()))
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(b.getString(BundleKey.VIDEO_MEDIA_URL.name())), "video/*");
        else if (b.containsKey(BundleKey.IMAGE_LINK_INFO.name())) {
            String[] image = b.getStringArray(BundleKey.IMAGE_LINK_INFO.name());
            intent = web("file:///android_asset/images/" + image[0] + "/" + image[1], image[2]);
        } else if (b.containsKey(BundleKey.MEDLINE_LINK.name())) {
            Uri link = Uri.parse(b.getString(BundleKey.MEDLINE_LINK.name()));
            // Only the id and title query parameters of the link are used. A link ending
            // "?id=123&title=T" opens the Medline base URL plus "medline/citation?id=123", with
            // the title T.
            intent = web(new MedlineCategory(activity).getBaseUrl() + "medline/citation?id=" + link.getQueryParameter("id"),
                    link.getQueryParameter("title"));
        } else if (b.containsKey(BundleKey.BUY_ACTION.name())) {
            InAppAction action = b.getParcelable(BundleKey.BUY_ACTION.name());
            if (!Billing.purchase(activity, action))
                UBActivity.showMessageDialog(activity, activity.getString(R.string.purchase_not_completed, action.getProductId()), null);
        }
        if (intent != null)
            activity.startActivity(intent);
    }

    /**
     * Opens WebActivity with the url extra. The title extra may be null, as it is for internal web
     * links.
     */
    private Intent web(String url, String title) {
        return new Intent(activity, WebActivity.class).putExtra(UBActivity.IntentExtraField.url.name(), url)
                .putExtra(Intent.EXTRA_TITLE, title);
    }
}
