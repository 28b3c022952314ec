/*
 * Runs the junk-clean screen: if the last clean is less than five minutes old it shows a finished
 * panel, otherwise it starts a scan and then lets the user start cleaning. Scan callbacks arrive
 * as onScanTypeStart, onProgressUpdate, onScanTypeFinish and onScanFinish. currentType, set by the
 * first of these, tells onProgressUpdate which per-type size a change in the running total belongs
 * to. Progress feeds the top layout and a counting size display, guarded by latestSize, shownSize
 * and sizeAnimating; per-type finishes fill fixed group slots in the expandable list. The clean
 * button reuses the TrashHandler returned by the scan, and onCleanStart then drives a chain of
 * timed animations that ends in the result panel and a fullscreen ad. initData must run before
 * initViews, because initViews reads trashManager and the group lists it builds.
 */
package app.master.boostmaster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.adapter.TrashExpandableAdapter;
import app.master.boostmaster.bean.GroupInfo;
import app.master.boostmaster.prefs.AppPrefs;
import app.master.boostmaster.manager.AdManager;
import app.master.boostmaster.manager.PopupManager;
import app.master.boostmaster.manager.RateHelper;
import app.master.boostmaster.view.MainTopLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.master29.secure.clean.power.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libad.config.AdConfig;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashApkGroup;
import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashMemGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.ITrashCleanListener;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * For clean flow control
 */
public class CleanActivity extends AppCompatActivity implements View.OnClickListener, ITrashCleanListener, ITrashScanListener {
    private static final String TAG = CleanActivity.class.getSimpleName();
    private RelativeLayout mainContainer;//main view
    /**
     * One entry per trash group, in the same order as trashGroups; onScanTypeFinish writes to
     * slots 0 to 3 by fixed index.
     */
    private ArrayList<GroupInfo> groupInfos; // Group Info Array
    /**
     * Keyed by group position; initData sets every group to true.
     */
    private HashMap<Integer, Boolean> groupStates; // For Group selection state
    private TrashManager trashManager;
    /**
     * Each change in the scanned total appends four values (memory, app cache, system junk, APK),
     * so the list grows by four per change.
     */
    private ArrayList<Long> scannedSizes; // Scanned sizes per group
    /**
     * One row per group; rows stay null until showScanResult sizes them to each shown group's
     * children and copies their checked flags.
     */
    private boolean[][] childStates; // Record child select state
    // View
    private LayoutInflater inflater;//main Layout inflater
    private View headerView;//list view head
    private RelativeLayout mainContent;//main content
    private ExpandableListView listView;// List View
    private MainTopLayout topLayout;//Top view
    private ImageView menuButton;//Top right button
    private Button cleanButton;//bottom button
    private ImageView adButton; //Top ad button

    /**
     * Added to the scroll offset once the list header has scrolled off.
     */
    private int appBarHeight;//App bar height
    private AppPrefs prefs;

    private boolean isCleaned; //Cleaning  finished flag
    // Clean Info
    private TrashHandler trashHandler;
    private TrashExpandableAdapter adapter; //List View Adapter
    /**
     * Last value from computeScrollOffset; handed to the top layout together with the header
     * height.
     */
    private int scrollOffset;
    /**
     * Set by onScanTypeStart and read by onProgressUpdate to decide which per-type size receives
     * the change in the total.
     */
    private TrashType currentType; // Trash Type ID
    // App Memory
    private long memSize;//App memory
    // App Caches
    private long appCacheSize; // App Cache
    // System Cache
    private long thumbnailSize; // Thumb Data
    private long tempSize; // App Temp
    private long logSize; // Log File
    private long emptyFolderSize; // Empty Data
    // Unused APK
    private long apkSize;//APK cache
    /**
     * Scanned total at the moment the current type began reporting; it is subtracted from later
     * totals to get that type's own share.
     */
    private long typeStartSize;
    /**
     * Milliseconds from onCleanStart until the size count-up starts; it is also the first term of
     * every delay in scheduleResultAnimations.
     */
    private int cleanTextDelay = 1770;
    /**
     * Base length of the count-up; the animator adds 800 ms to it, so it runs for 3800 ms.
     */
    private int cleanAnimDuration = 3000;
    /**
     * Extra wait before the result text fades: 1770 + 3000 + 1920 + 1000 puts the fade-out at 7690
     * ms.
     */
    private int cleanAnimExtra = 1920;
    /**
     * Scan callbacks ignore reports whose deep flag differs from this value.
     */
    private boolean deepMode = false;
    /**
     * Type seen on the previous changed report; a mismatch with currentType marks the first report
     * of a new type.
     */
    private TrashType lastType;//trash type
    private String scanDesc;
    private int scanProgress;
    /**
     * Sum of the finish sizes of the four system types (thumbnail, temp, log, empty folder), shown
     * in group slot 2.
     */
    private long systemJunkSize;
    private long scanStartTime;//scan start time
    // Cleaning views
    private RelativeLayout cleanLayout; //clean layout
    private FrameLayout cleanAdContainer; //ad container
    private TextView trashSizeText;
    private TextView statusText;
    private ImageView cleaningBack;
    /**
     * Non-deep selected size captured when the clean button is pressed, before cleaning starts;
     * onCleanStart counts up to it.
     */
    private long selectedSize;
    private LottieAnimationView cleanAnimation; // Clean animation
    /**
     * Unit suffix split off the formatted size in onCleanStart and appended to each count-up
     * frame.
     */
    private String sizeUnit; // Size unit
    /**
     * Computed about 7890 ms into the clean from the measured text widths.
     */
    private int trashSizeMoveX, statusMoveX;
    // already cleaned layout
    private RelativeLayout rateLayout; // rate layout
    private View shareLayout; // share layout
    private RelativeLayout alreadyCleanedLayout; // already cleaned layout
    /**
     * Lets onBackPressed attach the interstitial ad key to the outgoing intent at most once per
     * activity instance.
     */
    private boolean fullscreenAdShown = false; // show ad or not

    /**
     * Filled by initData with four groups in a fixed order; that order sets the indices used
     * throughout the scan callbacks.
     */
    private List<TrashGroup> trashGroups = new ArrayList<TrashGroup>();

    /**
     * Passed as the third argument of TrashManager.scan.
     */
    private boolean scanMode = false;

    /**
     * Last cumulative total seen by onProgressUpdate; the end of the size animation compares it
     * with shownSize to catch up.
     */
    private long latestSize = 0;

    /**
     * The total last handed to updateShownSize.
     */
    private long shownSize = 0;

    /**
     * True while the count-up animator in updateShownSize runs; onProgressUpdate starts no new
     * display update until it clears.
     */
    private boolean sizeAnimating = false;

    private static DecimalFormat integerFormat = new DecimalFormat("###");

    /**
     * Content view and status bar color are set first, then data and views are built; the
     * notification is cancelled only when the launching intent carries from=notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);

        // setStatusBarColor exists only from API 21, so each call in this class is guarded by a
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color
                    .color_main_top_shape_start_color));
        }

        mainContainer = findViewById(R.id.main_container);
        // Preferences must be ready before initViews, which reads the last clean time to pick a
        // branch.
        prefs = AppPrefs.getInstance();
        initData();
        initViews();
        //cancel notification
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }


    /**
     * Cancels the notification with the fixed id 10086.
     */
    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10086);
    }

    /**
     * Inflates the main screen, then picks one of two branches from the last clean time: the
     * already-cleaned panel, or a new scan feeding the list and top layout.
     */
    private void initViews() {
        // Clears the container, so inflating again does not pile up views.
        mainContainer.removeAllViews();
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent because it is added to the list as a non-selectable header
        // further down.
        headerView = inflater.inflate(R.layout.header_layout, null, false);
        // With attachToRoot true, inflate returns mainContainer itself, so the lookups below
        // search the whole container until mainContent is narrowed to main_content.
        mainContent = (RelativeLayout) inflater.inflate(R.layout.main_layout, mainContainer, true);
        listView = mainContent.findViewById(R.id.expandablaListView); // Left List
        topLayout = mainContent.findViewById(R.id.header_view); //Top view
        menuButton = mainContent.findViewById(R.id.main_title_right_button);//Top right button
        cleanButton = mainContent.findViewById(R.id.main_clean_button);//button
        mainContent = mainContent.findViewById(R.id.main_content);
        // adButton and the title views are looked up under main_content, so they must sit inside
        // that subtree of the layout.
        adButton = mainContent.findViewById(R.id.main_title_ad_button);//ad button
        ((TextView) mainContent.findViewById(R.id.main_title_text)).setText(R.string.junk_clean);//Title
        mainContent.findViewById(R.id.main_title_left_button).setOnClickListener(this);
        adButton.setOnClickListener(this);
        // Disabled until showScanResult enables it, so a clean cannot start before scan data
        // exists.
        cleanButton.setEnabled(false);// Default clean enable set false
        cleanButton.setTextColor(getResources().getColor(R.color.colorWhite));
        cleanButton.setOnClickListener(this);
        appBarHeight = getResources().getDimensionPixelOffset(R.dimen.app_bar_height);
        menuButton.setOnClickListener(this);
        // set to main content
        if (mainContent.getParent() != null) {
            ((ViewGroup) mainContent.getParent()).removeView(mainContent);
        }
        mainContainer.addView(mainContent);

        long time = prefs.getLastCleanTime();

        // cleaned within the last five minutes
        if (System.currentTimeMillis() - time < 300000L) {
            isCleaned = true;

            mainContent.setVisibility(View.GONE);

            // Also attached with attachToRoot true, so the returned view is mainContainer and the
            // lookups below search the whole container.
            alreadyCleanedLayout = (RelativeLayout) inflater.inflate(R.layout.junk_already_cleaned_layout, mainContainer, true);

            TextView trashSize = alreadyCleanedLayout.findViewById(R.id.cleaned_trash_size);

            trashSize.setText(prefs.getCleanedSize());

            // If no cleaned size was ever stored, a fixed text is shown instead of an empty one.
            if (TextUtils.isEmpty(prefs.getCleanedSize())) {
                trashSize.setText("30.9MB");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorTopBack));
            }

            rateLayout = alreadyCleanedLayout.findViewById(R.id.already_cleaned_rate_layout);
            shareLayout = alreadyCleanedLayout.findViewById(R.id.already_cleaned_share_layout);
            ImageView rateHand = alreadyCleanedLayout.findViewById(R.id.rate_hand);

            FrameLayout adContainer = alreadyCleanedLayout.findViewById(R.id.cleaned_finish_ad_container);
            adContainer.setVisibility(View.VISIBLE);
            AdManager.getInstance(this).loadAd(adContainer, 10, getResources().getInteger(R.integer.AD_CLEAN_RESULT));
            FrameLayout upperAdContainer = alreadyCleanedLayout.findViewById(R.id.cleaned_finish_ad_container_upper);
            // Three cases: rate prompt due (show rate, hide share and upper ad), already rated
            // (hide all rate and share views and the upper ad), otherwise hide rate and share but
            // leave the upper ad container as laid out.
            if (AdManager.getInstance(this).shouldShowRate()) {
                rateLayout.setVisibility(View.VISIBLE);
                AdManager.getInstance(this).showRate(rateLayout, rateHand);

                shareLayout.setVisibility(View.GONE);
                upperAdContainer.setVisibility(View.GONE);

            } else if (AdManager.getInstance(this).hasRated()) {
                shareLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
                rateHand.setVisibility(View.GONE);
                upperAdContainer.setVisibility(View.GONE);
            } else {
                if (!AdManager.getInstance(this).hasRated() && !AdManager.getInstance(this).shouldShowRate()) {
                    rateLayout.setVisibility(View.GONE);
                    rateHand.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            }

            // One second later the rate dialog opens only when the rate stage equals 5, the rate
            // mode is 1, rating is not blocked and no rated time is recorded.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppPrefs.getInstance().getRateStage() == 5 && AdConfig.getInstance(getApplicationContext()).getRateMode() == 1 && !AdConfig.getInstance(getApplicationContext()).isRateBlocked
                            () && AppPrefs.getInstance().getRatedTime() == 0) {
                        RateHelper.getInstance(CleanActivity.this).show();
                    }
                }
            }, 1000);

            alreadyCleanedLayout.findViewById(R.id.already_cleaned_system_setting).setOnClickListener(this);
            alreadyCleanedLayout.findViewById(R.id.already_cleaned_ad_icon).setOnClickListener(this);

            alreadyCleanedLayout.findViewById(R.id.already_cleaned_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        } else {
            isCleaned = false;

            // The returned handler is kept for reading scan results and for the clean started by
            // the bottom button.
            trashHandler = trashManager.scan(this, false, scanMode);

            // The list starts with the false flag and the empty group infos; showScanResult
            // replaces it with a true-flag adapter once results are in.
            adapter = new TrashExpandableAdapter(this, trashGroups, groupInfos, groupStates, false, scannedSizes, childStates);

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(adapter);
            // Every scroll recomputes the offset so the top layout can react to how far the list
            // has moved under it.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                        totalItemCount) {
                    scrollOffset = computeScrollOffset(view);
                    topLayout.updateScroll(scrollOffset, headerView.getHeight());
                }
            });

            // Toggling is done by hand and true is returned so the list's own click handling does
            // not run; the false argument expands without animation.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);
                    }
                    return true;
                }
            });
        }

    }


    /**
     * Estimates the list's scroll distance from its first visible row, assuming every row has that
     * row's height. Example: first visible position 2, row height 100, row top -30 and
     * appBarHeight 56 give 30 + 200 + 56 = 286. At position 0 with top -40 the result is just 40;
     * with no visible child it is 0.
     */
    public int computeScrollOffset(AbsListView v) {
        int ret = 0;

        View c = v.getChildAt(0);
        if (c != null) {
            int first = v.getFirstVisiblePosition();
            int top = c.getTop();
            int headerHeight = 0;
            if (first >= 1) {
                headerHeight = appBarHeight;
            }
            ret = -top + first * c.getHeight() + headerHeight;
        }
        return ret;
    }

    /**
     * Builds the four groups and their per-group state; the group order fixes the indices used
     * later in the scan callbacks and in scannedSizes.
     */
    private void initData() {
        //add head data
        groupInfos = new ArrayList<GroupInfo>();
        groupStates = new HashMap<Integer, Boolean>();
        trashManager = TrashManager.getInstance(BoostApplication.getInstance());
        trashGroups.clear();
        trashGroups.add(new TrashMemGroup());//APP MEM
        trashGroups.add(new TrashCacheGroup());//App Cache
        trashGroups.add(new TrashSysGroup());//System Junk
        trashGroups.add(new TrashApkGroup());//Unused APK

        scannedSizes = new ArrayList<Long>();
        // Each group's row is sized to its children when the states are copied after the scan.
        childStates = new boolean[trashGroups.size()][];
        for (int i = 0; i < trashGroups.size(); i++) {
            groupInfos.add(new GroupInfo());
            // Every group starts selected.
            groupStates.put(i, true);
        }
    }

    /**
     * Ids from the main screen, the cleaning layout and the already-cleaned layout share handlers:
     * back, open the menu, show the popup, or start cleaning.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cleaning_back:// cleaning page back
            case R.id.already_cleaned_back:
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            case R.id.cleaned_finish_setting:// system Setting
            case R.id.already_cleaned_system_setting:
            case R.id.main_title_right_button:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.cleaned_finish_ad_icon:// Statics page ad button
            case R.id.already_cleaned_ad_icon:
            case R.id.main_title_ad_button:// top ad button
                // The status bar color at click time (colorTopBack below API 21) is read before
                // the delayed recolor below and passed to the popup.
                int color = getResources().getColor(R.color.colorTopBack);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    color = getWindow().getStatusBarColor();
                }
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color
                                    .pop_view_bg_start_color));
                        }
                    }
                }, 500);
                // The y offset is minus the button's bottom edge, e.g. y 20 and height 48 give
                // -68.
                PopupManager.getInstance(this).show(this, adButton, 0, (int) -(adButton.getY() + adButton.getMeasuredHeight()), color);
                break;
            // Starts cleaning: bumps the counters, swaps in the cleaning layout, stores the size
            // about to be removed, starts the clean with this activity as listener, and records
            // the clean time.
            case R.id.main_clean_button:// bottom clean button
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color
                            .color_splash_bg_start_color));
                }
                isCleaned = true;
                // The clean count and rate stage each rise by one per clean; the rate checks look
                // for stage 5.
                int cleaned = AppPrefs.getInstance().getCleanCount();
                cleaned++;
                AppPrefs.getInstance().setCleanCount(cleaned);
                int stage = AppPrefs.getInstance().getRateStage();
                stage++;
                AppPrefs.getInstance().setRateStage(stage);
                //reset UI
                mainContent.setVisibility(View.GONE);
                // attachToRoot is true, so cleanLayout is mainContainer itself and later
                // cleanLayout lookups search the whole container.
                cleanLayout = (RelativeLayout) inflater.inflate(R.layout.clean_layout, mainContainer, true);
                cleanLayout.setVisibility(View.VISIBLE);
                // Looked up with an id from the com.appnext.core R class.
                cleanAdContainer = cleanLayout.findViewById(com.appnext.core.R.id.ad_container);
                trashSizeText = findViewById(R.id.trash_size);//trash_size
                statusText = findViewById(R.id.boosting);//boosting
                cleaningBack = findViewById(R.id.cleaning_back);
                cleaningBack.setOnClickListener(this);
                findViewById(R.id.cleaned_finish_setting).setOnClickListener(this);
                findViewById(R.id.cleaned_finish_ad_icon).setOnClickListener(this);

                //clean trash
                selectedSize = trashHandler.getTrashesData().getSelectedTrashSize(false);
                prefs.setCleanedSize(StringUtils.formatBytes(selectedSize));
                // onCleanStart, which starts the animations, is part of the ITrashCleanListener
                // interface this activity passes here.
                trashHandler.clean(false, this);
                // save clean time
                long t = System.currentTimeMillis();
                prefs.setLastCleanTime(t);
                prefs.setCleanTimestamp(t);

                sendBroadcast(new Intent("master.app.boostmaster.clean"));
                break;
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStart(boolean deep) {

    }

    /**
     * size is the running total over all types. Example: APP_MEM reports 10 then 25, then
     * APP_TRASH_FILE starts and reports 40; since lastType differs, typeStartSize becomes 25 and
     * appCacheSize becomes 15. On the very first report lastType is null, so the base is 0.
     */
    @Override
    public void onProgressUpdate(boolean deep, String desc, final int progress, final long size) {
        if (this.latestSize != size) {
            // The base moves to the total before this report, the first time a new type reports.
            if (lastType != currentType) {
                typeStartSize = latestSize;
                lastType = currentType;
            }
            switch (currentType) {
                case APP_MEM:
                    memSize = size - typeStartSize;
                    break;
                case APP_TRASH_FILE:
                    appCacheSize = size - typeStartSize;
                    break;
                case THUMBNAIL:
                    thumbnailSize = size - typeStartSize;
                    break;
                case TEMP_FILE:
                    tempSize = size - typeStartSize;
                    break;
                case LOG_FILE:
                    logSize = size - typeStartSize;
                    break;
                case EMPTY_FOLDER:
                    emptyFolderSize = size - typeStartSize;
                    break;
                case APK_FILE:
                    apkSize = size - typeStartSize;
                    break;
            }
            scannedSizes.add(memSize);//memory
            scannedSizes.add(appCacheSize);//App Cache
            // The four system types are summed into the single system-junk slot.
            scannedSizes.add(thumbnailSize + tempSize + logSize + emptyFolderSize);//system Junk
            scannedSizes.add(apkSize);//Unused File
            latestSize = size;
        }

        // Display work is done only for reports of the active scan mode.
        if (deepMode == deep) {
            scanDesc = desc;
            scanProgress = progress;

            // Half a second later the top layout shows the step; pro reads the scanProgress field
            // at run time, so it may come from a later report than descStr, which uses the
            // captured progress. Example: progress 45 gives 0.45 and "Scanning  45%". At 100 the
            // formatted total is shown and the progress alpha fades from 255 to 0 over one second.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    float pro = (float) (scanProgress * 0.01);
                    String descStr = "Scanning  " + progress + "%";
                    Log.d(TAG, "DESC:" + desc + "size:" + size);
                    topLayout.setProgress(pro, scanDesc, descStr);
                    if (progress == 100) {
                        topLayout.setProgress(pro, StringUtils.formatBytes(size), descStr);
                        //alpha
                        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                        animator.setDuration(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                topLayout.setProgressAlpha(value);
                            }
                        });
                        animator.start();

                    }
                }
            }, 500);

            // Only a growing total triggers a display update, and none while one animates: its
            // end picks up the newest total.
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (shownSize < size && !sizeAnimating) {
                        updateShownSize(size);
                    }

                }
            });

        }
    }

    /**
     * Animates the number when nothing has been shown yet or when both the shown and the new size
     * are in MB; otherwise sets the text at once. Because && binds tighter than ||, the test reads
     * shownSize == 0 || (same unit && MB). Example: if formatBytes gives "12.5MB" and then
     * "30.2MB", the integer parts 12 to 30 animate over two seconds, and each frame passes through
     * ensureDecimal.
     */
    private void updateShownSize(long s) {
        if (shownSize == 0 || getSizeUnit(shownSize).equals(getSizeUnit(s)) && "MB".equals(getSizeUnit(s))) {
            // Cleared in onAnimationEnd; onProgressUpdate starts no new update while it is set.
            sizeAnimating = true;
            //anim
            final String unit = getSizeUnit(s);
            //if  first not change the value add form 0;
            final ValueAnimator animator = ValueAnimator.ofInt(shownSize != 0 ? (int) Float.parseFloat(StringUtils.formatBytes(shownSize).substring(0,
                    StringUtils.
                            formatBytes(shownSize).length() - 2)) : 0, (int) Float.parseFloat(StringUtils.formatBytes(s)
                    .substring(0, StringUtils.
                            formatBytes(s).length() - unit.length())));
            animator.setDuration(2000L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animator.getAnimatedValue();
                    String finalValue = ensureDecimal(String.valueOf(value));
                    topLayout.setSize(finalValue, unit);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reports that arrived during the animation were skipped, so the end catches
                    // up to the newest total.
                    sizeAnimating = false;
                    if (latestSize > shownSize) {
                        updateShownSize(latestSize);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // Outside the animated case, the text is set directly. The unit is two letters for GB,
            // MB and KB, and one letter for B.
            if ("GB".equals(getSizeUnit(s)) || "MB".equals(getSizeUnit(s))) {
                String unit = getSizeUnit(s);
                String value = StringUtils.formatBytes(s);
                String number = value.substring(0, StringUtils.formatBytes(s).length() - 2);
                topLayout.setSize(ensureDecimal(number), unit);
            } else if ("KB".equals(getSizeUnit(s))) {
                String unit = getSizeUnit(s);
                String value = StringUtils.formatBytes(s);
                String number = value.substring(0, StringUtils.formatBytes(s).length() - 2);
                topLayout.setSize(ensureDecimal(number), unit);
            } else if ("B".equals(getSizeUnit(s))) {
                String unit = getSizeUnit(s);
                String value = StringUtils.formatBytes(s);
                String number = value.substring(0, StringUtils.formatBytes(s).length() - 1);
                topLayout.setSize(ensureDecimal(number), unit);
            }
        }

        // Set as soon as the animator starts, not when it ends, so the growth check in
        // onProgressUpdate compares against the target being animated toward.
        shownSize = s;

    }

    /**
     * Picks the unit from the formatted string's suffix; anything not ending in GB, MB or KB
     * counts as B.
     */
    private String getSizeUnit(long size) {

        String str = StringUtils.formatBytes(size);
        return str.endsWith("GB") ? "GB" : str.endsWith("MB") ? "MB"
                : str.endsWith("KB") ? "KB" : "B";
    }

    /**
     * A single-character number gains ".0", e.g. "7" becomes "7.0"; longer strings such as "12" or
     * "3.4" are returned unchanged.
     */
    private String ensureDecimal(String src) {
        if (src.length() == 1) {
            return Integer.parseInt(src) + ".0";
        } else {
            return src;
        }

    }

    /**
     * Marks the finished type's group slot as scanned with its size, then builds a new adapter on
     * a copy of the info list and installs it 1.5 s later. The copy is a new list holding the same
     * GroupInfo objects. The delayed runnable reads the adapter field when it runs, so a later
     * finish replaces what gets installed.
     */
    @Override
    public void onScanTypeFinish(boolean deep, TrashType type, long size) {
        if (deepMode == deep) {
            switch (type) {
                case APP_MEM:
                    groupInfos.get(0).setScanned(true);
                    groupInfos.get(0).setSize(size);
                    break;
                case APP_TRASH_FILE: //APP caches
                    groupInfos.get(1).setScanned(true);
                    groupInfos.get(1).setSize(size);
                    break;
                case THUMBNAIL:
                case TEMP_FILE:
                case LOG_FILE:
                case EMPTY_FOLDER:
                    // System caches
                    systemJunkSize = systemJunkSize + size;
                    groupInfos.get(2).setScanned(true);
                    groupInfos.get(2).setSize(systemJunkSize);
                    break;
                case APK_FILE:
                    // unused APK
                    groupInfos.get(3).setScanned(true);
                    groupInfos.get(3).setSize(size);
                    break;
            }

            final ArrayList<GroupInfo> infos = new ArrayList<>(groupInfos);
            adapter = new TrashExpandableAdapter(this, trashGroups, infos, groupStates, false, scannedSizes, childStates);

            ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }


                        },
                    1500);

        }
    }

    @Override
    public void onScanFinish(boolean deep) {
        showScanResult(deep);
    }


    /**
     * Display Scan Result
     *
     * @param deepScan
     */
    private void showScanResult(boolean deepScan) {
        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                cleanButton.setEnabled(true);
            }
        });
        if (deepMode == deepScan) {
            TrashesData data = trashHandler.getTrashesData();
            // Default check flags are loaded on the data before the groups are filled and the
            // child states copied.
            data.loadCheckDefault(deepMode);
            if (AppConfig.DEBUG) {
                long selectedTrashSize = trashHandler.getTrashesData().getSelectedTrashSize(deepMode);
                long totalScannedSize = trashHandler.getTrashesData().getSize(deepMode);
                Logger.d(TAG, "totalScannedSize:" + StringUtils.formatBytes(totalScannedSize));
                Logger.d(TAG, "Scanned Size: " + totalScannedSize);
                Logger.d(TAG, "Selected Size: " + selectedTrashSize);
                Logger.d(TAG, "Log File: " + data.getTrashSizeByType(TrashType.LOG_FILE, deepMode));
                Logger.d(TAG, "Apk File: " + data.getTrashSizeByType(TrashType.APK_FILE, deepMode));
                Logger.d(TAG, "App Trash File: " + data.getTrashSizeByType(TrashType.APP_TRASH_FILE, deepMode));
                Logger.d(TAG, "App Cache File: " + data.getTrashSizeByType(TrashType.APP_CACHE, deepMode));
                Logger.d(TAG, "Mem: " + data.getTrashSizeByType(TrashType.APP_MEM, deepScan));
                Logger.d(TAG, "Regular File: " + data.getTrashSizeByType(TrashType.APP_TRASH_REGULAR_FILE, deepMode));
                Logger.d(TAG, "Large File: " + data.getTrashSizeByType(TrashType.LARGE_FILE, deepMode));
                Logger.d(TAG, "Image File: " + data.getTrashSizeByType(TrashType.IMAGE_FILE, deepMode));
                Logger.d(TAG, "Temp File: " + data.getTrashSizeByType(TrashType.TEMP_FILE, deepMode));
                Logger.d(TAG, "Video File: " + data.getTrashSizeByType(TrashType.VIDEO_FILE, deepMode));
                Logger.d(TAG, "Empty Folder File: " + data.getTrashSizeByType(TrashType.EMPTY_FOLDER, deepMode));
                Logger.d(TAG, "Thumb File: " + data.getTrashSizeByType(TrashType.THUMBNAIL, deepMode));
                Logger.d(TAG, "Uninstall App File: " + data.getTrashSizeByType(TrashType.UNINSTALLED_APP, deepMode));
                Logger.d(TAG, "Use Time: " + (System.currentTimeMillis() - scanStartTime));
            }

            // Reset child items status
            List<Integer> unusedGroupPosition = new ArrayList<>();
            for (int i = 0; i < trashGroups.size(); i++) {
                TrashGroup group = trashGroups.get(i);
                // Fill trash to group from trash data
                group.fillTrashes(deepMode ? data.getTrashDeep() : data.getTrashQuick());
                // if group should not be display, remove it
                if (!group.shouldBeDisplayed()) {
                    unusedGroupPosition.add(i);
                }
            }

            // Remove unused items
            if (!unusedGroupPosition.isEmpty()) {
                List<TrashGroup> shownGroups = new ArrayList<>(trashGroups);
                // Removing from the highest position down keeps the remaining positions valid,
                // e.g. hiding [1, 3] of four groups removes 3 then 1, leaving groups 0 and 2.
                // intValue selects remove(int); an Integer argument would call remove(Object) and
                // remove nothing.
                for (int j = unusedGroupPosition.size() - 1; j >= 0; j--) {
                    shownGroups.remove(unusedGroupPosition.get(j).intValue());
                }
                // Update Adapter
                adapter = new TrashExpandableAdapter(CleanActivity.this, shownGroups, groupInfos, groupStates, true, scannedSizes, childStates);
                // Rows are indexed by shown position so row j matches the adapter's group j; rows
                // past the shown count keep their earlier contents.
                for (int j = 0; j < shownGroups.size(); j++) {
                    childStates[j] = new boolean[shownGroups.get(j).getChildItems().size()];
                    for (int k = 0; k < shownGroups.get(j).getChildItems().size(); k++) {
                        childStates[j][k] = shownGroups.get(j).getChildItems().get(k).isChecked();
                    }
                }

            } else {
                // Update Adapter
                adapter = new TrashExpandableAdapter(CleanActivity.this, trashGroups, groupInfos, groupStates, true, scannedSizes, childStates);
                for (int j = 0; j < trashGroups.size(); j++) {
                    childStates[j] = new boolean[trashGroups.get(j).getChildItems().size()];
                    for (int k = 0; k < trashGroups.get(j).getChildItems().size(); k++) {
                        childStates[j][k] = trashGroups.get(j).getChildItems().get(k).isChecked();
                    }
                }
            }
            // Update list
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

            // Posted with the same 500 ms delay as the last progress update, so it comes after it.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {

                    // The list slides up 20 dp; the top layout then shows the non-deep selected
                    // size with the trash_found text.
                    slideView(listView, 0, UiUtils.dipToPx(-20), 1000);
                    topLayout.setProgress(1, StringUtils.formatBytes(trashHandler.getTrashesData().getSelectedTrashSize(false))
                            , getResources().getString(R.string.trash_found));
                }
            }, 500);
            // Expanding 1.5 s later lets the adapter set above be installed first.
            ThreadPool.postOnUiDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               for (int i = 0; i < adapter.getGroupCount(); i++) {
                                                   listView.expandGroup(i);
                                               }
                                           }
                                       },
                    1500);

            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
                            .getLayoutParams();
                    // Each call lowers the bottom margin by another 30 dp.
                    params.bottomMargin -= UiUtils.dipToPx(30);
                    listView.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Plays translationX to dx and then translationY to dy one after the other, so the whole slide
     * takes twice duration; with dx 0 the first half only returns X to 0.
     */
    private void slideView(View view, float dx, float dy, long duration) {
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "translationX", dx);
        xAnim.setDuration(duration);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "translationY", dy);
        yAnim.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnim).before(yAnim);
        animatorSet.start();
    }

    @Override
    public void onScanFinish() {

    }

    @Override
    public void onScanStop(boolean deep) {

    }

    @Override
    public void onScanTypeStart(TrashType type) {
        // Read by onProgressUpdate to attribute the next changes in the total.
        this.currentType = type;
    }

    /**
     * Starts the Lottie cleaning animation, schedules a count-up of the cleaned size after
     * cleanTextDelay, and schedules the result sequence at the same moment.
     */
    @Override
    public void onCleanStart(){
        cleanAnimation = cleanLayout.findViewById(R.id.clean_animation);
        cleanAnimation.playAnimation();
        cleanAnimation.addAnimatorListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation){

            }

            @Override
            public void onAnimationEnd(Animator animation){
            }

            @Override
            public void onAnimationCancel(Animator animation){

            }

            @Override
            public void onAnimationRepeat(Animator animation){

            }

        });


        // delay start text value animation
        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // trash size
                String value = StringUtils.formatBytes(selectedSize);
                // Stores the same formatting of selectedSize that the clean button already saved.
                prefs.setCleanedSize(value);
                if (value.endsWith("GB")){
                    sizeUnit = "GB";
                    value = value.substring(0, value.length() - 2);
                } else if (value.endsWith("MB")){
                    sizeUnit = "MB";
                    value = value.substring(0, value.length() - 2);
                } else if (value.endsWith("KB")){
                    sizeUnit = "KB";
                    value = value.substring(0, value.length() - 2);
                } else {
                    sizeUnit = "B";
                    value = value.substring(0, value.length() - 1);
                }

                // animation
                float f = Float.parseFloat(value);
                final ValueAnimator animator = ValueAnimator.ofFloat(0, f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation){
                        float value = (float) animator.getAnimatedValue();
                        DecimalFormat df = new DecimalFormat("###.00");
                        String v = df.format(animator.getAnimatedValue());
                        // The ###.00 pattern drops the leading zero, e.g. 0.5 formats as ".50", so
                        // values at or below 1 get a "0" prefix to read "0.50".
                        v = value <= 1 ? "0" + v : v;
                        trashSizeText.setText(v + " " + sizeUnit);
                    }
                });
                animator.setDuration(cleanAnimDuration + 800);
                animator.start();

            }
        }, cleanTextDelay);
        // The delays inside are measured from this call, not from the end of the count-up.
        scheduleResultAnimations();
    }


    /**
     * after clean animation, fade out and fade in result text
     */
    private void scheduleResultAnimations(){

        ThreadPool.postOnUiDelayed(new Runnable(){

            @Override
            public void run(){
                // fade out trash text
                fadeView(trashSizeText, 1, 0, 500);
                fadeView(statusText, 1, 0, 500);
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000);

        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // Appends to whatever the count-up left in the view.
                trashSizeText.setText(trashSizeText.getText() + " Trash");
                statusText.setTextSize(20);
                statusText.setText(getResources().getString(R.string.cleaned));
                trashSizeText.setTextSize(20);
                // fade in
                fadeView(trashSizeText, 0, 1, 500);
                fadeView(statusText, 0, 1, 500);
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000 + 500);


        // compute text move offsets
        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // Left edge for the size and status texts placed side by side with a 10 dp gap and
                // centered. Example at 3 px per dp: screen 1080, size text 300, status 200 gives
                // (1080 - 300 - 30 - 200) / 2 = 275, trashSizeMoveX = 275 - (540 - 150) - 90 =
                // -205 and statusMoveX = 575 - (540 - 100) = 135.
                int startMovePos = (UiUtils.getScreenWidthPixels() - trashSizeText.getWidth() - UiUtils.dipToPx(10) - statusText.getWidth())
                        / 2;
                trashSizeMoveX = startMovePos - (UiUtils.getScreenWidthPixels() / 2 - trashSizeText.getWidth() / 2) - UiUtils.dipToPx(30);
                int secondStartMove = startMovePos + trashSizeText.getWidth();

                statusMoveX = secondStartMove - (UiUtils.getScreenWidthPixels() / 2 - statusText.getWidth() / 2);
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000 + 200);

        // play out animation
        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // move up
                animateOutView(cleanAnimation, 0, UiUtils.dipToPx(-200), 800);
                animateOutView(trashSizeText, 0, UiUtils.dipToPx(-234), 800);
                animateOutView(statusText, 0, UiUtils.dipToPx(-240), 800);
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000 + 200 + 1100);

        // rate dialog
        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // Same rate-dialog conditions as the already-cleaned branch in initViews.
                if (AppPrefs.getInstance().getRateStage() == 5 && AdConfig.getInstance(getApplicationContext()).getRateMode() == 1 &&
                        !AdConfig.getInstance(getApplicationContext())
                                .isRateBlocked() && AppPrefs.getInstance().getRatedTime() == 0){
                    RateHelper.getInstance(CleanActivity.this).show();
                }
            }
        }, 13000);

        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                onAdEvent(getResources().getInteger(R.integer.AD_CLEAN_RESULT_INTERSTITIAL));
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000 + 200 + 1100 + 1600);
        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                // Fills the finished panel the same way as the already-cleaned branch of
                // initViews, but with views found through cleanLayout, which is the whole
                // container.
                findViewById(R.id.clean_finished_layout).setVisibility(View.VISIBLE);


                TextView trash = cleanLayout.findViewById(R.id.cleaned_trash_size);

                trash.setText(prefs.getCleanedSize());
                if (TextUtils.isEmpty(prefs.getCleanedSize())){
                    trash.setText("30.9MB");
                }

                rateLayout = cleanLayout.findViewById(R.id.already_cleaned_rate_layout);
                shareLayout = cleanLayout.findViewById(R.id.already_cleaned_share_layout);
                ImageView rateHand = cleanLayout.findViewById(R.id.rate_hand);

                FrameLayout adContainer = cleanLayout.findViewById(R.id.cleaned_finish_ad_container);
                adContainer.setVisibility(View.VISIBLE);
                AdManager.getInstance(CleanActivity.this).loadAd(adContainer, 10, getResources().getInteger(R
                        .integer.AD_CLEAN_RESULT));
                FrameLayout upperAdContainer = cleanLayout.findViewById(R.id.cleaned_finish_ad_container_upper);
                if (AdManager.getInstance(CleanActivity.this).shouldShowRate()){
                    rateLayout.setVisibility(View.VISIBLE);
                    AdManager.getInstance(CleanActivity.this).showRate(rateLayout, rateHand);

                    shareLayout.setVisibility(View.GONE);

                    upperAdContainer.setVisibility(View.GONE);

                } else if (AdManager.getInstance(CleanActivity.this).hasRated()){
                    shareLayout.setVisibility(View.GONE);
                    rateLayout.setVisibility(View.GONE);
                    rateHand.setVisibility(View.GONE);
                    upperAdContainer.setVisibility(View.GONE);
                } else {
                    if (!AdManager.getInstance(CleanActivity.this).hasRated() && !AdManager.getInstance(CleanActivity.this).shouldShowRate()){
                        rateLayout.setVisibility(View.GONE);
                        rateHand.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, cleanTextDelay + cleanAnimDuration + cleanAnimExtra + 1000 + 200 + 1100 + 1600);

    }

    /**
     * Asks AdManager to show the fullscreen ad for the given resource key.
     */
    private void onAdEvent(int key){
        AdManager.getInstance(this).showFullscreenAd(key);
    }

    /**
     * Fade view
     *
     * @param v
     * @param from
     * @param to
     * @param duration
     */
    private void fadeView(View v, float from, float to, long duration){
        ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", from, to);
        fade.setDuration(duration);
        fade.start();
    }

    /**
     * Out animation
     *
     * @param v
     * @param dx
     * @param dy
     */
    public void animateOutView(final View v, final float dx, final float dy, final
    long duration){
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(v, "translationX", dx);
        moveOut.setDuration(duration);
        moveOut.start();

        ThreadPool.postOnUiDelayed(new Runnable(){
            @Override
            public void run(){
                ObjectAnimator yout = ObjectAnimator.ofFloat(v, "translationY", dy);
                yout.setDuration(duration);
                yout.start();

                ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
                alpha.setDuration(duration);
                alpha.start();
            }
        }, 800);

    }

    @Override
    public void onCleaned(int total, long time, TrashType type) {

    }

    @Override
    public void onCleanFinish(long size) {

    }

    /**
     * An open popup is closed first; within five minutes of a clean, back opens OptimizeActivity
     * and finishes this screen, with the interstitial key attached only on the first such press;
     * otherwise default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (PopupManager.getInstance(this).isShowing()) {
            PopupManager.getInstance(this).dismiss();
        } else if (System.currentTimeMillis() - prefs.getLastCleanTime() < 300000L){
            Intent intent = new Intent(CleanActivity.this, OptimizeActivity.class);
            if (!fullscreenAdShown) {
                intent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer
                        .AD_CLEAN_RESULT_INTERSTITIAL));
                fullscreenAdShown = true;
            }
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Every start from this activity, including the menu and OptimizeActivity, gets the
     * right-enter, left-exit transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Pairs with startActivity: leaving this screen plays the reverse slide.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);

    }

}
