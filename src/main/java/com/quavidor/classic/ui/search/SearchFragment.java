/*
 * Runs the music search screen: a text field with autocomplete suggestions, a category dropdown
 * filled from a server filter list, and a pager of result tabs for artists, songs, instruments and
 * videos. Every search trigger (initial load, cleared text, keyboard action, suggestion pick,
 * dropdown pick) goes through getSearchUrl, which builds one URI per tab with one of three builder
 * families and hands them to the pager adapter. Result pages report their counts back through
 * onResult; once every visible tab has reported, switchToTab may move the pager to a tab that has
 * results. Dropdown position p above zero maps to mSearchFilterList index p - 1, because position
 * 0 is the "All" entry added first. Views must exist before any URI is built: onCreateView sets up
 * the toolbar, then the pager, then the searches.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.SearchHintManger;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.SearchFilter;
import com.quavidor.classic.model.SearchFilterResponse;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.arstist.ArtistFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
import com.quavidor.classic.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.ui.widgets.OnSwitchTab;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives result-row clicks and result counts from the pager pages, opens artist and playlist
 * screens, and listens to page changes without acting on them.
 */
public class SearchFragment extends BaseFragment
        implements IOnItemClickListener, OnSwitchTab, IStartPlaylistSong, ViewPager.OnPageChangeListener {
    private static final String TAG = "SearchFragment";
    private static final String SEARCH_QUERY_PARAMETER = "search";
    private static final String CATEGORY_QUERY_PARAMETER = "category";

    /**
     * Request kinds passed to getSearchUrl; each one picks which URI builder family runs and
     * whether the typed text is used.
     */
    private static final int GLOBAL_SEARCH = 1;
    private static final int SEARCH_HINT_ITEM_CLICK_SEARCH = 2;
    private static final int DROPDOWN_ITEM_CLICK_SEARCH = 3;
    private static final int SEARCH_HINT_KEY_BORD_CLICK_SEARCH = 4;
    private static final int SEARCH_RAGA_ITEM_CLICK_SEARCH = 5;

    /**
     * True when the arguments carry "selected_toolbar"; onCreate then sets the general-search flag
     * in ClassicUtil, and onDetach clears it again only in that case.
     */
    private boolean mFromToolbar;
    private MediaRouteButton mMediaRouteButton;
    private Toolbar mToolbar;
    public ClassicTextView mToolbarTitle;
    private Constants.SearchType mSearchType;
    /**
     * Filter entries from the server, in dropdown order minus the leading "All" row; stays null
     * until the filter request succeeds.
     */
    private ArrayList<SearchFilter> mSearchFilterList;
    private ClassicSearchAdapter mSearchAdapter;
    private String mSearchRaga;
    private Spinner mCategoryDropdown;
    private AutoCompleteTextView mEditTextSearch;
    private ClassicSearchCategoryTypeAdapter mClassicSearchCategoryTypeAdapter;
    private ViewPager mViewPager;
    private CustomHorizontalScrollView mCustomHorizontalScrollView;
    /**
     * Category index from the arguments; it picks the raga toolbar colour (0, 1, 2), feeds the
     * pager adapter and names the category passed to ArtistFragment.
     */
    private int mTitleTabPosition;
    private boolean mIsForRaaga;
    /**
     * Pager page shown first: 1 for a raga search, 0 otherwise, set in initUi before the pager is
     * built.
     */
    private int currentSelectedTab = 0;
    /**
     * Result kinds reported by the pages through onResult; each maps to one tab title string used
     * as a key in mCategoryResultCount.
     */
    public enum Categories {
        ARTIST,
        SONGS,
        INSTRUMENTS,
        VIDEOS
    }

    /**
     * Result counts keyed by tab title; getSearchUrl clears it on each new search so onResult
     * waits for fresh counts from every visible tab.
     */
    private HashMap<String, Integer> mCategoryResultCount = new HashMap<>();

    private ClassicToolBar mSelectedId;
    private String mSelectedCategory;
    /**
     * Stays -1 until the user picks a dropdown row other than "All", then holds that row's
     * position minus one; it is never set back to -1, so later picks of "All" also rerun the
     * search.
     */
    private int mCategoryCurrentSelection = -1;

    /**
     * Query strings appended straight after an endpoint URL from UrlConstants, so each endpoint
     * must already end where a query can begin; listings ask for 50 rows, and VIDEO_LISTING gets
     * 20 appended at use, giving "limit=20".
     */
    private static final String CLASSICAL_TALENT_SONG_LISTING = "fields=school,name,artistNames,progressiveURL,raagas,taal,albumName,album,isCommentary&limit=50";
    private static final String SONG_LISTING = "fields=name,artistNames,progressiveURL,raagas,taal,albumName,album,isCommentary&limit=50";
    private static final String VIDEO_LISTING = "limit=";
    private static final String ARTIST_AND_INSTRUMENTS_LISTING = "fields=name,thumbnail,artistNames,roles,progressiveURL&limit=50";
    /**
     * Parameter names: "raagas" carries the raga filter, and "name" carries the typed text in the
     * getNewSearchUri family instead of "search".
     */
    private static final String RAAGAS_QUERY_PARAMETER = "raagas";
    private static final String NEW_SEARCH_QUERY_PARAMETER = "name";


    /**
     * Resets the general-search flag only when this instance set it in onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mFromToolbar) {
            ClassicUtil.setIsGeneralSearch(false);
        }
    }


    /**
     * These lifecycle hooks from BaseFragment need no work here; the screen is built in
     * onCreateView instead.
     */
    @Override
    protected void initializeUi() {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void castIconVisibility(boolean isVisible) {
        if (mMediaRouteButton != null) {
            if (isVisible) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the given count on this fragment's own view.
     */
    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
    }

    @Override
    protected void updateDownloadInfo() {

    }


    /**
     * Reads the launch arguments; without arguments every field keeps its default and mSearchType
     * stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Serializable serializable = (Serializable) getArguments().get("Search_Type");
            mFromToolbar = getArguments().getBoolean("selected_toolbar", false);
            mSearchRaga = getArguments().getString("Search_Raga_");
            // The toolbar entry reads "selected_category_type" and marks a general search; the
            // other entry reads "selected_category" and stores it in CategoryUtil, which
            // getSelectedCategory falls back to when the dropdown has no text.
            if (mFromToolbar) {
                mTitleTabPosition = getArguments().getInt("selected_category_type", 0);
                ClassicUtil.setIsGeneralSearch(true);
            } else {
                mTitleTabPosition = getArguments().getInt("selected_category", 0);
                ClassicUtil.setIsGeneralSearch(false);
                CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
            }

            // Toolbar item forwarded to ArtistFragment; onSearchItemClick also reads its tag
            // position.
            mSelectedId = (ClassicToolBar) getArguments().get("CATEGORY");

            if (null != serializable) {
                mSearchType = (Constants.SearchType) serializable;
            }
            if (mFromToolbar) {
                ClassicTracker.get().logScreenVisits("Search", null, true);
            }
        }


    }

    /**
     * Order matters: initUi uses mToolbar and mToolbarTitle set by initializeToolBar, and it
     * builds the pager adapter before the first getSearchUrl call; the filter request comes last,
     * so its callback finds the dropdown ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_classic_search, container, false);
        initializeToolBar(view);
        initUi(view);
        setMediaRouteButton(mMediaRouteButton);
        getSearchFilter();

        return view;

    }

    /**
     * initUi disables the dropdown; it is re-enabled one second after each resume, so until then
     * touches cannot change the category.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCategoryDropdown.setEnabled(true);
            }
        }, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Raga searches skip the filter request because initUi hides the dropdown for them; otherwise
     * the filter list is fetched with a Volley GET and, when not empty, the dropdown is shown and
     * filled.
     */
    private void getSearchFilter() {
        if (null != getRaagsType()) {
            return;
        }

        String url = ClassicUrlUtils.getSearchFilterUrl();
        GsonRequest<SearchFilterResponse> jsObjRequest = new GsonRequest<>
                (Request.Method.GET, url, SearchFilterResponse.class, null, new Response.Listener<SearchFilterResponse>() {
                            @Override
                            public void onResponse(SearchFilterResponse response) {
                                // The response can arrive after the fragment was removed or its
                                // view destroyed; both checks keep the callback from touching
                                // views that are gone.
                                if(!isAdded()){
                                    return;
                                }
                                if (getView() == null) {
                                    return;
                                }

                                if (response.getData() != null && !response.getData().isEmpty()) {
                                    mCategoryDropdown.setVisibility(View.VISIBLE);
                                    createDropDownList(response.getData());
                                    mSearchFilterList = response.getData();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the dropdown becomes INVISIBLE, which keeps its
                                // layout space, unlike GONE.
                                mCategoryDropdown.setVisibility(View.INVISIBLE);
                            }
                        }
                );

        VolleyWrapper.getInstance(getActivity())
                .addToRequestQueue(jsObjRequest);

    }

    /**
     * Wires the back arrow to the activity's back handling, sets a placeholder title that initUi
     * replaces, and hides the cast button.
     */
    protected void initializeToolBar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ImageView imageView = (ImageView) mToolbar.findViewById(R.id.back_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(getString(R.string.settings));
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);

    }


    /**
     * Sets up the search field, its listeners and the pager, then runs the first search for the
     * current search type and starts loading suggestions.
     */
    private void initUi(View view) {
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        mCategoryDropdown = (Spinner) view.findViewById(R.id.spinner1);
        mCategoryDropdown.setEnabled(false);
        mEditTextSearch = (AutoCompleteTextView) view.findViewById(R.id.edittext_ragas_search);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A done or search key starts a search only when the field has text; returning
                // false leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e(TAG, mEditTextSearch.getText().toString());
                    String searchedText = getSearchedText();
                    if (searchedText != null) {
                        mEditTextSearch.dismissDropDown();
                        hideSoftKeyBord();
                        logSearchEvent(searchedText);
                        getSearchUrl(SEARCH_HINT_KEY_BORD_CLICK_SEARCH);
                    }

                }
                return false;
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Emptying the field reruns the search; with no text, the keyboard-search case in
                // getSearchUrl falls back to getSearchUri without a "search" parameter.
                if (TextUtils.isEmpty(s)) {
                    mEditTextSearch.dismissDropDown();
                    getSearchUrl(SEARCH_HINT_KEY_BORD_CLICK_SEARCH);
                }

                // The icons are reloaded on each change and given bounds, since
                // setCompoundDrawables draws with existing bounds; the clear icon on the right
                // appears only while there is text.
                Drawable xD = getResources().getDrawable(R.drawable.clear_icon);
                if (xD != null) {
                    xD.setBounds(0, 0, xD.getIntrinsicWidth(), xD.getIntrinsicHeight());
                }
                Drawable searchD = getResources().getDrawable(R.drawable.ragas_search_icon);
                if (searchD != null) {
                    searchD.setBounds(0, 0, searchD.getIntrinsicWidth(), searchD.getIntrinsicHeight());
                }

                if (TextUtils.isEmpty(s)) {
                    mEditTextSearch.setCompoundDrawables(searchD, null, null, null);
                } else {
                    mEditTextSearch.setCompoundDrawables(searchD, null, xD, null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release on the right-hand icon clears the text; index 2 is the right drawable.
                // With a right edge of 1000 and an icon 48 wide, a release at raw X 960 clears
                // because 960 >= 952, and returning true consumes the touch.
                if (event.getAction() == MotionEvent.ACTION_UP && !TextUtils.isEmpty(mEditTextSearch.getText())) {
                    if (event.getRawX() >= (mEditTextSearch.getRight() - mEditTextSearch
                            .getCompoundDrawables()[2].getBounds().width())) {
                        mEditTextSearch.setText("");
                        return true;
                    }
                }
                return false;
            }
        });


        // Picking a suggestion searches with SEARCH_HINT_ITEM_CLICK_SEARCH, which builds with
        // getSearchUri and the "search" parameter rather than "name".
        mEditTextSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEditTextSearch.dismissDropDown();
                hideSoftKeyBord();
                String searchedText = getSearchedText();
                if (searchedText != null) {
                    logSearchEvent(searchedText);
                }
                getSearchUrl(SEARCH_HINT_ITEM_CLICK_SEARCH);

            }
        });


        // For a raga search getDropdownSelectedCategory returns "", so the tabs are artists,
        // songs, instruments and page 1 opens on songs.
        if (mSearchType == Constants.SearchType.SEARCH_TYPE_RAGAS) {
            currentSelectedTab = 1;
        } else {
            currentSelectedTab = 0;
        }
        inItViewPager(view);

        TextView subTitle = (TextView) view.findViewById(R.id.textview_ragas_subtitle);
        // Brown is the default; the raga branch below replaces it by category index.
        mToolbar.setBackgroundColor(getResources().getColor(R.color.header_brown));

        switch (mSearchType) {
            case SEARCH_TYPE_RAGAS:
                mIsForRaaga = true;
                mToolbarTitle.setText(getString(R.string.title_raga));
                switch (mTitleTabPosition) {
                    case 0: // carnatic
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_carnatic_green));
                        break;
                    case 1: // hindustani
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_hindustani_red));
                        break;
                    case 2: // fusion
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_fusion_purple));
                        break;
                    default:
                        break;
                }
                subTitle.setVisibility(View.VISIBLE);
                // "Search results for " is 19 characters long, so the bold span from 19 to the end
                // covers only the raga name.
                Spannable spanText = new SpannableString("Search results for " + mSearchRaga);
                spanText.setSpan(new StyleSpan(Typeface.BOLD), 19, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTitle.setText(spanText, TextView.BufferType.SPANNABLE);
                mCategoryDropdown.setVisibility(View.GONE);
                logSearchEvent(mSearchRaga);
                // Raga searches run here at once; the other search types run through updateToolbar
                // with GLOBAL_SEARCH.
                getSearchUrl(SEARCH_RAGA_ITEM_CLICK_SEARCH);
                break;
            case SEARCH_TYPE_CARNATIC:
            case SEARCH_TYPE_HINDUSTANI:
            case SEARCH_TYPE_FUSION:
            case SEARCH_TYPE_GENERAL:
                mIsForRaaga = false;
                updateToolbar(subTitle);
                break;
            default:
                break;
        }

        // Suggestions are read off the main thread and attached to the field when ready.
        new SearchHint(getActivity()).execute();

    }

    /**
     * Sends an analytics event with the keyword and whether the search is for a raga; mIsForRaaga
     * is set in initUi and is false before that.
     */
    private void logSearchEvent(String key) {
        HashMap<String, String> extradata = new HashMap<>();
        extradata.put("Keyword", key);
        extradata.put("Search_Type", mIsForRaaga ? "Raaga" : "Global");
        ClassicTracker.get().logEvent("Search_Item", "Search", "", extradata, true);

    }

    /**
     * Sets the plain search title and colour, hides the raga subtitle and runs the listing search,
     * which ignores text and filters.
     */
    private void updateToolbar(TextView subTitle) {
        mToolbarTitle.setText(getString(R.string.title_search));
        subTitle.setVisibility(View.GONE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.header_brown));
        getSearchUrl(GLOBAL_SEARCH);

    }


    /**
     * Tab titles come from the dropdown category at build time; the filter list is not loaded yet,
     * so this gives four tabs, or three for a raga search. An offscreen limit of 4 keeps every
     * page alive, so each can load and report its count.
     */
    private void inItViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mClassicSearchCategoryTypeAdapter = new ClassicSearchCategoryTypeAdapter(getChildFragmentManager(), getActivity(), mTitleTabPosition, getTabTitle(getDropdownSelectedCategory()), this, this);
        mViewPager.setAdapter(mClassicSearchCategoryTypeAdapter);
        mViewPager.setCurrentItem(currentSelectedTab);
        mViewPager.setOffscreenPageLimit(4);
        mCustomHorizontalScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.pager_tab_strip);
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.setOnPageChangeListener(this);
        mCustomHorizontalScrollView.setTextSize(getTabStripTextSize());
    }


    // Category types: 0 = artists, 1 = songs, 2 = instruments, 3 = videos
    private Uri.Builder getSearchUrl(int urlType) {
        // Builds four URIs, stores them in the adapter and refreshes the tab strip. The first
        // argument passed to the builders is always overwritten, since each base builder assigns a
        // new URI for categories 0 to 3, so reusing domain has no effect. Category 0 gives
        // artists, 1 songs, 2 instruments and 3 videos.
        Uri.Builder domain = null;
        Uri.Builder videosUri = null;
        Uri.Builder instumentUri = null;
        Uri.Builder artitsteUri = null;
        // GLOBAL_SEARCH uses bare listing URLs; raga and suggestion picks use getSearchUri;
        // dropdown and keyboard searches use getNewSearchUri when there is text, else
        // getSearchUri.
        switch (urlType) {
            case SEARCH_RAGA_ITEM_CLICK_SEARCH:
                domain = getSearchUri(null, 0);
                artitsteUri = getSearchUri(domain, 1);
                instumentUri = getSearchUri(domain, 2);
                videosUri = getSearchUri(null, 3);
                break;
            case GLOBAL_SEARCH:
                domain = getBaseUrlForGlobalSearch(null, 0);
                artitsteUri = getBaseUrlForGlobalSearch(null, 1);
                instumentUri = getBaseUrlForGlobalSearch(null, 2);
                videosUri = getBaseUrlForGlobalSearch(null, 3);
                break;
            case SEARCH_HINT_ITEM_CLICK_SEARCH:
                domain = getSearchUri(null, 0);
                artitsteUri = getSearchUri(domain, 1);
                instumentUri = getSearchUri(domain, 2);
                videosUri = getSearchUri(null, 3);
                break;
            case DROPDOWN_ITEM_CLICK_SEARCH:
                if (null != getSearchedText()) {
                    domain = getNewSearchUri(null, 0);
                    artitsteUri = getNewSearchUri(domain, 1);
                    instumentUri = getNewSearchUri(domain, 2);
                    videosUri = getNewSearchUri(null, 3);
                } else {
                    domain = getSearchUri(null, 0);
                    artitsteUri = getSearchUri(domain, 1);
                    instumentUri = getSearchUri(domain, 2);
                    videosUri = getSearchUri(null, 3);
                }

                break;
            case SEARCH_HINT_KEY_BORD_CLICK_SEARCH:
                if (null != getSearchedText()) {
                    domain = getNewSearchUri(null, 0);
                    artitsteUri = getNewSearchUri(domain, 1);
                    instumentUri = getNewSearchUri(domain, 2);
                    videosUri = getNewSearchUri(null, 3);
                } else {
                    domain = getSearchUri(null, 0);
                    artitsteUri = getSearchUri(domain, 1);
                    instumentUri = getSearchUri(domain, 2);
                    videosUri = getSearchUri(null, 3);
                }

                break;
        }

        // The adapter receives artists, songs, videos, then instruments, in that order. Counts are
        // cleared so onResult waits for this search, and the strip is rebound to pick up the new
        // titles.
        mClassicSearchCategoryTypeAdapter.setSearchUrl(domain.toString(), artitsteUri.toString(), videosUri.toString(), instumentUri.toString(), getSearchedText(), getTabTitle(getDropdownSelectedCategory()));
        mCategoryResultCount.clear();
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.updateTextColor(mViewPager.getCurrentItem());

        // A single tab, as for the classicalStudio or liveTalent tags, hides the tab strip.
        if(getTabTitle(getDropdownSelectedCategory()).length ==1){
            mCustomHorizontalScrollView.setVisibility(View.GONE);
        }else{
            mCustomHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        return domain;

    }

    /**
     * Returns a listing URI for the category with no search or filter parameter; for category 3
     * that is the videos endpoint plus "limit=20", and any other number returns the argument
     * unchanged.
     */
    private Uri.Builder getBaseUrlForGlobalSearch(Uri.Builder uriBuilder, int categoryType) {
        switch (categoryType) {
            case 0:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlArtists() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 1:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlSongs() + SONG_LISTING).buildUpon();
                break;
            case 2:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlInstruments() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 3:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlVideos() + VIDEO_LISTING + 20).buildUpon();
                break;
        }
        return uriBuilder;
    }

    /**
     * Chooses the endpoint from the category and the dropdown row; artists and instruments never
     * depend on the dropdown.
     */
    private Uri.Builder getBaseUrlSearch(Uri.Builder uriBuilder, int categoryType) {
        switch (categoryType) {
            case 0:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlArtists() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 1:
                // Songs use the plain endpoint for "All" or when no filter list is loaded.
                // Otherwise the tag of the selected row decides: with rows All, A, B, picking
                // position 2 reads mSearchFilterList.get(1), and a "classicalTalent" tag switches
                // to that endpoint and adds the school field.
                String songType = mCategoryDropdown.getSelectedItem() == null ? " " : mCategoryDropdown.getSelectedItem().toString();
                if (TextUtils.isEmpty(songType) || songType.equalsIgnoreCase(getString(R.string.all))) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlSongs() + SONG_LISTING).buildUpon();
                } else if (songType != null && mSearchFilterList != null && "classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlClassicalTalentSongs() + CLASSICAL_TALENT_SONG_LISTING).buildUpon();
                } else {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlSongs() + SONG_LISTING).buildUpon();
                }
                break;
            case 2:
                uriBuilder = Uri.parse(UrlConstants.getSearchUrlInstruments() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 3:
                // Videos use the plain endpoint with no selection, the all-videos endpoint for
                // "All", a dedicated endpoint for the classicalTalent, liveTalent and
                // classicalStudio tags, and the plain endpoint for any other tag.
                String videoType = mCategoryDropdown.getSelectedItem() == null ? " " : mCategoryDropdown.getSelectedItem().toString();
                if (mCategoryDropdown.getSelectedItem() == null) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (videoType.equalsIgnoreCase(getString(R.string.all))) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlAllVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlClassicalTalentVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "liveTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlLiveTalentVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "classicalStudio".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlClassicalStudioVideos() + VIDEO_LISTING + 20).buildUpon();
                } else{
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlVideos() + VIDEO_LISTING + 20).buildUpon();
                }
                break;
        }
        return uriBuilder;
    }

    /**
     * Adds the typed text as "search". A raga filter takes the place of the category parameter.
     * The category is added only for non-video tabs, when a filter other than "All" is chosen, and
     * not for the classicalTalent tag, whose endpoint was already chosen by getBaseUrlSearch.
     */
    private Uri.Builder getSearchUri(Uri.Builder uriBuilder, int categoryType) {
        uriBuilder = getBaseUrlSearch(uriBuilder, categoryType);
        if (null != getSearchedText()) {
            uriBuilder = uriBuilder.appendQueryParameter(SEARCH_QUERY_PARAMETER, getSearchedText());
        }

        if (null != getRaagsType()) {
            uriBuilder = uriBuilder.appendQueryParameter(RAAGAS_QUERY_PARAMETER, getRaagsType());
        } else {
            if (categoryType != 3) {
                String dropdownText = mCategoryDropdown.getSelectedItem() == null ? " " : mCategoryDropdown.getSelectedItem().toString();
                if (null != getSelectedCategory() && !dropdownText.equalsIgnoreCase(getString(R.string.all))) {
                    if (mSearchFilterList != null) {

                        if (!"classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                            uriBuilder = uriBuilder.appendQueryParameter(CATEGORY_QUERY_PARAMETER, getSelectedCategory());
                        }
                    }
                }
            }

        }


        return uriBuilder;
    }

    /**
     * Same shape as getSearchUri but on the enhanced endpoints with the text as "name". The
     * category lookup sits in a try block: if it throws, for instance while mSearchFilterList is
     * still null, the error goes to Logger and Crashlytics and the URI is returned without a
     * category.
     */
    private Uri.Builder getNewSearchUri(Uri.Builder uriBuilder, int categoryType) {
        uriBuilder = getEnhancedBaseSearchUrl(uriBuilder, categoryType);
        if (null != getSearchedText()) {
            uriBuilder = uriBuilder.appendQueryParameter(NEW_SEARCH_QUERY_PARAMETER, getSearchedText());
        }
        if (null != getRaagsType()) {
            uriBuilder = uriBuilder.appendQueryParameter(RAAGAS_QUERY_PARAMETER, getRaagsType());
        } else {
            try {
                if (categoryType != 3) {
                    if (null != getSelectedCategory()) {
                        if (!"classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                            uriBuilder = uriBuilder.appendQueryParameter(CATEGORY_QUERY_PARAMETER, getSelectedCategory());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("unable to create search URL ", e);
                FirebaseCrashlytics.getInstance().log(" unable to create search url for " + getSearchedText() + " - " + e.toString());
            }
        }

        return uriBuilder;
    }

    /**
     * Songs pick the classical talent endpoint by comparing the row's display text to the
     * classic_talent string, not by tag; videos for "All" reuse the same all-videos endpoint as
     * getBaseUrlSearch, and the tagged rows get enhanced endpoints.
     */
    private Uri.Builder getEnhancedBaseSearchUrl(Uri.Builder uriBuilder, int categoryType) {
        String videoType;
        if (mCategoryDropdown.getSelectedItem() == null) {
            videoType = " ";
        } else {
            videoType = mCategoryDropdown.getSelectedItem().toString();
        }

        switch (categoryType) {
            case 0:
                uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlArtists() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 1:
                if (videoType.equalsIgnoreCase(getString(R.string.classic_talent))) {
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlClassicalTalentSongs() + CLASSICAL_TALENT_SONG_LISTING).buildUpon();
                } else {
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlSongs() + SONG_LISTING).buildUpon();
                }
                break;
            case 2:
                uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlInstruments() + ARTIST_AND_INSTRUMENTS_LISTING).buildUpon();
                break;
            case 3:
                if (!TextUtils.isEmpty(videoType) && videoType.equalsIgnoreCase(getString(R.string.all))) {
                    uriBuilder = Uri.parse(UrlConstants.getSearchUrlAllVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlClassicalTalentVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "liveTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlLiveTalentVideos() + VIDEO_LISTING + 20).buildUpon();
                } else if (!TextUtils.isEmpty(videoType) && mSearchFilterList != null && "classicalStudio".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlForStudioVideos() + VIDEO_LISTING + 20).buildUpon();
                }else{
                    uriBuilder = Uri.parse(UrlConstants.getNewSearchUrlVideos() + VIDEO_LISTING + 20).buildUpon();
                }
                break;
        }
        return uriBuilder;
    }

    /**
     * Returns null both before the field exists and when it is empty, so callers test for null;
     * text of only spaces still counts as a query.
     */
    private String getSearchedText() {
        return TextUtils.isEmpty(mEditTextSearch != null ? mEditTextSearch.getText().toString() : null) ? null : mEditTextSearch.getText().toString();
    }

    /**
     * An empty raga argument counts as no raga.
     */
    private String getRaagsType() {
        return TextUtils.isEmpty(mSearchRaga) ? null : mSearchRaga;
    }

    /**
     * With no dropdown text, the category comes from the CategoryUtil index: 0, 1 and 2 give the
     * carnatic, hindustani and fusion strings, and any other index returns "". With text, the
     * all_text row gives null, the Film, classicalTalent and liveTalent rows give their tag, and
     * every other row gives its display name.
     */
    private String getSelectedCategory() {
        String selectedTxt = null;
        if (mCategoryDropdown.getSelectedItem() != null) {
            selectedTxt = mCategoryDropdown.getSelectedItem().toString();
        }

        if (TextUtils.isEmpty(selectedTxt)) {
            int categoryIndex = CategoryUtil.getCategorySelectedIndex();
            switch (categoryIndex) {
                case 0:
                    selectedTxt = getString(R.string.carnatic);
                    break;
                case 1:
                    selectedTxt = getString(R.string.hindustani);
                    break;
                case 2:
                    selectedTxt = getString(R.string.fusion);
                    break;
                default:
                    return "";
            }

        } else {
            if (selectedTxt.equalsIgnoreCase(getString(R.string.all_text))) {
                selectedTxt = null;
            } else if ("Film".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())
                    || "classicalTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())
                    || "liveTalent".equals(mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag())) {
                selectedTxt = mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag();
            }
            return selectedTxt;
        }

        return selectedTxt;
    }

    /**
     * Gives the key getTabTitle understands: "" for a raga search, the "All" string while the
     * filter list is unloaded or row 0 is selected, otherwise the selected row's tag.
     */
    private String getDropdownSelectedCategory() {
        if (null != getRaagsType()) {
            return "";
        }
        if (null == mSearchFilterList) {
            return getString(R.string.all);
        }

        String selectedTxt;
        if (mCategoryDropdown.getSelectedItemPosition() > 0) {
            selectedTxt = mSearchFilterList.get(mCategoryDropdown.getSelectedItemPosition() - 1).getSearchTag();
        } else {
            selectedTxt = getString(R.string.all);
        }

        return selectedTxt;
    }

    /**
     * Loads stored search suggestions in the background and attaches them to the search field as
     * its dropdown source.
     */
    private class SearchHint extends AsyncTask<String, String, String[]> {
        Context mContext;
        ArrayList<String> searchSuggestion = new ArrayList<String>();

        public SearchHint(Context _context) {
            mContext = _context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Copies the suggestion list into an array of exactly its size for the adapter.
         */
        @Override
        protected String[] doInBackground(String... uri) {
            String array[];
            searchSuggestion = SearchHintManger.getInstance().getSuggestion(mContext);
            array = new String[searchSuggestion.size()];
            return searchSuggestion.toArray(array);
        }

        /**
         * Runs on the main thread; the adapter is attached only while the fragment still has an
         * activity, and a threshold of 2 shows suggestions from the second typed character.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            Log.e(TAG, "Search hint size : " + result.length);
            if (getActivity() != null) {
                ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_sugesstion_dropdwon, R.id.drop_down_text, result);
                mEditTextSearch.setThreshold(2);
                mEditTextSearch.setAdapter(searchAdapter);
            }

        }

    }


    /**
     * Puts "All" first and then each filter name in list order, which is what makes dropdown
     * position p match mSearchFilterList index p - 1.
     */
    private void createDropDownList(ArrayList<SearchFilter> listColors) {

        ArrayList<String> listSpinner = new ArrayList<String>();

        listSpinner.add(getString(R.string.all));

        for (SearchFilter searchFilter : listColors) {
            listSpinner.add(searchFilter.getName());
        }

        mSearchAdapter = new ClassicSearchAdapter(getActivity(), listSpinner);
        mCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!isAdded()){
                    return;
                }
                // Row 0 reruns the search only after a real filter was picked once, so the
                // selection callback that can follow setAdapter does not repeat the search started
                // by updateToolbar.
                if(mCategoryCurrentSelection !=-1 && position == 0){
                    getSearchUrl(DROPDOWN_ITEM_CLICK_SEARCH);
                }
                if (position != 0) {
                    mCategoryCurrentSelection = position - 1;
                    // The row view can be null, and the cast relies on the adapter's rows being
                    // AppCompatTextView.
                    logSearchFilterSelectedEvent(view == null ? null : ((AppCompatTextView) view).getText().toString());
                    getSearchUrl(DROPDOWN_ITEM_CLICK_SEARCH);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mCategoryDropdown.setAdapter(mSearchAdapter);
        mSearchAdapter.setData(listSpinner);
    }

    /**
     * Logs an analytics event with the chosen filter name.
     */
    private void logSearchFilterSelectedEvent(String filterName) {
        HashMap<String, String> extradata = new HashMap<String, String>();
        extradata.put("Filter_Name", filterName);
        extradata.put("Filter_Type", "Search");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", extradata, true);
    }

    /**
     * Picks the tab text size from the smaller screen side in dp: 1080 by 1920 pixels at density 3
     * is 360 by 640 dp, so 360 gives 15; above 600 gives 20 and above 720 gives 24.
     */
    private int getTabStripTextSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float dpWidth = width / density;
        float dpHeight = height / density;
        float smallestWidth = Math.min(dpWidth, dpHeight);
        int textSize;
        if (smallestWidth > 720)
            textSize = 24;
        else if (smallestWidth > 600)
            textSize = 20;
        else
            textSize = 15;
        return textSize;
    }

    @Override
    public void onItemClick(ClassicToolBar toolbarId) {
    }

    /**
     * Hides the keyboard and, when online, adds an ArtistFragment for a vocal artist to the back
     * stack; offline it shows the no-network dialog instead.
     */
    @Override
    public void onArtistItemClick(View view, VocalData item, int id) {
        hideSoftKeyBord();
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            Fragment artistReplaceFragment = new ArtistFragment();
            Bundle args = new Bundle();
            args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
            args.putString("selected_item_id", item.get_id());
            args.putString("selected_item_type", "artist");
            args.putString("vocal_type", "vocal");
            args.putBoolean("selected_category_search", true);
            args.putSerializable("CATEGORY", mSelectedId);
            artistReplaceFragment.setArguments(args);
            mFragmentInteractionListener
                    .loadFragment(R.id.sub_frame_child_container, artistReplaceFragment, TAG, R.anim.fade_in, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }

    }

    /**
     * Builds arguments for ArtistFragment. The category title comes from CategoryUtil for raga
     * searches, from mCategoryCurrentSelection when a category is set, and from index 4 otherwise.
     */
    @Override
    public void onSearchItemClick(View view, VocalData item, String type, int id) {
        hideSoftKeyBord();
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            Fragment artistReplaceFragment = new ArtistFragment();
            Bundle args = new Bundle();
            String categoryName = getSelectedCategory();
            args.putString("selected_item_id", item.get_id());
            args.putString("DROPDOWN_SELECTED", categoryName);
            args.putParcelable("artist_details", item);

            if (mSearchType == Constants.SearchType.SEARCH_TYPE_RAGAS) {
                args.putString("selected_category", ClassicUtil.getCategoryTitle(CategoryUtil.getCategorySelectedIndex()));
            } else if (categoryName != null) {
                args.putString("selected_category", ClassicUtil.getCategoryTitle(mCategoryCurrentSelection));
            } else {
                args.putString("selected_category", ClassicUtil.getCategoryTitle(4));
            }

            switch (type) {
                case "artist":
                    args.putString("selected_item_type", "artist");
                    args.putSerializable("CATEGORY", mSelectedId);
                    args.putBoolean("selected_category_search", true);
                    args.putString("vocal_type", "vocal");
                    // A toolbar item at tag position 3 replaces the category title with index 4
                    // for artists; the instrument branch below uses 5.
                    if(mSelectedId.getTagPosition() ==3 ){
                        args.putString("selected_category", ClassicUtil.getCategoryTitle(4));
                    }
                    artistReplaceFragment.setArguments(args);
                    mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistReplaceFragment, TAG, R.anim.fade_in, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                    break;
                case "instrument":
                    args.putString("selected_item_type", "instrument");
                    args.putSerializable("CATEGORY", mSelectedId);
                    args.putBoolean("selected_category_search", true);
                    args.putString("vocal_type", "instrumental");
                    if(mSelectedId.getTagPosition() ==3 ){
                        args.putString("selected_category", ClassicUtil.getCategoryTitle(5));
                    }
                    artistReplaceFragment.setArguments(args);
                    mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistReplaceFragment, TAG, R.anim.fade_in, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                    break;
                case "song":
                    args.putString("selected_item_type", "song");
                    args.putSerializable("CATEGORY", mSelectedId);
                    break;
            }
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Opens an ArtistFragment with item type "artist" and vocal type "instrumental", using the
     * same online check and back-stack transaction as the artist click.
     */
    @Override
    public void onInstrumentsItemClick(View view, VocalData item, String type, int id) {
        hideSoftKeyBord();
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            Fragment artistReplaceFragment = new ArtistFragment();
            Bundle args = new Bundle();
            args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
            args.putString("selected_item_id", item.get_id());
            args.putString("selected_item_type",
                    "artist");
            args.putString("vocal_type", "instrumental");
            args.putSerializable("CATEGORY", mSelectedId);
            args.putParcelable("artist_details", item);

            artistReplaceFragment.setArguments(args);
            mFragmentInteractionListener
                    .loadFragment(R.id.sub_frame_child_container, artistReplaceFragment, TAG, R.anim.fade_in, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }

    }

    /**
     * Stores the count under the matching tab title. Layouts with one tab never auto-switch.
     * Otherwise it waits until every visible title has a count: with four tabs, three reports give
     * countReady 3 and nothing happens, and the fourth calls switchToTab.
     */
    @Override
    public void onResult(Categories categories, int result) {
        if (categories.equals(Categories.ARTIST)) {
            mCategoryResultCount.put(getString(R.string.artistes_small), result);
        } else if (categories.equals(Categories.SONGS)) {
            mCategoryResultCount.put(getString(R.string.songs), result);
        } else if (categories.equals(Categories.INSTRUMENTS)) {
            mCategoryResultCount.put(getString(R.string.instruments_small), result);
        } else if (categories.equals(Categories.VIDEOS)) {
            mCategoryResultCount.put(getString(R.string.videos), result);
        }

        String[] tabTitles = getTabTitle(getDropdownSelectedCategory());

        if (tabTitles != null && tabTitles.length == 1) {
            return;
        }

        if (tabTitles != null) {
            int countReady = 0;
            for (int i = 0; i < tabTitles.length; i++) {
                if (mCategoryResultCount.containsKey(tabTitles[i])) {
                    countReady++;
                }
            }
            if (countReady == tabTitles.length) {
                switchToTab(tabTitles);
            }
        }

    }

    /**
     * Counts that were not reported stay 0. The current page is kept when it has results;
     * otherwise the first category with results in that page's own order of preference is chosen.
     */
    private void switchToTab(String[] tabTitles) {

        int artistCount = 0;
        int songCount = 0;
        int instrumentCount = 0;
        int videoCount = 0;

        if (mCategoryResultCount.containsKey(getString(R.string.artistes_small))) {
            artistCount = mCategoryResultCount.get(getString(R.string.artistes_small));
        }

        if (mCategoryResultCount.containsKey(getString(R.string.songs))) {
            songCount = mCategoryResultCount.get(getString(R.string.songs));
        }

        if (mCategoryResultCount.containsKey(getString(R.string.instruments_small))) {
            instrumentCount = mCategoryResultCount.get(getString(R.string.instruments_small));
        }

        if (mCategoryResultCount.containsKey(getString(R.string.videos))) {
            videoCount = mCategoryResultCount.get(getString(R.string.videos));
        }

        int tabPosition = mViewPager.getCurrentItem();
        int artistsTabPosition = getTabPosition(tabTitles, getString(R.string.artistes_small));
        int songsTabPosition = getTabPosition(tabTitles, getString(R.string.songs));
        int instrumentsTabPosition = getTabPosition(tabTitles, getString(R.string.instruments_small));
        int videosTabPosition = getTabPosition(tabTitles, getString(R.string.videos));

        // On page 0 with 0 artists and 5 songs in the four-tab layout, the pager moves to the
        // songs position, 1.
        if (tabPosition == 0) {
            if (artistCount > 0) {
                mViewPager.setCurrentItem(artistsTabPosition);
            } else if (songCount > 0) {
                mViewPager.setCurrentItem(songsTabPosition);
            } else if (instrumentCount > 0) {
                mViewPager.setCurrentItem(instrumentsTabPosition);
            } else if (videoCount > 0) {
                mViewPager.setCurrentItem(videosTabPosition);
            }
        } else if (tabPosition == 1) {
            if (songCount > 0) {
                mViewPager.setCurrentItem(songsTabPosition);
            } else if (artistCount > 0) {
                mViewPager.setCurrentItem(artistsTabPosition);
            } else if (instrumentCount > 0) {
                mViewPager.setCurrentItem(instrumentsTabPosition);
            } else if (videoCount > 0) {
                mViewPager.setCurrentItem(videosTabPosition);
            }
        } else if (tabPosition == 2) {
            if (instrumentCount > 0) {
                mViewPager.setCurrentItem(instrumentsTabPosition);
            } else if (songCount > 0) {
                mViewPager.setCurrentItem(songsTabPosition);
            } else if (artistCount > 0) {
                mViewPager.setCurrentItem(artistsTabPosition);
            } else if (videoCount > 0) {
                mViewPager.setCurrentItem(videosTabPosition);
            }
        } else if (tabPosition == 3) {
            if (videoCount > 0) {
                mViewPager.setCurrentItem(videosTabPosition);
            } else if (instrumentCount > 0) {
                mViewPager.setCurrentItem(instrumentsTabPosition);
            } else if (songCount > 0) {
                mViewPager.setCurrentItem(songsTabPosition);
            } else if (artistCount > 0) {
                mViewPager.setCurrentItem(artistsTabPosition);
            }
        }


    }


    /**
     * Returns the index of the title, or -1 when the layout has no such tab.
     */
    private int getTabPosition(String[] tabTitles, String title) {
        for (int i = 0; i < tabTitles.length; i++) {
            if (title.equals(tabTitles[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Opens the playlist detail screen for the given playlist, passing its name, and adds it to
     * the back stack.
     */
    @Override
    public void startPlaylistActivity(AddPlaylist playlist, String string) {
        Fragment playlistFragment = new MyAudioPlayListDetailFragment();
        Bundle args = new Bundle();
        args.putString("initiated_song", null);
        args.putParcelable("playlist_id", playlist);
        args.putString("selected_playlist_name", playlist.getName());

        playlistFragment.setArguments(args);
        mFragmentInteractionListener
                .loadFragment(R.id.sub_frame_child_container, playlistFragment, null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment currentFragment) {
    }

    /**
     * Maps a category key to tab titles: "All" (case-insensitive) gives four tabs, classicalStudio
     * and liveTalent give only videos, classicalTalent gives songs and videos, and any other key,
     * including "" for ragas, gives artists, songs and instruments.
     */
    private String[] getTabTitle(String category) {

        String[] TITLES;
        if (getString(R.string.all).equalsIgnoreCase(category)) {
            TITLES = new String[]{getString(R.string.artistes_small), getString(R.string.songs), getString(R.string.instruments_small), getString(R.string.videos)};
        } else if ("classicalStudio".equals(category)) {
            TITLES = new String[]{getString(R.string.videos)};
        } else if ("classicalTalent".equals(category)) {
            TITLES = new String[]{getString(R.string.songs), getString(R.string.videos)};
        } else if( "liveTalent".equals(category)){
            TITLES = new String[]{getString(R.string.videos)};
        }else {
            TITLES = new String[]{getString(R.string.artistes_small), getString(R.string.songs), getString(R.string.instruments_small)};
        }
        return TITLES;
    }

}
