/*
 * Lets the user search jobs by keyword and shows the matches in an endless list. A tap on the
 * search icon or the keyboard's search action calls search(), which checks the keyword, resets
 * paging and sort state and calls startSearching() to send an authorized request through
 * restManager. The response comes back in onRESTResult(), which parses it into JobOrder objects in
 * the shared searchResultJobList, with order-id matches first. reloadJobList() then binds a fresh
 * JobAdapter over that list. onCreateView() must run before any search, since it creates
 * restManager, settings and editsearch.
 */
package com.tallalin.taskme.fragment;

import Utils.EndlessListView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.JobOrder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.disegnator.robotocalendar.RobotoCalendarView;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.R;
import com.tallalin.taskme.adapter.JobAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class SearchFragment extends Fragment implements
		OnRESTResultCallback, OnHttpEventListener, EndlessListView.EndlessListener {
	List<JobOrder> searchResultJobList = new ArrayList<JobOrder>();
	JobAdapter listAdapter;
	private int currentMonthIndex;
	boolean needReload;
	private Calendar currentCalendar;
	private Calendar cal;
	private int month;
	private int day;
	private int year;
	private Activity mActivity;
	Menu actionBarMenu;
	private EditText et;
	private ImageButton calendarButton;
	HttpConnection connection;
	HttpConnection connection2;
	private Runnable jobRunnable;
	private Handler jobHandler;
	String jobStateId;
	boolean mIsFactoryWorker; // factory worker can't accept or reject job at
								// all
	boolean firstCalendarTap;
	EndlessListView searchResultListView;
	SweetAlertDialog pd;
	int sortCol = 4;
	String query = "";
	boolean firstLoad;
	AlertDialog alert;
	EditText editsearch;
	int sortOrder = 1;
	int mult = 0;
	boolean endOfList;
	int selectedTab = 0;
	float resizeHeight;
	RelativeLayout bottomLayout;
	boolean getJobFromSearchBoolean = false;
	float viewHeight;
	RobotoCalendarView calendarLayout;
	Date selectedDate;
	int selecedCalendarMonth = 0;
	boolean receivedFromPushBoolean = false;
	int pushJobId = 0;
	SharedPreferences settings;
	boolean getAllMonth = false;
	boolean viewCreatedBool = false;
	private RestManager restManager;
	boolean calendarOpen = false;

	/**
	 * A jobId of -1 is ignored, so the earlier pushJobId is kept.
	 */
	public void receivedFromPush(int jobId) {
		if (jobId != -1)
			pushJobId = jobId;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (1): {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bun = data.getExtras();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				System.out.println("RESULT CANCELLED");

			}
			break;
		}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is registered as the HTTP event listener, so onRequestInit and
		// onRequestFinish are called on it.
		restManager = RestManagerFactory.createRestManagerWithHttpEventListener(mActivity, SearchFragment.this);


        firstCalendarTap = false;
		pd = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
		pd.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pd.setTitleText("Fetching Jobs");
		pd.setCancelable(false);
		jobStateId = "1,3";

		settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// A missing key counts as not a factory worker; the flag later makes the adapter
		// view-only.
		mIsFactoryWorker = settings.getBoolean("is_factory", false);
		// The host activity must be a DrawerActivity, or this cast throws ClassCastException.
		DrawerActivity da = ((DrawerActivity) mActivity);
		da.getSupportActionBar().setTitle("Global Search");
		setHasOptionsMenu(false);
		View rootView = inflater.inflate(R.layout.search_layout2, container,
				false);

		searchResultListView = (EndlessListView) rootView
				.findViewById(R.id.searchResultList);

		rootView.findViewById(R.id.mImageViewSearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search();
					}
				});

		editsearch = (EditText) rootView.findViewById(R.id.searchEditText);

		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the search action; any other action goes back to the
				// default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();

					return true;
				}
				return false;
			}
		});

		mult = 0;
		needReload = true;
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void startSearching(String keyword) {
		try {
			// The keyword is URL-encoded as UTF-8 before it goes into the query string; for
			// example "ab c" becomes "ab+c".
			String value = URLEncoder.encode(keyword, "UTF-8");
			JSONObject json = new JSONObject();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			// If no token is stored, the header value is just "Bearer ".
			String accessToken = settings.getString("access_token", "");

			// The fragment is passed as the callback, so the response body reaches onRESTResult.
			connection2 = new HttpConnection("https://api.orders.example/api/orders?search=" + value, 1,
					json, this);
			List<Pair<String, String>> header = new ArrayList<Pair<String, String>>();
			Pair pair = Pair.create("Authorization", "Bearer " + accessToken);

			header.add(pair);
			connection2.setHeaders(header);
			restManager.sendRequest(connection2);

		} catch (Exception e) {

		}

	}

	@Override
	public void onRequestInit() {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onRESTResult(int i, int rowId, String s) {
		// The list is cleared first, so each response replaces the earlier results and does not
		// add to them.
		searchResultJobList.clear();

		try {
			JSONArray jArray = new JSONArray(s);
			if (jArray.length() == 0) {
				Toast.makeText(mActivity, "Empty Result.", Toast.LENGTH_SHORT)
						.show();
			} else {
				// jobs whose order id matches the query are listed first
				List<JobOrder> exactList = new ArrayList<JobOrder>();
				LogCustom.i(jArray.length(), "data.length() ");
				for (int k = 0; k < jArray.length(); k++) {
					JSONObject json_data = (JSONObject) jArray.get(k);
					JobOrder jobdata = new JobOrder(json_data);

					String orderId = String.valueOf(jobdata.getOrderId());
					// This is a substring test on the order id's text against the last submitted
					// query; for example, query "123" matches order id 41235 because "41235"
					// contains "123".
					if (orderId.contains(query)) {
						exactList.add(jobdata);
					} else {
						searchResultJobList.add(jobdata);
					}
				}
				// The matches are inserted at the front and each group keeps its response order;
				// for example, A (match), B, C (match) becomes A, C, B.
				searchResultJobList.addAll(0, exactList);
			}
		} catch (JSONException err) {
			LogCustom.e(err);
			Toast.makeText(mActivity, R.string.globalErrorMessageContent, Toast.LENGTH_SHORT).show();
		}
		// This runs after an empty result or a parse error too, so the list view always shows the
		// current, possibly empty, list.
		reloadJobList(searchResultJobList, needReload, endOfList, true);
	}

	@Override
	public void loadData() {
		// Called by the endless list when it wants more rows; it only removes the loading footer,
		// so no further page is requested.
		searchResultListView.removeFooter();
	}

	/**
	 * The listener and loading view are set before the adapter is attached.
	 */
	public void updateAdapter(JobAdapter adapter) {
		searchResultListView.setListener(this);
		searchResultListView.setLoadingView(R.layout.loading_layout);

		searchResultListView.setAdapter(adapter);
	}

	/**
	 * The adapter is always built from the searchResultJobList field with the current date; the
	 * arguments are not read.
	 */
	public void reloadJobList(List<JobOrder> jobList, boolean needReload,
			boolean endOfTheList, boolean isRefresh) {
		listAdapter = new JobAdapter(mActivity, R.layout.row_job,
				searchResultJobList, false, new Date());
		listAdapter.setIsViewOnly(mIsFactoryWorker);

		updateAdapter(listAdapter);
	}

	void search() {
		query = editsearch.getText().toString();
		// Keywords shorter than three characters, for example "ab", only show a toast; the current
		// results stay as they are.
		if (query.length() < 3) {
			Toast.makeText(mActivity, "The keyword length must be at least 3.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		searchResultJobList.clear();
		mult = 0;
		endOfList = false;
		// If the preference is missing, the sort column falls back to 0, and below the sort order
		// falls back to 1.
		if (settings.contains("sort_column"))
			sortCol = settings.getInt("sort_column", 0);
		else
			sortCol = 0;
		if (settings.contains("sort_order"))
			sortOrder = settings.getInt("sort_order", 0);
		else
			sortOrder = 1;
		needReload = true;
		startSearching(query);
		// The keyboard is hidden only while the fragment is attached to an activity.
		if (mActivity != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
		}
	}

	/**
	 * Posts the delayed textRunnable on the thread that created the fragment.
	 */
	private Handler textHandler = new Handler();
	boolean searchBool = false;

	/**
	 * Runs the same reset as search() but uses the query the text watcher stored, with no length
	 * check of its own.
	 */
	private Runnable textRunnable = new Runnable() {
		public void run() {
				searchResultJobList.clear();
				mActivity.setProgressBarIndeterminateVisibility(true);
				mult = 0;
				endOfList = false;
				if (settings.contains("sort_column"))
					sortCol = settings.getInt("sort_column", 0);
				else
					sortCol = 0;
				if (settings.contains("sort_order"))
					sortOrder = settings.getInt("sort_order", 0);
				else
					sortOrder = 1;
				startSearching(query);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
			// A text of two or more characters is lowercased and debounced: the pending run is
			// removed before a new one is posted, so typing "abc" quickly starts one search for
			// "abc" a second after the last key. One character does nothing, and empty text clears
			// and rebinds the list.
			if (text.length() > 1) {
				query = text;
				textHandler.removeCallbacks(textRunnable);
				textHandler.postDelayed(textRunnable, 1000);
			} else if (text.length() == 0) {
				searchResultJobList.clear();
				reloadJobList(searchResultJobList, needReload, endOfList, true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
