/*
 * Lists the raga names of the selected category tab, fetched from the server, with a search box
 * that filters the list and a vertical letter index for jumping through it. onCreateView validates
 * the session token and, on success, getRagas sends a GET request. Its response sorts the names
 * and groups them by first character in constructRagaLocatorList, then hands the same sorted list
 * to the adapter and builds the letter labels in populateSideIndexLayout. Touches and drags on the
 * index set the shared sideIndexX/sideIndexY point, from which displayListItem picks a group,
 * scrolls the list and highlights the label, and moveTextIndicator places the letter bubble beside
 * the index. ragaLocatorList must be built before the index is populated, because the labels,
 * indexListSize and the touch mapping all read it.
 */
package com.quavidor.classic.ui.musiclisting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.FilterRagaas;
import com.quavidor.classic.ui.arstist.ClassicRagasListAdapter;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicAllRagasFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, ClassicRagasListAdapter.IOnSearchResultNotFoundListener {

    /**
     * Also passed as the tag of the token validation call in onCreateView.
     */
    private static final String TAG = ClassicAllRagasFragment.class.getSimpleName();

    /**
     * Pixel size of the letter bubble's background bitmap, filled in by getBitmapSize once data
     * arrives and used by moveTextIndicator; both sizes stay 0 until then.
     */
    private int textIndicatorHeight;

    private int textIndicatorWidth;

    private ListView mRagasListView;

    private EditText mSearchEditText;

    private LinearLayout mSideIndexLayout;

    private TextView mIndicatorText;

    private ClassicTextView txtNoRecordMessage;

    private ClassicTextView mNoResultText;

    /**
     * One entry per first-character group of the sorted names: {uppercase key String, first row
     * Integer, last row Integer}, in list order, so entry i matches the i-th group on the letter
     * index.
     */
    private List<Object[]> ragaLocatorList = new ArrayList<Object[]>();

    /**
     * Static, so every instance shares the last index touch point; the touch listener sets it and
     * the gesture listener shifts it by scroll distances.
     */
    private static float sideIndexX;

    private static float sideIndexY;

    private int mTextIndicatorIndex;

    /**
     * Group count taken in populateSideIndexLayout; displayListItem divides the index height by it
     * to map a touch to a group.
     */
    private int indexListSize;

    private GestureDetector mGestureDetector;

    private ArrayList<String> artistRagaas;

    /**
     * Resolved from the "selected_category" argument in onAttach and passed to getRagas, where
     * both branches build the same URL.
     */
    private String selectedCategory;

    private VolleyWrapper mVolleyQueue;

    private ProgressWheel mLoadingProgress;

    private ArrayList<String> ragas;

    /**
     * Category id from the arguments (default 0); sent as ref_id in analytics and put in the
     * toolbar model handed to the search screen.
     */
    private int mCategoryId;

    /**
     * Turns a drag over the fragment's root view into index movement, so the selection follows the
     * finger after the first touch on the index.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are the previous position minus the current one, so subtracting them
            // moves the stored point with the finger; e.g. y 200 and a downward move of 15 gives
            // distanceY -15 and y 215.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
                moveTextIndicator();
            }
            // The super call returns false here, so the root view's listener goes on to its own
            // ACTION_UP/ACTION_DOWN handling.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ragas, container, false);
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        txtNoRecordMessage = (ClassicTextView) view.findViewById(R.id.txt_empty_list);
        mSearchEditText = (EditText) view.findViewById(R.id.edittext_ragas_search);
        mRagasListView = (ListView) view.findViewById(R.id.listview_ragas);
        mRagasListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSideIndexLayout = (LinearLayout) view.findViewById(R.id.layout_sideIndex);
        mSideIndexLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mIndicatorText = (TextView) view.findViewById(R.id.text_textIndicator);
        // Colours the bubble for the current tab before any data arrives; it is set again in
        // getRagas.
        setIndicatorTextBackGround(CategoryUtil.getCategorySelectedIndex());
        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.ragga_loading);
        mNoResultText = (ClassicTextView) view.findViewById(R.id.no_result);
        // The root touch listener reads mGestureDetector only when a touch arrives, so creating
        // the detector on the next line is early enough.
        setOnTouchEvent(view);
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        mVolleyQueue=VolleyWrapper.getInstance(getActivity());
        if(ClassicUtil.isNetworkConnected(getActivity())){
            if(isAdded()) {
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    // Ragas are fetched only after the token check succeeds, and a failed check
                    // signs the user out; both callbacks return early if the fragment has been
                    // detached meanwhile.
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if(!isAdded())return;
                            getRagas(selectedCategory,mCategoryId);
                        }

                        @Override
                        public void onFailed() {
                            if(!isAdded())return;
                            ((BaseMiniPlayerActivity)getActivity()).SignOut();
                        }
                    }, TAG);
                }
                else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }
        }
        else{
            mFragmentInteractionListener.showNoNetworkDialog();
        }
        // On a fresh fragment ragaLocatorList is still empty here, so this returns at once and the
        // index is built when the response arrives. If the view is recreated on an instance that
        // already has data, the index is rebuilt from the kept list.
        populateSideIndexLayout();
return view;
    }


    /**
     * Gives the letter index 40 px of bottom padding unless the "sp_closed_key" preference is
     * true, and none when it is; runs on resume and on the padding notification, and does nothing
     * before the layout is inflated.
     */
    public void adjustSideIndexLayputPadding() {
        if(mSideIndexLayout == null) {
            return;
        }
        if(!ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false))
            mSideIndexLayout.setPadding(0, 0, 0,40);
        else mSideIndexLayout.setPadding(0, 0, 0,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the search text goes through the TextWatcher added in setUpRagasListView, if
        // one is attached, which resets the filter and shows the index again.
        mSearchEditText.setText("");
        // Registers for the padding notification handled in update() on each resume.
        NotificationManager.getInstance().addObserver(Notification.UPDATE_RAGA_SIDE_INDEX_PADDING, this);
        if (!isAdded()) {
            return;
        }
        logScreenVisitEvent();
        adjustSideIndexLayputPadding();
    }

    /**
     * Sends the browse analytics event. categoryName always comes from element 2 of category_names
     * whatever the tab. categoryId is set only for tabs 0 and 1 and stays null otherwise, and it
     * fills both screen_name and screen_type.
     */
    private void logScreenVisitEvent() {
        Resources res = getResources();
        String[] arr = res.getStringArray(R.array.category_names);
        String categoryName = null;
        if (arr != null) {
            categoryName = arr[2];
        }
        int selectedTabPosition = CategoryUtil.getCategorySelectedIndex();
        String categoryId = null;
        switch (selectedTabPosition) {
            case 0:
                categoryId = "Carnatic";
                break;
            case 1:
                categoryId = "Hindustani";
                break;
        }

        // Produces "<element 2 name>_<all_raga string>".
        String tabName = String.format("%s_%s", categoryName, getResources().getString(R.string.all_raga));

        Bundle eventData = new Bundle();
        eventData.putString("screen_name", categoryId);
        eventData.putString("screen_type", categoryId);
        eventData.putInt("ref_id", mCategoryId);
        eventData.putString("tab_name", tabName);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventData);
    }

    /**
     * Tab 0 gives a green bubble, 1 red and 2 purple; any other value leaves the current
     * background.
     */
    private void setIndicatorTextBackGround(int position) {
        switch (position) {
            case 0:
                mIndicatorText.setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ragas_text_indicator_bg_green));
                break;
            case 1:
                mIndicatorText.setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ragas_text_indicator_bg_red));
                break;
            case 2:
                mIndicatorText.setBackground(ContextCompat.getDrawable(getActivity(),
                        R.drawable.ragas_text_indicator_bg_purple));
                break;
        }
    }

    @Override
    protected void initializeUi() {

    }

    /**
     * Binds a new adapter over the given names and wires the search box: typing hides the letter
     * index, toggles a clear icon and filters the adapter. The adapter reports empty results back
     * through onNoSearchResults.
     */
    private void setUpRagasListView(final List<String> ragaNames) {

        final ClassicRagasListAdapter adapter = new ClassicRagasListAdapter(getActivity(),(ArrayList)ragaNames,false,null);
        adapter.setOnSearchResultListner(this);
        mRagasListView.setAdapter(adapter);
        mRagasListView.setOnItemClickListener(this);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The index is hidden while a query is active because its group positions refer to
                // the unfiltered list.
                if (s != null && s.length() > 0) {
                    mSideIndexLayout.setVisibility(View.GONE);
                }
                else {
                    mSideIndexLayout.setVisibility(View.VISIBLE);
                }
                final Drawable crossIcon = getResources().getDrawable(R.drawable.clear_icon);
                // setCompoundDrawables draws nothing for a drawable without bounds, so each icon
                // gets its intrinsic size first.
                crossIcon.setBounds(0, 0, crossIcon.getIntrinsicWidth(), crossIcon.getIntrinsicHeight());
                Drawable searchIcon = getResources().getDrawable(R.drawable.ragas_search_icon);
                searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
                if (TextUtils.isEmpty(s)) {
                    mSearchEditText.setCompoundDrawables(searchIcon, null, null, null);
                } else {
                    mSearchEditText.setCompoundDrawables(searchIcon, null, crossIcon, null);
                }
                // Runs the adapter's filter with the current text; an empty string is passed on
                // too.
                adapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Treats an ACTION_UP at or to the right of the right edge minus the clear icon's width as
        // a tap on that icon and empties the box. Only that case consumes the event; other touches
        // still reach the EditText.
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(mSearchEditText.getText())) {
                        return false;
                    } else if (mSearchEditText.getCompoundDrawables()[2] == null) {
                        return false;
                    } else if (event.getRawX() >= (mSearchEditText.getRight() - mSearchEditText
                            .getCompoundDrawables()[2].getBounds().width())) {
                        mSearchEditText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sorts ragaNames in place, ignoring case, then walks it once to group runs of equal first
     * characters. Names must be non-empty, because substring(0, 1) is taken from each. Example:
     * "Bhairav", "abhogi", "Asavari", "1 Test" sorts to "1 Test", "abhogi", "Asavari", "Bhairav"
     * and yields {"#",0,0}, {"A",1,2}, {"B",3,3}. The caller passes the same list to the adapter
     * afterwards, so rows and group indices share one order.
     */
    private void constructRagaLocatorList(List<String> ragaNames) {
        Collections.sort(ragaNames,new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        String sortingKey = null;
        String previousSortingKey = null;
        int alphabetStartIndex =0;
        ragaLocatorList.clear();
        // Matches a single ASCII digit only; other non-letter first characters form their own
        // groups.
        Pattern pattern = Pattern.compile("[0-9]");
        final int ragaNamesSize = ragaNames.size();
        for (int index = 0; index < ragaNamesSize; index++) {
            sortingKey = ragaNames.get(index).substring(0, 1);
            Matcher matcher = pattern.matcher(sortingKey);
            if (matcher.matches()) {
                sortingKey = "#";
            }
            // Keys are compared ignoring case, so "a" and "A" fall in one group. A group is closed
            // only when the key changes, ending at the previous row.
            if (previousSortingKey != null && !sortingKey.equalsIgnoreCase(previousSortingKey)) {
                Object[] allArtistsStartItem = new Object[3];
                allArtistsStartItem[0] = previousSortingKey.toUpperCase(Locale.UK);
                allArtistsStartItem[1] = alphabetStartIndex;
                allArtistsStartItem[2] = index -1;
                ragaLocatorList.add(allArtistsStartItem);
                alphabetStartIndex = index;
            }
            previousSortingKey = sortingKey;
        }
        // Flushes the last open group after the loop; an empty list leaves ragaLocatorList empty.
        if (previousSortingKey != null) {
            Object[] mostArtistsItem = new Object[3];
            mostArtistsItem[0] = previousSortingKey.toUpperCase(Locale.UK);
            mostArtistsItem[1] = alphabetStartIndex;
            mostArtistsItem[2] = ragaNames.size()-1;
            ragaLocatorList.add(mostArtistsItem);

        }

    }
    /**
     * The root view first feeds each touch to the gesture detector. It consumes ACTION_DOWN so
     * that it goes on receiving the rest of the gesture, and hides the bubble on ACTION_UP.
     */
    private void setOnTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(mGestureDetector.onTouchEvent(event)){
                    return true;
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    mIndicatorText.setVisibility(View.GONE);
                    return true;
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN){
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Picks the index label size in sp from the screen's smaller side: pixels divided by density
     * give density-independent pixels. Example: 1080x1920 at density 3 is 360x640, so the smaller
     * side is 360 and the size 15; 600 or more gives 18, 720 or more gives 22.
     */
    private int getTextSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width=metrics.widthPixels;
        int height=metrics.heightPixels;
        float yInches= height/metrics.density;
        float xInches= width/metrics.density;
        float smallestWidth = Math.min(xInches, yInches);
        if (smallestWidth >= 720) {
            return 22;
        }
        if (smallestWidth >= 600) {
            return 18;
        }
       return 15;
    }

    /**
     * Rebuilds the letter labels from ragaLocatorList, showing only every delta-th group when
     * there are more than fit at 20 px per label.
     */
    public void populateSideIndexLayout() {
        mSideIndexLayout.removeAllViews();
        indexListSize = ragaLocatorList.size();
        if (indexListSize < 1) {
            return;
        }
        // Integer division already truncates, so Math.floor has no further effect. Before layout
        // the height is 0, which makes indexMaxSize 0.
        int indexMaxSize = (int) Math.floor(mSideIndexLayout.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        // Halves until the count fits. Example: 26 groups at height 400 gives a limit of 20, the
        // count becomes 13 and delta 2, so groups 1, 3, 5 … 25 are labelled. With a limit of 0 the
        // count reaches 0, delta stays 1 and every group is labelled.
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;

        }
        double delta = 1;
        if (tmpIndexListSize > 0) {
            // Both operands are ints, so the step is truncated before it becomes a double.
            delta = (indexListSize / tmpIndexListSize);
        }

        final String tag = "";
        final int textSize = getTextSize();

        for (double indexing = 1; indexing <= indexListSize; indexing = indexing + delta) {
            final String tmpTag = ragaLocatorList.get((int) indexing - 1)[0].toString();
            final String displayTag = tag + tmpTag;
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(displayTag);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(textSize);
            tmpTV.setTextColor(getResources().getColor(R.color.main_text_color));
            // A weight of 1 on each label makes the layout share its height evenly among them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 150, 1);
            tmpTV.setLayoutParams(params);
            mSideIndexLayout.addView(tmpTV);
        }
        // Each touch records the point in index coordinates, then scrolls to the matching group.
        // Returning false leaves the event unconsumed, so after ACTION_DOWN the rest of the
        // gesture can go to the root view's listener, whose gesture detector moves sideIndexY from
        // this starting point.
        mSideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIndicatorText.setVisibility(View.GONE);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveTextIndicator();
                }
                return false;
            }
        });
    }

    /**
     * Decodes the drawable only to read its pixel size, then recycles the bitmap at once.
     */
    private void getBitmapSize(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),drawable);
        textIndicatorWidth = bitmap.getWidth();
        textIndicatorHeight = bitmap.getHeight();
        bitmap.recycle();
    }

    /**
     * Places the bubble just left of the index and centres it on the touch. Example: index left
     * 1000, bubble 120x100, sideIndexY 300 gives x 880 and y 250.
     */
    public void moveTextIndicator() {
        int _layoutPadding = mSideIndexLayout.getLeft();
        int textHeight = textIndicatorHeight;
        int textWidth = textIndicatorWidth;
        float x = _layoutPadding - textWidth;
        float y = sideIndexY - textHeight/2;
        mIndicatorText.setX(x);
        mIndicatorText.setY(y);
        mIndicatorText.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the index height evenly over all indexListSize groups, including ones without a
     * label, and maps sideIndexY to one of them. Example: height 520 and 26 groups gives 20 px
     * each, so y 95 selects group 4. The list then jumps to that group's first row and the bubble
     * text and highlight are updated.
     */
    public void displayListItem() {

        int height = mSideIndexLayout.getHeight();

        // With no groups the divisor is 0, delta is infinite and the position 0, so the size check
        // below skips everything.
        double delta = (double) height / (double) indexListSize;

        int scrollPosition = (int) (sideIndexY / delta);

        // Guards against touches below the last group's slot.
        if (scrollPosition < ragaLocatorList.size()) {
            String text = (String) ragaLocatorList.get(scrollPosition)[0];
            int artistrequiredPosition = 0;
            Object[] object = ragaLocatorList.get(scrollPosition);
            artistrequiredPosition = Integer.parseInt(object[1].toString());
            mIndicatorText.setText(text);
            mRagasListView.setSelection(artistrequiredPosition);
            Log.d("RAGA_FRAG", "scroll position =" + scrollPosition);
            mTextIndicatorIndex = scrollPosition;
            getSelectedView(scrollPosition);
        }

    }

    /**
     * Fetches the raga names for the selected tab. Tab 0 sends category=Carnatic, 1 Hindustani and
     * 2 Fusion; any other tab sends no category parameter. The parameter mCategoryId is copied
     * into the field of the same name for later analytics and navigation.
     */
    public void getRagas(String category,final int mCategoryId) {

        setIndicatorTextBackGround(CategoryUtil.getCategorySelectedIndex());
        this.mCategoryId = mCategoryId;
        String url = "";
        if (category != null) {
            url = Constants.BASE_URL + "raagas";
        } else {
            url = Constants.BASE_URL + "raagas";
        }
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        int selectedPosition = CategoryUtil.getCategorySelectedIndex();
        switch (selectedPosition) {
            case 0:
                uriBuilder.appendQueryParameter("category", "Carnatic");
                break;

            case 1:
                uriBuilder.appendQueryParameter("category", "Hindustani");
                break;

            case 2:
                uriBuilder.appendQueryParameter("category", "Fusion");
                break;
        }

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            url=uriBuilder.toString();
            showProgressWheel();
            GsonRequest<FilterRagaas> request = new GsonRequest<FilterRagaas>(Request.Method.GET,
                    url, FilterRagaas.class,
                    null, new Response.Listener<FilterRagaas>() {

                @Override
                public void onResponse(FilterRagaas filterRagaas) {
                    // The response can arrive after the fragment is detached, when views and
                    // resources are no longer usable.
                    if(!isAdded())return;
                    if (filterRagaas != null && getActivity() != null) {
                        artistRagaas = filterRagaas.getData();
                        if (artistRagaas != null) {
                            ragas = artistRagaas;
                            // Must run before the list is bound: it sorts ragas in place, and the
                            // locator's row indices match that sorted order.
                            constructRagaLocatorList(ragas);
                            setUpRagasListView(ragas);
                            // Measures the bubble background for the current tab, so
                            // moveTextIndicator has its size before the index is touched.
                            switch (CategoryUtil.getCategorySelectedIndex()) {
                                case 0:
                                    getBitmapSize(R.drawable.ragas_text_indicator_bg_green);
                                    break;
                                case 1:
                                    getBitmapSize(R.drawable.ragas_text_indicator_bg_red);
                                    break;
                                case 2:
                                    getBitmapSize(R.drawable.ragas_text_indicator_bg_purple);
                                    break;
                            }
                            populateSideIndexLayout();
                        }

                    }
                    hideProgressWheel();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(!isAdded())return;
                    if (getActivity() == null) {
                        return;
                    }
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.data != null) {

                        // The error body is expected to be JSON with a "meta" object, whose debug
                        // message is shown in the empty-list text. Any other body is only logged.
                        String json = new String(error.networkResponse.data);
                        try {
                            JSONObject jObj = new JSONObject(json);
                            JSONObject meta = jObj.getJSONObject("meta");
                            txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(meta).getDebugMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            hideProgressWheel();
            mVolleyQueue.addToRequestQueue(request);
        }
        else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
    }

    /**
     * Opens the search screen for the tapped raga in the child container and adds it to the back
     * stack; without a network it only shows the no-network dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        hideSoftKeyBord();
        SearchFragment searchFragment;

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            searchFragment=new SearchFragment();
            Bundle data = new Bundle();
            searchFragment.setArguments(data);
            data.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_RAGAS);
            // Reads the name from the adapter rather than from the raw list, so a tap on a
            // filtered list resolves the row that is actually shown.
            data.putString("Search_Raga_", parent.getAdapter().getItem(position).toString());
            data.putInt("selected_category", CategoryUtil.getCategorySelectedIndex());
            data.putSerializable("CATEGORY", new ClassicToolBar(getToolbarColor(), CategoryUtil.getCategorySelectedTitle(), mCategoryId));
            mFragmentInteractionListener.loadFragment(
                    R.id.sub_frame_child_container, searchFragment, "SearchFragment", 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }

    }

    /**
     * Reads the arguments here, before onCreateView, so selectedCategory and mCategoryId are set
     * when the token callback calls getRagas.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = bundle.getInt("selected_category", 0);
            selectedCategory = ClassicUtil.getCategory(mCategoryId);
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void castIconVisibility(boolean isNetworkConnected) {

    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {
    }

    /**
     * Cancels queued requests whose tag is this fragment, so no response handling runs for it
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyWrapper.getInstance(getActivity().getApplicationContext())
                .mRequestQueue.cancelAll(this);
    }

    /**
     * Highlights the index child at selectedIndex and clears every other child. Tab 0 uses the
     * blue ellipse and tabs 1 and 2 the red one; on any other tab the selected child keeps its
     * previous background.
     */
    private void getSelectedView(int selectedIndex) {
        int count = mSideIndexLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            Log.d("RAGA_FRAG", "I= " + i + " Item Index=" + selectedIndex);
            final View iterateView = mSideIndexLayout.getChildAt(i);
            if (i == selectedIndex) {
                switch (CategoryUtil.getCategorySelectedIndex()) {
                    case 0:
                        iterateView.setBackgroundResource(R.drawable.ellipse_blue);
                        break;

                    case 1:
                        iterateView.setBackgroundResource(R.drawable.ellipse_red);
                        break;
                    case 2:
                        iterateView.setBackgroundResource(R.drawable.ellipse_red);
                        break;
                }
            } else {
                iterateView.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Maps the tab index to its toolbar colour, with index 3 brown; any other index returns 0.
     */
    private int getToolbarColor() {
        int selectedIndex = CategoryUtil.getCategorySelectedIndex();
        int color = 0;
        switch (selectedIndex) {
            case 0: // CARNATIC
                color =
                        ContextCompat.getColor(getActivity(), R.color.tab_carnatic_green);
                break;

            case 1: // HINDUSTANI
                color =
                        ContextCompat.getColor(getActivity(), R.color.tab_hindustani_red);
                break;

            case 3:
                color =
                        ContextCompat.getColor(getActivity(), R.color.header_brown);
                break;

            case 2: // FUSION
                color =
                        ContextCompat.getColor(getActivity(), R.color.tab_fusion_purple);
                break;
        }
        return color;
    }

    /**
     * Called by the adapter's filter; true shows the "no result" text and false hides it.
     */
    @Override
    public void onNoSearchResults(boolean searchStillProcessing) {
        if (searchStillProcessing) {
            mNoResultText.setVisibility(View.VISIBLE);
        } else {
            mNoResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the padding notification registered in onResume by recomputing the index padding.
     */
    @Override
    public void update(Notification notification, final Bundle data) {
        super.update(notification, data);
        if (notification.equals(Notification.UPDATE_RAGA_SIDE_INDEX_PADDING)) {
            adjustSideIndexLayputPadding();
        }
    }

}
