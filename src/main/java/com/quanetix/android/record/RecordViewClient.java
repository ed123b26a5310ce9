/*
 * Routes each link tapped in a record WebView to its destination: notification URIs, Medline
 * citation links, purchase buttons, note links, in-page script calls, database searches, media
 * pages, and ordinary record or web links. shouldOverrideUrlLoading tests the URL against these
 * kinds in a fixed order. Most branches fill one Bundle and send it as a Message to the Handler
 * that the owning screen registered for a CallbackType. The record set through setCurrentRecord
 * decides whether a record link opens a new record or only jumps to a section. Static helpers
 * classify media links, probe a tapped URL for mail, phone or web targets, and fetch a citation
 * title as JSON.
 */
package com.quanetix.android.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ExamActivity;
import com.quanetix.android.NotifActivity;
import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.WebActivity;
import com.quanetix.android.billing.Billing;
import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.images.BundleImage;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.notes.Note;
import com.quanetix.android.utility.PalmHelper;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.UBUrl;
import com.quanetix.android.view.RecordView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordViewClient extends WebViewClient {	
	public static final String TAG = "UB_RecordViewClient";
	/**
	 * Keys of the handler map, one per event the client reports. A key with no registered handler
	 * makes the event silently dropped, because every send checks for null first.
	 */
	public enum CallbackType {
	    note_edit,
	    new_rec,
	    new_section,
	    navigation,
	    loading_finished,
	    close_dialog
    }
	
	// handlers 
    private HashMap<CallbackType,Handler> handlers;

    // current record
    private Record curRec = null;
    
    private UBActivity activity = null;
    
    /**
     * Prefixes are matched with startsWith, so ubjs: and searchdb: links are recognised only at
     * the very start of the URL.
     */
    public static final String FTS_PREFIX = "fts:";
    public static final String SEARCH_DB_PREFIX = "searchdb:";
    public static final String SECTIONS_INDEX_PREFIX = "sectionindex";
    public static final String UBJS_PREFIX = "ubjs:";
    public static final String NOTE_PREFIX = "ubnote:";
    public static final String GLIMPSE_PREFIX = "ubglimpse:";
    public static final String COPY_PREFIX = "ubcopy:";
    public static final String MEDLSEARCH_PREFIX = "medlsearch:";
    
    /**
     * Null here makes a record link build a fresh Record from its URL instead of comparing it with
     * the record on screen.
     */
    public void setCurrentRecord(Record rec){
    	this.curRec = rec;
    }
    
    
    /**
     * The map is kept by reference, so later addHandler calls and the caller's own puts act on the
     * same map.
     */
    public RecordViewClient(UBActivity activity, HashMap<CallbackType,Handler> handlers){
    	super();
    	this.activity = activity;
    	this.handlers = handlers;
    }
	
	/**
	 * Every path returns true, so the WebView never loads a tapped URL itself; all navigation goes
	 * through handlers or started activities.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean navigate = false;
		
		url = url.replace("batman:", "");
		// One Bundle is filled by the chosen branch and is also captured by the asynchronous
		// callbacks below, which send it later.
		Bundle bundle = new Bundle();
		
		Log.i("ub","url: "+ url);
	
		
		// URIs that NotifActivity recognises win over every other kind and start their activity at
		// once.
		Intent intent = NotifActivity.handleCustomUri(url,this.activity.getApplicationContext());
		if (intent != null){
			this.activity.startActivityForResult(intent, 0);
			return true;
		}
		
		MedlineCategory medlCat = new MedlineCategory(activity);
		
		// A Medline link with no PMID matches none of the branches below and ends with navigate
		// still false, so nothing happens.
		if (medlCat.getMedlineEnabled() && MedlineCategory.isMedlineUrl(url)){		
			String pmid = MedlineCategory.getPMIDFromUrl(url);
			if (pmid!=null) {
				
				// The title arrives later on this thread's looper; only then is the navigation
				// message sent.
				getCitationTitleFromJSONGivenPMID(activity,medlCat,pmid,new Handler(new Handler.Callback(){
					public boolean handleMessage(Message msg) {
						String citTitle = (String) msg.obj;
						bundle.putString(RecordView.BundleKey.MEDLINE_LINK.name(), "viewcit://?id="+pmid+"&title="+citTitle);
						Handler handler = handlers.get(CallbackType.navigation);
						if (handler != null){
							Message message = new Message();
							message.setData(bundle);
							handler.sendMessage(message);
						}
						return false;
					}

				}));
				
				return true;
			}
		} else if (!medlCat.getMedlineEnabled() && MedlineCategory.isMedlineUrl(url)){
			// medline info is disabled: open the link as a web page
			if (url.startsWith("viewdb://")) {
				PropsLoader pl = PropsLoader.getProperties(this.activity);            
    			url = MedlineCategory.convertViewDBUrlToHttpNew(pl.getBaseUrl(this.activity), url);
			}

			Intent webIntent = new Intent();
			webIntent.setClass(this.activity, WebActivity.class);
			webIntent.putExtra(UBActivity.IntentExtraField.url.name(), url);
			webIntent.putExtra(UBActivity.IntentExtraField.category.name(), medlCat);
			// Request code 1, unlike the 0 used for notification and exam screens, lets the result
			// handler tell the web page apart.
			this.activity.startActivityForResult(webIntent, 1);
			
			return true;
		} else if (Billing.isBuyUrl(url)){
			// An empty product id means the button named none, as the check inside the callback
			// relies on.
			String buttonProductId = Billing.getProductIdFromCatalogButton(url);
			Log.i(TAG, "productIdFromUrl: ["+buttonProductId+"]");
			Billing.getInAppActions(activity, new Handler(new Handler.Callback() {
				   
				@Override
				public boolean handleMessage(Message msg) {
                    Bundle callbackBundle = msg.getData();
                    // arg1 values 1 and 2 each mean no actions were found and select one of two
                    // message texts; any other value reads the action list.
                    if (msg.arg1 == 1) {
                            UBActivity.showMessageDialog(activity, activity.getString(R.string.no_actions_message_unbound), null);
                    } else if (msg.arg1 == 2) {
                            UBActivity.showMessageDialog(activity, activity.getString(R.string.no_actions_message_google), null);
                    } else {
                            ArrayList<InAppAction> actions = callbackBundle.getParcelableArrayList("ACTION_LIST");
                            if (actions != null && actions.size() > 0) {
                                for (InAppAction action: actions) {
                                	Log.i("jjj"," RecordViewClient iaa: " + action.toString());
                                	// Only the first purchase or catalog action in the list is
                                	// sent; returning from handleMessage ends the loop.
                                	if (action.getType()==InAppAction.InAppActionType.purchase ||
                                		action.getType()==InAppAction.InAppActionType.catalog){
                                		// a catalog button's own product id takes precedence
                                		if (action.getType()==InAppAction.InAppActionType.catalog &&
                                				!buttonProductId.equals(""))
                                			action.setProductId(buttonProductId);
                                		bundle.putParcelable(RecordView.BundleKey.BUY_ACTION.name(), action);
                                		Handler handler = handlers.get(CallbackType.navigation);
            							if (handler != null){
            								Message message = new Message();
            								message.setData(bundle);
            								handler.sendMessage(message);
            							}
            							return false;	
                                	}
                                }
                            }
                    }
					return false;
				}

              
            }));
		} else if (Note.isNoteUrl(url)){
			// The note id goes both in message.obj and in the bundle under NOTE_ID; it is null
			// when the noteid parameter is missing.
			String noteId = Uri.parse(url).getQueryParameter("noteid");
			bundle.putString(RecordView.BundleKey.NOTE_ID.name(), noteId);
			Handler handler = handlers.get(CallbackType.note_edit);
			if (handler != null){
				Message message = new Message();
				message.obj = noteId;
				message.setData(bundle);
				handler.sendMessage(message);
			}
			return true;
		} else if (isUBJSUrl(url)){
			// Keeps what follows the last "ubjs:", so "ubjs:foo" loads
			// javascript:android.onData('ubjs:' + foo()); which calls the page's foo and passes
			// the joined string back. This branch then falls through with navigate false.
			String command = 
				"ubjs:' + " + 
				url.substring(url.lastIndexOf("ubjs:")+5);
			view.loadUrl(" javascript:android.onData('"+ command + "());");
		} else if (isSearchDBUrl(url)) {
			
			Uri uri = Uri.parse(url);
			
			SearchData data;
			try{
				// The query part is parsed into SearchData; a parse failure is logged and the link
				// is swallowed.
				data = new SearchData(uri.getQuery());
			}catch(ParseException ex){
				Log.e(TAG, ex.getMessage());
				return true;
			}

			MedlineCategory cat = new MedlineCategory(this.activity);
			UBActivity.openMedlineActivity(this.activity, cat, data);
			return true;
		} else if (url.startsWith("http") && url.matches(".*cmd=(audio|video).*") && connectivityCheck(activity)) {
			// the media page is read off the UI thread, then its link, or the page, goes on as in hitTest
			final String page = url;
			// The page is downloaded on a worker thread. With no single link found, the page
			// itself is sent as an internal or external web link. Otherwise the link is sent under
			// the video key when flagged as video and under the audio key for anything else.
			new Thread(() -> {
				StringBuilder extension = new StringBuilder();
				String link = extractMediaLink(page, extension);
				bundle.putString((link == null ? (UBUrl.useInternalBrowser(activity, page) ? RecordView.BundleKey.INTERNAL_WEB_LINK : RecordView.BundleKey.WEB_LINK)
						: extension.toString().equals(FLAG_IS_VIDEO) ? RecordView.BundleKey.VIDEO_MEDIA_URL : RecordView.BundleKey.AUDIO_MEDIA_URL).name(), link == null ? page : link);
				// close_dialog gets its message before navigation, and both carry the same bundle;
				// Message.obtain with a missing handler has no target, so that send is skipped.
				for (CallbackType type : new CallbackType[]{CallbackType.close_dialog, CallbackType.navigation}) {
					Message message = Message.obtain(handlers.get(type));
					message.setData(bundle);
					if (message.getTarget() != null) message.sendToTarget();
				}
			}).start();
			return true;
		} else {

			// Result -1 means no connection and the dialog is already shown. Result 0 means the
			// URL is not http, mail or phone. Result 1 means the bundle now holds the target.
			int result = hitTest(activity,view,url,bundle,true,true);
			
            // The dialog is closed whatever the result, before acting on it.
            Handler handler = handlers.get(CallbackType.close_dialog);
            if (handler != null){
            	handler.sendMessage(new Message());
            }
            
            switch(result){
            case -1:
                // no connection
                break;
                
            case 0:
            	// some other link
            	
            	if ((!url.startsWith("img:") && !url.startsWith("cat:") && !BundleImage.isProperImageUrl(url))) {
            		RecordUrl rurl;
            		String anchor = "";
            		
            		// strip the anchor off the record code, unless it is a page anchor
                	if (url.contains("#") && !url.contains("#page")){
                		anchor = RecordUrl.getAnchorFromURL(url);
                		url = RecordUrl.getRecordCodeFromURL(url);
                		rurl = new RecordUrl(url);
                	} else {
                		rurl = new RecordUrl(url);
                	}
    				
    				IndexRecord newIdxRec = new IndexRecord(rurl,null);
    				newIdxRec.setAnchor(anchor);
            		
                		// Type 2 opens the exam screen with the record and the raw link; every
                		// other type goes on to normal record linking.
                		int type = newIdxRec.getType(activity);
            			switch (type) {
            			
            			case 2: // exam
            				Intent examIntent = new Intent();
            				examIntent.setClass(activity,ExamActivity.class);
            				examIntent.putExtra(UBActivity.IntentExtraField.record.name(),newIdxRec);
            				 examIntent.putExtra(UBActivity.IntentExtraField.exam_link.name(),url);
            				activity.startActivityForResult(examIntent,0);
            				return true;
            			}
                    	
                		Record nextRec;
                		
                		if (curRec == null){
                			nextRec = Record.createRecord(activity, url, null, null);
                			if (nextRec !=null){
                				this.linkToRecord(nextRec);
                			}
                		} else if (curRec instanceof IndexRecord){
                			
                			// An anchor-only link, or a URL left empty after stripping, jumps to a
                			// section; an empty URL is rebuilt as "#" plus its anchor.
                			if (!url.startsWith("#") && url.equals("")==false) {
                    			// The same record only scrolls to the new section; a different one
                    			// is opened as a new record.
                    			if (((IndexRecord)curRec).isSameAs(newIdxRec)==false){
                                    this.linkToRecord(newIdxRec);
                    			} else {
                    				this.linkToSection(newIdxRec.section);
                    			}
                				
                			} else {
                				String sectionName = "";
                				if (url.equals("")){
                					sectionName = "#"+anchor;
                				} else { 
                					sectionName = url;
                				}
                				this.linkToSection(sectionName);
                			}

                		} else if (curRec instanceof Journal){
                			// Inside a journal the link's TOC picks the article to open. For any
                			// other record type nothing is sent, though the tap is still consumed.
                			RecordUrl rUrl = new RecordUrl(url);
                			Record rec = ((Journal)curRec).getArticle(rUrl.getToc());
                			this.linkToRecord(rec);
                		}    
                		return true;                              
            			
            		} else {
            		
                		// Image and category links send navigation. The image's three-part info is
                		// added only when processImageUrl yields exactly three parts.
                		String imageInfo[] = BundleImage.processImageUrl(url);
                	
                		if (imageInfo!=null && imageInfo.length==3){
                			bundle.putStringArray(RecordView.BundleKey.IMAGE_LINK_INFO.name(), imageInfo);
                		}
            	
                		navigate = true;
            		}
            		
            	
            	break;
            case 1:
            	// there is a link, display UI
            	navigate = true;
            	
            	break;
            }
        
        }
        
		// navigate is set only for image or category links and for a hitTest result of 1.
		if (navigate){
			Handler handler = handlers.get(CallbackType.navigation);
			if (handler != null){
				Message message = new Message();
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
		
		return true;
		
	}
	
	
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// Sends an empty message, so the handler learns only that a page finished, not which one.
		Handler handler = handlers.get(CallbackType.loading_finished);
		if (handler != null){
			Message message = new Message();
			handler.sendMessage(message);
		}
		
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		
		Log.i(TAG,"onLoadResource, url: " + url);
		
		super.onLoadResource(view, url);
	}



	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		
		Log.i(TAG,"shouldInterceptRequest, url: " + url);
		
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * Left empty and without calling super, so scale changes are ignored.
	 */
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
	}

	/**
	 * Sends the record as message.obj to the new_rec handler; the Journal branch can pass whatever
	 * getArticle returned.
	 */
	private void linkToRecord(Record rec){
		Handler handler = handlers.get(CallbackType.new_rec);
		if (handler != null){
			Message message = new Message();
			message.obj = rec;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Sends the section link text, such as "#sec2", as message.obj to the new_section handler.
	 */
	private void linkToSection(String link){
		Handler handler = handlers.get(CallbackType.new_section);
		if (handler != null){
			Message message = new Message();
			message.obj = link;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Flags that extractMediaLink writes into its StringBuilder; callers compare only with
	 * FLAG_IS_VIDEO, so anything else counts as audio.
	 */
	private static final String FLAG_IS_AUDIO = "a",
			FLAG_IS_VIDEO = "v";
	
	/**
	 * Only the last eight characters, lowercased, are checked. "song.MP3" matches, but
	 * "song.mp3?t=1" ends in "3?t=1" and does not.
	 */
	public static boolean isAudioFile(String url){
		
		int len = url.length();
		int idx;
		
		if (len > 8)
			idx = len - 8;
		else
			idx = 0;
		
		String suffix = url.substring(idx).toLowerCase();
		
		return (suffix.endsWith(".mp3") ||
				suffix.endsWith(".ogg") ||
				suffix.endsWith(".wav")
		);
	}
	
	/**
	 * The same eight-character tail test as isAudioFile; the longest suffix, ".mpeg", fits within
	 * it.
	 */
	public static boolean isVideoFile(String url){

		int len = url.length();
		int idx;
		
		if (len > 8)
			idx = len - 8;
		else
			idx = 0;
		
		String suffix = url.substring(idx).toLowerCase();
		
		return (suffix.endsWith(".avi") ||
				suffix.endsWith(".flv") ||
				suffix.endsWith(".mov") ||
				suffix.endsWith(".mpeg") ||
				suffix.endsWith(".mpg") ||
				suffix.endsWith(".mpe") ||
				suffix.endsWith(".mp4")
		);
	}
	
	/**
	 * Returns from the last dot on, so "a/b.mp4" gives ".mp4". With no dot, substring(-1) throws
	 * and "" is returned.
	 */
	public static String getExtension(String url){
		try{
			return url.substring(url.lastIndexOf("."));
		}catch(Exception ex){
			return "";
		}
	}
	
	// Return processed link or null if no link present
	private static String extractMediaLink(String url, StringBuilder extension){

		if (url.contains("cmd=audio") ||
			url.contains("cmd=video")){
			
			// The flag is written before the page is read, so it is set even when no link is
			// found.
			if (extension != null)
				extension.append(url.contains("cmd=audio") ? 
					FLAG_IS_AUDIO : FLAG_IS_VIDEO);
			
			String doc = PalmHelper.readUrl(null, url);
			
			// Only pages under 400 characters are searched. A page holding exactly one href="
			// yields its quoted value: <a href="x.mp3"> gives x.mp3.
			if (doc.length() < 400){
				int start = doc.indexOf("href=\"");
				if (start == -1)
					return null;
				
				// The first and last positions are equal only when href=" occurs once; several
				// links give null.
				int start2 = doc.lastIndexOf("href=\"");
				if (start < start2)
					return null;
				
				start += 6;
				return doc.substring(start, doc.indexOf("\">", start));
			}
			
			return null;
		}
		
		// Direct media file URLs are returned unchanged along with their flag.
		if (isAudioFile(url) || isVideoFile(url)){
			
			if (extension != null)
				extension.append(isAudioFile(url) ? FLAG_IS_AUDIO : FLAG_IS_VIDEO);
			
			return url;
		}
		
		return null;
	}
	
	/**
	 * Checks run in this order: viewdb rewrite, mail, phone, other non-http, then http. Bundle may
	 * be null so a caller can only classify the URL. Results: 1 for a usable target, 0 for a
	 * non-http internal link, -1 after the no-connection dialog is shown.
	 */
	public static int hitTest(Activity activity, WebView view, String url, Bundle bundle,
			boolean fetchMedia,boolean replaceViewDBUrl){
		WebView.HitTestResult result = view.getHitTestResult();
		boolean connected = connectivityCheck(activity);
		
		// This rewrite uses convertViewDBUrlToHttp, while the disabled-Medline branch in
		// shouldOverrideUrlLoading uses convertViewDBUrlToHttpNew.
		boolean isViewDBUrl = replaceViewDBUrl && url.startsWith("viewdb://");
		
		if (isViewDBUrl){
			PropsLoader pl = PropsLoader.getProperties(activity);			
			url = MedlineCategory.convertViewDBUrlToHttp(pl.getBaseUrl(activity), url);
		}
		
		// A mail target needs a URL that does not start with http, plus either the WebView's email
		// hit type or a mailto: scheme.
		if (!url.startsWith("http") && (result.getType()==WebView.HitTestResult.EMAIL_TYPE ||
				url.startsWith("mailto:") )){
			 if (connected){
				 if (bundle != null)
					 bundle.putString(RecordView.BundleKey.MAILTO.name(), url);
				 return 1;
			 } else {
				 activity.showDialog(UBActivity.DialogType.no_connection.ordinal());
				 return -1;
			 }
		} else if (!url.startsWith("http") && (result.getType() == WebView.HitTestResult.PHONE_TYPE
				|| url.startsWith("tel:"))) {
			if (connected) {
				if (bundle != null)
					bundle.putString(RecordView.BundleKey.PHONE.name(), url);
				return 1;
			} else {
				activity.showDialog(UBActivity.DialogType.no_connection.ordinal());
				return -1;
			}
		} else if (!url.startsWith("http")) {
			return 0;

		} else {
			if(connected){
				StringBuilder extension = new StringBuilder();
				// Runs whenever connected, even with fetchMedia false; fetchMedia only decides
				// whether a found media link is stored.
				String mediaLink = extractMediaLink(url,extension);
				
				if (bundle != null && fetchMedia && mediaLink != null){
					bundle.putString(
						(extension.toString().equals(FLAG_IS_VIDEO) ? 
								RecordView.BundleKey.VIDEO_MEDIA_URL : 
								RecordView.BundleKey.AUDIO_MEDIA_URL)
						.name(), mediaLink);

				} else if (bundle != null){
					
					RecordView.BundleKey key;
					if (UBUrl.useInternalBrowser(activity, url))
						key = RecordView.BundleKey.INTERNAL_WEB_LINK;
					else
						key = RecordView.BundleKey.WEB_LINK;

					bundle.putString(key.name(), url);
				}
				return 1;
			} else {
				activity.showDialog(UBActivity.DialogType.no_connection.ordinal());
				return -1;
			}
		}
	}
	
	private boolean isUBJSUrl(String url){
		return url.startsWith(UBJS_PREFIX);
	}

	private boolean isSearchDBUrl(String url){
		return url.startsWith(SEARCH_DB_PREFIX);
	}
	
	/**
	 * A connection type of -1 is taken as no network.
	 */
	private static boolean connectivityCheck(Activity activity){
	    return(UBActivity.getConnectionType(activity) != -1);
	}

	/**
	 * Replaces any handler already stored for that type in the shared map.
	 */
	public void addHandler(CallbackType type, Handler handler) {
		this.handlers.put(type, handler);
		
	}
	
	// fetches the citation title in a thread and sends it to postHandler
	public static void getCitationTitleFromJSONGivenPMID(Context context,MedlineCategory medlCat,final String pmid,final Handler postHandler){
		PalmHelper.getWebDataInThread(getCitationTitleUrl(context,medlCat,pmid),new Handler(new Handler.Callback(){
			
			public boolean handleMessage(Message msg) {
				String responseJSON = (String) msg.obj;
				
				Message m = new Message();
				m.obj = getTitleFromJSONLiteral(responseJSON);
				postHandler.sendMessage(m);
				
				return false;
			}
	
		}));
	}
	
	/**
	 * Blocks the calling thread for the download, unlike the threaded variant above.
	 */
	public static String getCitationTitleUnthreaded(Context context, MedlineCategory medlCat,final String pmid){
		String response = PalmHelper.readUrl(null, getCitationTitleUrl(context,medlCat,pmid));
		return getTitleFromJSONLiteral(response);
	}
	
	/**
	 * {"TITLE":"Aspirin"} gives "Aspirin"; null, empty, malformed JSON or a missing TITLE key give
	 * "".
	 */
	private static String getTitleFromJSONLiteral(String json){
		String title = "";
		
		if ((json!=null) && (json.length()>0)){
			try{
				JSONObject jobj = new JSONObject(json);
				title = jobj.getString("TITLE");
			} catch (JSONException ex){
				
			}
		}
		return title;		
	}
	
	
	/**
	 * No separator is added before "tapi/", so the category base URL must end with a slash. pmid
	 * 123 gives <base>tapi/123?ck=<key>&ln=<country>.
	 */
	private static String getCitationTitleUrl(Context context, MedlineCategory medlCat,final String pmid){
		
		String url = "";
		PropsLoader pl = PropsLoader.getProperties(context);
		String customerKey = pl.getCustomerKey();
		String countryCode = context.getString(R.string.country_code);
		url = medlCat.getBaseUrl() + "tapi/" + pmid + "?" + "ck=" + customerKey + "&ln=" + countryCode ;
		
		return url;
		
	}


}
