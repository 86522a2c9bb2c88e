/*
 * Shows the contact groups in a list and lets the user search them, highlighting the matched part
 * of each name. onCreate builds the list layout, the action bar and the search box. onResume then
 * creates the search controller, the shared highlight spans and the query handler, and searches
 * with whatever text is in the box. queryGroups sends async provider queries under token 1000, and
 * bindColumns must run on each result cursor before getTitle and getSummaryCount read from it. The
 * select-group dialog flag, group name and contact count are saved across recreation so the dialog
 * can be shown again.
 */
package com.htc.htccontactwidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.htc.lib1.a.a.a;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactSetting extends Activity {
	final static boolean debug = HtcBuildFlag.Htc_DEBUG_flag;
	static final boolean logEnabled = ContactUtils.loadSecurityDebugFlag();
	private static boolean initialized = false;

	
	private ContactQueryHandler queryHelper;

	public GroupListAdapter adapter;
	private static int themeColor;
	private static int highlightTextColor;

	protected Cursor groupCursor;
	protected Cursor secondaryCursor;
	private int pendingFlag = 0;

	/**
	 * Column indices are filled in by bindColumns; they stay 0 until then, and the two optional
	 * ones can become -1.
	 */
	public int idColumn;
	public int titleColumn, summaryCountColumn, photoColumn;
	public int selectedIndex;
	public SearchController searchTask; // search helper

	/**
	 * Released in onDestroy.
	 */
	ViewHolderPool cache = new ViewHolderPool();
	
	private String deletedFilter = "(  deleted= 0 )";
	
	

	// UI related
	public TextWatcher textWatcher; // for the search

	Activity activity;

	private EditText searchEditText;
	AutoCompleteTextView autoCompleteView;

	// provide the colors for search result highlight
	static BackgroundColorSpan backgroundSpan;
	/**
	 * Both spans are static, so initHighlightColors builds them once and every instance then
	 * reuses the same objects.
	 */
	static ForegroundColorSpan foregroundSpan;

	private static final int MENU_SEARCH = 0; 
	private static final int MENU_ADDGROUP = 1; 

	HtcListView groupListView;

	protected Drawable defaultIcon;
	/**
	 * Keyed by the string keys of ContactUtils.newContactMap and refilled by loadGroupIcons on
	 * each layout rebuild.
	 */
	protected HashMap iconMap = new HashMap();

	ActionBarExt actionBar = null;
	private ActionBarText titleView = null;
	ActionBarSearch searchView = null;
	private ActionBarContainer mainContainer = null;
	private ActionBarContainer searchContainer = null;
	private InputMethodManager inputMethodManager = null;
	/**
	 * True from onResume until onPause stops the search controller.
	 */
	boolean resumed = false;

	private Handler handler = new Handler();

	protected HashMap groupIconMap = new HashMap();

	String groupName;
	int contactCount;
	int searchCount = 0;
	HtcAlertDialog dialog = null;
	/**
	 * Written to the saved state; when restored as true, onCreate shows the select-group dialog
	 * again.
	 */
	boolean triggerDialog = false;
	
	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * Returns the first match of word at or after nextIdx that starts the text or follows
	 * whitespace, or -1. For text "big bag" and word "ag", the match at 5 follows 'b', so the
	 * search resumes at 6 and returns -1. For word "bag", the match at 4 follows a space and is
	 * returned.
	 */
	private static int indexOfWord(String text, String word, int nextIdx) {
		nextIdx = text.indexOf(word, nextIdx);

		if (nextIdx > 0 && !Character.isWhitespace(text.charAt(nextIdx - 1))) {
			return indexOfWord(text, word, nextIdx + 1);
		} else {

			return nextIdx;
		}
	}

	/**
	 * CJK names have no spaces between words, so a target whose first character is CJK is matched
	 * anywhere in the text. Any other target must start a word. Returns null for an empty target.
	 */
	public static SpannableString highlight(String text, String target,
			BackgroundColorSpan background, ForegroundColorSpan foreground) {
		if (TextUtils.isEmpty(target)) {
			return null; // null means do not change ...
		} else if (containsCjk(target.substring(0, 1))) {
			return highlightPlain(text, target, background, foreground);
		} else {
			return highlightWord(text, target, background, foreground);
		}
	}

	/**
	 * Returns null when cursor is null. With formatFirstLetter the raw title goes through a.a with
	 * the argument 1 before it is returned.
	 */
	final String getTitle(Cursor cursor, boolean formatFirstLetter) {

		String title = null;
		if (formatFirstLetter) {
			if (cursor != null) {
				title = a.a(activity, cursor.getString(titleColumn),
						1);
			}
		} else {
			if (cursor != null) {
				title = cursor.getString(titleColumn);
			}
		}

		return title;
	}

	/**
	 * @param status
	 *            true : show, false :hide.
	 */
	void setSearchInputVisible(final boolean status) {

		// Does nothing until initSearchHeader has set autoCompleteView, and fetches the input
		// method service only on first use. Showing makes the view focusable and focused before
		// asking for the keyboard. Hiding only closes the keyboard and leaves focus where it is.
		if (autoCompleteView != null) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			if (status) {
				autoCompleteView.setFocusable(true);
				autoCompleteView.setFocusableInTouchMode(true);
				autoCompleteView.requestFocus();
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(autoCompleteView, 0);
				}
			} else {
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(
							autoCompleteView.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Counts as CJK any character in the ideograph blocks, and also any in the general
	 * punctuation, CJK symbols or halfwidth/fullwidth forms blocks. A target starting with one of
	 * those punctuation characters therefore takes the plain-substring path.
	 */
	private final static boolean isCjkChar(char c) {
		Character.UnicodeBlock uni = Character.UnicodeBlock.of(c);
		return uni == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| uni == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| uni == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| uni == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| uni == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| uni == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Case-insensitive search for the first occurrence anywhere in text; both spans cover the same
	 * range of the original string. For text "Family" and target "mil", the index is 2 and the end
	 * is 5, so "mil" is marked. Returns null when either string is empty, when the target is
	 * longer, or when there is no match.
	 */
	public static SpannableString highlightPlain(String text, String target,
			BackgroundColorSpan background, ForegroundColorSpan foreground) {
		SpannableString s = null;
		if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(text)
				&& text.length() >= target.length()) {
			String textLC = text.toLowerCase();
			String targetLC = target.toLowerCase();

			int targetIndex = textLC.indexOf(targetLC);
			int endMarker = targetIndex + targetLC.length();

			// Keep this bound checking just in case ...
			if (targetIndex >= 0 && targetIndex <= endMarker) {
				s = new SpannableString(text);
				s.setSpan(background, targetIndex, endMarker,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(foreground, targetIndex, endMarker,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/**
	 * Returns 0 when the cursor is null or when bindColumns found no summ_count column (index -1).
	 */
	long getSummaryCount(Cursor cursor) {
		if (summaryCountColumn >= 0 && cursor != null) {
			return cursor.getLong(summaryCountColumn);
		} else {
			return 0;
		}
	}

	/**
	 * Same as highlightPlain, except the match must begin a word (see indexOfWord). For "Best
	 * Friends" and "fr", the index is 5 and the end 7. For "est", the only match follows 'B', so
	 * null is returned.
	 */
	public static SpannableString highlightWord(String text, String target,
			BackgroundColorSpan background, ForegroundColorSpan foreground) {
		SpannableString s = null;
		if (target != null && !TextUtils.isEmpty(target) && text != null
				&& !TextUtils.isEmpty(text) && text.length() >= target.length()) {
			String textLC = text.toLowerCase();
			String targetLC = target.toLowerCase();

			int targetIndex = indexOfWord(textLC, targetLC, 0);
			int endMarker = targetIndex + targetLC.length();

			if (targetIndex >= 0 && targetIndex <= endMarker) {
				s = new SpannableString(text);
				s.setSpan(background, targetIndex, endMarker,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(foreground, targetIndex, endMarker,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/**
	 * True as soon as any character is CJK; highlight passes only the target's first character.
	 */
	private final static boolean containsCjk(String text) {
		if (!TextUtils.isEmpty(text)) {
			int N = text.length();
			for (int i = 0; i < N; i++) {
				if (isCjkChar(text.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Also called from onConfigurationChanged, so the content view, icons and action bar are
	 * rebuilt each time. The adapter is attached only if one already exists.
	 */
	private void initGroupList() {
		setContentView(R.layout.common_contact_widget_group_select_list);

		groupListView = (HtcListView) findViewById(R.id.grouplist);
		groupListView.setTextFilterEnabled(true);
		if (adapter != null) {
			groupListView.setAdapter(adapter);
			groupListView.setOnItemClickListener(itemClickListener);
		}
		loadGroupIcons();
		initActionBar();

	}

	/**
	 * A new ActionBarExt is made on each call, but titleView is created once and added to the
	 * current custom container. initSearchHeader must come after, because it uses both
	 * mainContainer and actionBar.
	 */
	private void initActionBar() {
		if (debug) {
			Log.d("HtcContactWidgetSetting", "initActionBar");
		}

		actionBar = new ActionBarExt(this.getWindow(), this.getActionBar());
		mainContainer = actionBar.getCustomContainer();

		if (titleView == null)
		{
			titleView = new ActionBarText(this);
			titleView.setPrimaryText(R.string.widget_name);
			titleView.setSecondaryText(R.string.Groups);
		}

		mainContainer.addCenterView(titleView);
		initSearchHeader();

	}

	/**
	 * On tablets the search view sits in the main container beside the title, added only when the
	 * view is first created. On phones it goes into the separate search container, which has a
	 * back-up button with ClearSearchClickListener and is reached through switchContainer. Both
	 * paths then take the same AutoCompleteTextView as the search field and attach a text watcher.
	 */
	private void initSearchHeader() {
		if (debug) {
			Log.d("HtcContactWidgetSetting", "initSearchHeader() : enter ");
		}
		if (searchView == null) {
			searchView = new ActionBarSearch(this);

			if (ContactUtils.isTabletDevice()) { // Tablet
				if (debug) {
					Log.d("HtcContactWidgetSetting",
							"initSearchHeader() : Init search box for Tablet ");
				}
				mainContainer.addCenterView(searchView);
			}

		}

		if (!ContactUtils.isTabletDevice()) { // Phone
			if (debug) {
				Log.d("HtcContactWidgetSetting",
						"initSearchHeader() : Init search box for Phone ");
			}
			if (searchContainer == null) {
				searchContainer = actionBar.getSearchContainer();
				searchContainer.setBackUpEnabled(true);
				// back-up button of the search container
				searchContainer
						.setBackUpOnClickListener(new ClearSearchClickListener(
								this));
				searchContainer.addCenterView(searchView);
			}
		}
		autoCompleteView = searchView.getAutoCompleteTextView();
		searchEditText = autoCompleteView;
		if (autoCompleteView != null) {
			addSearchTextWatcher();
		}
	}

	/**
	 * Builds the spans only while either is still null. The background comes from the theme colour
	 * and the text colour from a resource.
	 */
	private void initHighlightColors() {
		
		if (backgroundSpan == null || foregroundSpan == null) {
			Resources res = getResources();
			themeColor = getThemeColor(this);
			backgroundSpan = new BackgroundColorSpan(themeColor);
			highlightTextColor = res
					.getColor(R.color.color_search_highlight_text);
			foregroundSpan = new ForegroundColorSpan(highlightTextColor);

		}
	}

	/**
	 * Returns "" rather than null for an empty box. Both branches read the same view, since
	 * initSearchHeader assigns one object to both fields.
	 */
	final String getSearchText() {
		String searchQueryString = "";
		if (!ContactUtils.isTabletDevice()) { // Phone
			if (autoCompleteView != null
					&& autoCompleteView.getText().toString() != null
					&& autoCompleteView.getText().length() > 0) {
				searchQueryString = autoCompleteView.getText().toString();
			}
		} else {
			if (searchEditText != null
					&& searchEditText.getText().toString() != null
					&& searchEditText.getText().length() > 0) {
				searchQueryString = searchEditText.getText().toString();
			}
		}
		return searchQueryString;

	}

	/**
	 * Each value in the ContactUtils map is a drawable resource id, which is resolved and stored
	 * under the same key. Clearing first makes a rebuild start empty.
	 */
	private void loadGroupIcons() {
		iconMap.clear();
		HashMap map = ContactUtils.newContactMap();
		Set s = map.keySet();
		Resources res = getResources();
		Drawable drawable = null;
		for (Iterator it = s.iterator(); it.hasNext();) {
			String id = (String) it.next();
			if (map.containsKey(id)) {
				drawable = res.getDrawable(((Integer) map.get(id)).intValue());
				iconMap.put(id, drawable);
			} else {
				// Fallback
				iconMap.put(id, defaultIcon);
			}
		}

	}

	/**
	 * Not cancelable, so only the OK or Cancel listener closes it. It is kept in the dialog field
	 * so that onDestroy can dismiss it.
	 */
	final void showSelectGroupDialog() {
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.select_group_title));
		builder.setMessage(getResources().getString(
				R.string.AlertSelectGroup));

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.va_ok, new ConfirmClickListener(this));
		builder.setNegativeButton(R.string.va_cancel,
				new CancelClickListener(this));
		dialog = builder.create();

		dialog.show();
	}

	/**
	 * Reads index 1 of the theme attribute set, using transparent when it is unset, and recycles
	 * the TypedArray before returning.
	 */
	public int getThemeColor(Context context) {
		TypedArray a = context
				.obtainStyledAttributes(ThemeStyleable.ThemeWrapStyleable);

		int color = a.getColor(1,
				Color.TRANSPARENT);
		a.recycle();
		return color;
	}

	/**
	 * Creates a new SearchTextWatcher on each call and stores it in textWatcher before attaching
	 * it.
	 */
	public void addSearchTextWatcher() {
		textWatcher = new SearchTextWatcher(this);
		if (!ContactUtils.isTabletDevice()) { // Phone
			if (autoCompleteView != null)
				autoCompleteView.addTextChangedListener(textWatcher);

		} else {
			// Tablet
			if (searchEditText != null) {
				searchEditText.addTextChangedListener(textWatcher);
			}
		}

	}

	/**
	 * _id and title are required, and a missing one is caught and logged only in debug. Fields
	 * after the failing lookup keep their old values. summ_count and photo are optional and become
	 * -1 when absent.
	 */
	public void bindColumns(Cursor cursor) {
			if (cursor != null) {
			try {
				idColumn = cursor.getColumnIndexOrThrow("_id");
				titleColumn = cursor.getColumnIndexOrThrow("title");
				summaryCountColumn = cursor
						.getColumnIndex("summ_count");
				photoColumn = cursor.getColumnIndex("photo");
			} catch (IllegalArgumentException e) {
				if (debug) {
					Log.e("HtcContactWidgetSetting",
							"openGroup - Database column not found: "
									+ e.toString(), e);
				}
			}

		}
	}

	/**
	 * Does nothing before onResume creates queryHelper or after onDestroy clears activity. Pending
	 * operations under tokens 1000 and 1001 are cancelled first, so an older result cannot land
	 * after the new one. An empty filter loads the name-summary URI. Otherwise the filter is
	 * appended as a path segment, so "wo" queries authority/groups_name_search/wo. Both cases use
	 * token 1000.
	 */
	void queryGroups(String filter) {
		if (queryHelper != null && activity != null) {
			if (debug)
				Log.d("HtcContactWidgetSetting", "startQuery: E"+filter);
			// Cancel any previous queries
			if (queryHelper != null) {
				queryHelper.cancelOperation(1000);
				queryHelper.cancelOperation(1001);
			}

			// Setup the query parameters ...
			
			if (TextUtils.isEmpty(filter)) {
				if (queryHelper != null) {
					Uri uri = com.htc.contacts.uri.GroupUris.nameSummaryUri;
					queryHelper.startQuery(1000,
							null, uri, null, null, null, null);
				}

			} else {
				if (queryHelper != null) {
					Uri uri = Uri.withAppendedPath(
							Uri.withAppendedPath(com.htc.contacts.uri.ContactAuthority.authorityUri,
									"groups_name_search"), filter);
					queryHelper.startQuery(1000,
							null, uri, null, null, null, null);

				}
			}

		}
	}

	/**
	 * Returns null when the cursor is null; the adapter is given selectedIndex.
	 */
	protected GroupListAdapter createAdapter(Cursor cursor) {
		GroupListAdapter adapter = null;
		if (getApplicationContext() != null && cursor != null) {
			adapter = new GroupListAdapter(this,
					getApplicationContext(), selectedIndex, cursor);
		} else {
			if (debug)
				Log.d("HtcContactWidgetSetting",
						"ApplicationContext = " + getApplicationContext()
								+ ", Cursor = " + cursor);
		}

		return adapter;
	}

	protected void onContentReady() {
	}

	public void filterGroups(String filterText) {
		if (searchTask != null)
			searchTask.search(filterText);
	}

	protected void onSearchCleared() {
	}

	public void startGroupEditor() {
		Intent intent = new Intent();
		
		intent.setClassName("com.htc.contacts", "com.htc.contacts.group.GroupEditActivity");
		intent.setAction(Intent.ACTION_INSERT);
		startActivity(intent);

	}
	/**
	 * Built in a field initializer, so it exists before initGroupList attaches it to the list.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new GroupItemClickListener(
			this);

	Handler uiHandler = new CursorMessageHandler(this);

	/**
	 * Tablets follow the sensor. Phones follow it only in desk or car mode and are otherwise held
	 * in portrait. Because the activity is not restarted here, initGroupList rebuilds the whole
	 * layout afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int uiModeType = newConfig.uiMode
				& Configuration.UI_MODE_TYPE_MASK;
		if(ContactUtils.isTabletDevice()){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else
		{
		if (uiModeType == Configuration.UI_MODE_TYPE_DESK
				|| uiModeType == Configuration.UI_MODE_TYPE_CAR) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}}
		super.onConfigurationChanged(newConfig);
		initGroupList();
	}

	/**
	 * The theme is set before super.onCreate and before the layout is inflated. Saved state is
	 * read only after initGroupList, so the dialog opens over the finished layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onCreate - ContactSetting");
		}
		HtcCommonUtil.initTheme(this, 0);
		initialized = false;
		super.onCreate(savedInstanceState) ;
		activity = this;
		initGroupList();
		if (null != savedInstanceState) {
			triggerDialog = savedInstanceState.getBoolean("isTriggerDialog",false);
			groupName = savedInstanceState.getString("groupName");
			contactCount = savedInstanceState.getInt("contactCount");
			if (debug)
				Log.d("HtcContactWidgetSetting", "onCreate - mbtriggerDialog:"+triggerDialog);
			if(triggerDialog){
				showSelectGroupDialog();
			}
		}
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onCreate - ContactSetting - X");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onCreateOptionsMenu");
		}
		super.onCreateOptionsMenu(menu);
		// Search (id 0) and Add (id 1) appear as action items when there is room.
		MenuItem searchItem = menu.add(0, MENU_SEARCH, 0, 
		R.string.menu_search);
		searchItem.setIcon(R.drawable.icon_btn_search_dark);	
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		MenuItem addItem = menu.add(0,MENU_ADDGROUP, 1, 
		R.string.va_add);
		addItem.setIcon( R.drawable.icon_btn_add_dark);
		addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
		
		return true;
	}

	/**
	 * Closes both cursors and clears activity, so later queryGroups calls return without querying.
	 * Also releases the view holder pool and dismisses any open dialog.
	 */
	@Override
	public void onDestroy() {
		
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onDestroy E");
		}
		super.onDestroy() ;
		if (groupCursor != null&& !groupCursor.isClosed()) {

			groupCursor.close();
		}
		groupCursor = null;

		if (secondaryCursor != null&& !secondaryCursor.isClosed()) {

			secondaryCursor.close();
		}
		secondaryCursor = null;

		activity = null;
		if (cache != null) {
			cache.releaseAll();
		}
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onDestroy X");
		}
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// handle item selection
		if (debug) {
			Log.d("HtcContactWidgetSetting",
					"onOptionsItemSelected() : item = "
							+ menuItem.getItemId());
		}
		boolean handled = true;
		// Search is ignored until the action bar exists. On phones the bar first switches to the
		// search container, and then the keyboard is shown.
		switch (menuItem.getItemId()) {
		case MENU_SEARCH:
			if (null == actionBar)
				break;
			if (!ContactUtils.isTabletDevice()) {
			 
				actionBar.switchContainer();
			}
			setSearchInputVisible(true);
			break; 
		case MENU_ADDGROUP:	
		startGroupEditor(); break; 
			
		default:
			handled = super.onOptionsItemSelected(menuItem);
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onPause");
		}

		// The controller is stopped and dropped here, and onResume creates a fresh one.
		if (searchTask != null) {
			resumed = false;
			searchTask.stop();
			searchTask = null;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState) ;
	}

	/**
	 * The search controller, highlight spans and query handler are all set up before search runs.
	 * The search then repeats with the current box text, or "" when the box is empty, on every
	 * resume.
	 */
	@Override
	public void onResume() {
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onResume");
		}

		super.onResume() ;
		if (searchTask == null) {
			searchTask = new SearchController(this);
		}
		initHighlightColors();
		if (queryHelper == null) {
			queryHelper = new ContactQueryHandler(this, this);

		}

		resumed = true;

		String filter = getSearchText();
		if (searchTask != null) {
			if (!TextUtils.isEmpty(filter)) {
				searchTask.search(filter);
			} else {
				searchTask.search("");
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (debug) {
			Log.d("HtcContactWidgetSetting", "onSaveInstanceState mbtriggerDialog:"+triggerDialog);
		}
		// Read back in onCreate under the same keys.
		outState.putBoolean("isTriggerDialog", triggerDialog);
		outState.putString("groupName", groupName);
		outState.putInt("contactCount", contactCount);
	}

}
