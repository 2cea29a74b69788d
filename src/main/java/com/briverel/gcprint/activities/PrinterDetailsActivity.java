/*
 * Shows the live state of one printer. Each resume sends a printer-details request, using the mock
 * endpoint when the debug settings allow it, and shows a loading screen. When the callback
 * arrives, the response is stored in printerData and used to redraw the status header, progress
 * ring, job fields, action button, image pager and menu rows. Pausing a job, pausing the printer
 * and deleting a job each go through a confirmation dialog and a request, and every one of them
 * calls updateDetails again whether it succeeds or fails. Three menu rows open child screens with
 * lists copied from printerData, and two of those screens can hand back fresh response data. A
 * camera feed service runs while a loaded printer reports the camera capability, and it is stopped
 * in onPause.
 */
package com.briverel.gcprint.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.briverel.gcprint.R;
import com.briverel.gcprint.fragments.ImageFragment;
import com.briverel.gcprint.listeners.requests.OnDeleteJobCompletedListener;
import com.briverel.gcprint.listeners.requests.OnGetImageCompletedListener;
import com.briverel.gcprint.listeners.requests.OnGetPrinterDetailsListener;
import com.briverel.gcprint.listeners.requests.OnPauseJobCompletedListener;
import com.briverel.gcprint.listeners.requests.OnPausePrinterCompletedListener;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.model.data.Printer;
import com.briverel.gcprint.model.data.PrinterJob;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;
import com.briverel.gcprint.requests.briverel.DeleteJobRequest;
import com.briverel.gcprint.requests.briverel.GetImageRequest;
import com.briverel.gcprint.requests.briverel.GetPrinterDetailsRequest;
import com.briverel.gcprint.requests.briverel.PauseJobRequest;
import com.briverel.gcprint.requests.briverel.PausePrinterRequest;
import com.briverel.gcprint.requests.briverel.mock.MockDeleteJobRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetPrinterDetailsRequest;
import com.briverel.gcprint.requests.briverel.mock.MockPauseJobRequest;
import com.briverel.gcprint.requests.briverel.mock.MockPausePrinterRequest;
import com.briverel.gcprint.services.CameraFeedService;
import com.briverel.gcprint.ui.GCDonutProgress;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements OnGetPrinterDetailsListener so that both the real and the mock details requests
 * report back through onGetPrinterDetailsCompleted.
 */
public class PrinterDetailsActivity extends BaseActivity
                                    implements OnGetPrinterDetailsListener {

    /**
     * Key that child screens use to return a serialized GetPrinterDetailsResponseData.
     * onActivityResult reads it only for REQC_MATERIALS and REQC_QUEUE.
     */
    public static final String EXTRA_PRINTERDETAILS_RESPONSE_DATA  = "printerdetails_response_data";
    /**
     * Read from the starting intent in onCreate and passed on unchanged to every child screen this
     * activity opens.
     */
    public static final String EXTRA_PRINTER_ID                     = "printerIdExtra";
    /**
     * Sets only the first visibility of the job-materials row. updateUIFromData later replaces it
     * based on whether the loaded data has a current job.
     */
    public static final String EXTRA_HAS_CURRENT_JOB                = "hasCurrentJob";
    public static final String EXTRA_JOBS_QUEUE                     = "jobsQueue";

    /**
     * Keeps printerId across activity recreation, so a restored instance requests the same printer
     * even if its intent changed.
     */
    private static final String PRINTER_ID_STATE_KEY = "printerIdState";

    private LinearLayout     printerStatusLayout;
    private ImageView        printerStatusIcon;
    private GCDonutProgress  printerProgressBar;
    private RelativeLayout   jobQueueItemLayout;
    private RelativeLayout   jobMaterialsItemLayout;
    private RelativeLayout   materialsItemLayout;
    private TextView         jobQueueTextView;

    /**
     * REQC_JOB_MATERIALS is sent but ignored by onActivityResult, so returning from the
     * job-materials screen only triggers the normal refresh in onResume.
     */
    private static final int REQC_MATERIALS = 101;
    private static final int REQC_QUEUE = 102;
    private static final int REQC_JOB_MATERIALS = 103;

    private static final String TAG = "PrinterDetailsActivity";

    /**
     * Null until the first successful details callback. A failed callback leaves the previous
     * value in place. setHeader, setInstructions, the job actions and updatePrinterStatusInfoUI
     * dereference it directly, so they must only run after a load.
     */
    private GetPrinterDetailsResponseData printerData;
    private String printerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_details);

        // A saved id takes precedence over the intent extra, so recreation keeps the printer that
        // was being shown.
        if (savedInstanceState != null) {
            printerId    = savedInstanceState.getString(PRINTER_ID_STATE_KEY);
        } else {
            printerId    = getIntent().getStringExtra(EXTRA_PRINTER_ID);
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // getSupportActionBar is non-null here because setSupportActionBar was just given a
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title starts as the raw id and is replaced by the printer name once data loads.
            getSupportActionBar().setTitle(printerId);
        }
        printerStatusIcon  = (ImageView)findViewById(R.id.activity_printer_details_status_icon_imageview);
        printerProgressBar = (GCDonutProgress)findViewById(R.id.activity_printer_details_status_progressBar);
        printerStatusLayout = (LinearLayout)findViewById(R.id.activity_printer_detail_status_layout);

        jobMaterialsItemLayout = (RelativeLayout)findViewById(R.id.activity_printer_details_job_materials_item_relativelayout);
        // Every row follows the same pattern. The click disables the view and shows a pressed
        // background, then 500 ms later opens the screen and restores the row. Disabling stops a
        // second tap during the delay from launching the screen twice.
        jobMaterialsItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray2));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showJobMaterials();
                        v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        v.setEnabled(true);
                    }
                }, 500);

            }
        });

        // If the extra is missing, the default of false keeps the row hidden until data shows
        // there is a job.
        boolean hasJob = getIntent().getBooleanExtra(EXTRA_HAS_CURRENT_JOB, false);
        jobMaterialsItemLayout.setVisibility( hasJob ? View.VISIBLE : View.GONE );

        materialsItemLayout = (RelativeLayout)findViewById(R.id.activity_printer_details_materials_item_relativelayout);
        materialsItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray2));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMaterials();
                        v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        v.setEnabled(true);
                    }
                }, 500);
            }
        });

        jobQueueItemLayout = (RelativeLayout)findViewById(R.id.activity_printer_details_jobs_item_relativelayout);
        jobQueueItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray2));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showQueue();
                        v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        v.setEnabled(true);
                    }
                }, 500);

            }
        });
        jobQueueTextView = (TextView)findViewById(R.id.activity_printer_details_jobs_item_textview);

        initLoadingLayout();
        // The status area, header and scroll view stay hidden until updateUIFromData and setHeader
        // make them visible after a successful load.
        printerStatusLayout.setVisibility(View.GONE);

        // make the header stay hidden until the data is loaded
        View header = findViewById(R.id.activity_printer_details_header);
        header.setVisibility(View.INVISIBLE);

        // make the viewpager and tab layout behave how we want it to
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_printer_details_image_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_printer_details_tab_layout);
        // The second argument asks TabLayout to refresh when the adapter changes, so the dots
        // follow pages that are added later, such as the asynchronously loaded thumbnail.
        tabLayout.setupWithViewPager(viewPager, true);

        // initially hide the scroll view
        View scrollView = findViewById(R.id.activity_printer_details_scroll_view);
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before calling super so the id is in the bundle the framework stores.
        outState.putString(PRINTER_ID_STATE_KEY, printerId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from a child screen, so the data is
        // re-fetched each time the screen comes back.
        updateDetails();
    }

    @Override
    public void onPause() {
        // The camera service is stopped whenever the screen leaves the foreground. It restarts
        // only after the next successful load reaches updateImagesWithData.
        stopPrinterCameraFeed();
        super.onPause();
    }

    /**
     * Equivalent to printerData != null, which is true once a successful response has been stored.
     */
    private boolean hasLoadedPrinterData() {
        if (printerData == null) {
            return false;
        } else {
            return true;
        }
    }

    private void updateDetails() {

        // The mock request is used only when both the general debug flag and the flag for this
        // endpoint are on. Otherwise the request uses the session's account id and token.
        if(settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetPrinterDetailsEnabled()) {
            new MockGetPrinterDetailsRequest(getApplicationContext(), this).execute();
        } else {
            new GetPrinterDetailsRequest(getApplicationContext(), this,
                    sessionManager.getCompanyAccountId(),
                    printerId,
                    sessionManager.getApiToken()).execute();
        }

        // The loading screen is shown after the request has been started, and
        // onGetPrinterDetailsCompleted hides it on both success and failure.
        triggerLoadingScreen();
    }

    /**
     * Status, current job and progress are read from the field printerData, while the icon, job
     * count, title and images come from the data argument. On the normal callback path both refer
     * to the same object.
     */
    private void updateUIFromData(GetPrinterDetailsResponseData data) {

        PrinterJob printerJob = printerData.getCurrentJob();

        // Make the scroll view visible now that data has been loaded
        findViewById(R.id.activity_printer_details_scroll_view).setVisibility(View.VISIBLE);

        // Statuses are upper-cased before lookup, so "Paused" and "PAUSED" both match. The ring is
        // shown in all three active states, but its text is readable only in the two listed in
        // deepActiveStates.
        List<String> activeStates = Arrays.asList("PRINTING", "PAUSED", "PRINT COMPLETED");
        List<String> deepActiveStates = Arrays.asList("PRINTING", "PRINT COMPLETED");
        boolean hasProgressCircle = activeStates.contains(printerData.getHumanReadableStatus().toUpperCase());
        boolean isInDeepActiveState = deepActiveStates.contains(printerData.getHumanReadableStatus().toUpperCase());
        boolean animationNeeded = false;

        // Only a printing printer with a current job animates. For example, a progress of 0.427
        // times 100 is 42.7, which the cast truncates to 42.
        int progress = 0;
        if (printerData.isPrinting()) {
            if (printerJob != null) {
                animationNeeded = true;
                progress = (int)(printerJob.getProgress() * 100);
            }
        } else if(printerData.getHumanReadableStatus().toUpperCase().equals("PRINT COMPLETED"))
        {
            // A completed print jumps straight to 100 without animating. In any other status the
            // ring keeps whatever value it had before.
            printerProgressBar.setProgress(100);
        }

        // The animation always starts from 0, so each refresh replays the ring filling up to the
        // current value.
        if(animationNeeded) {
            //Animate the change of progress

            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(printerProgressBar, "progress", 0, progress);
            progressAnimator.setDuration(750);
            progressAnimator.setInterpolator(new DecelerateInterpolator(0.75f));
            progressAnimator.start();
        }

        // Update icon
        printerStatusIcon.setImageDrawable(data.getStatusIcon(this, false));
        printerStatusIcon.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ring's layout space, so the icon does not move
        // between statuses.
        printerProgressBar.setVisibility(hasProgressCircle ? View.VISIBLE : View.INVISIBLE);
        // In PAUSED the text color has an alpha of 0, which hides the percentage while the ring
        // stays visible.
        printerProgressBar.setTextColor(isInDeepActiveState ? 0xFFFFFFFF : 0x00000000);

        printerStatusLayout.setVisibility(View.VISIBLE);
        // updatePrinterStatusInfoUI sets the action button's visibility from can_cancel.
        // updatePauseButton then hides it and decides again, so updatePauseButton's result is what
        // remains on screen.
        updatePrinterStatusInfoUI();
        updatePauseButton();

        // A loaded printer makes the materials row clickable again after a failed load.
        materialsItemLayout.setClickable(true);
        if (data.getJobsData() != null) {
            // The title is followed by the count in parentheses. For example, three jobs gives
            // "<title> (3)".
            jobQueueTextView.setText(getString(R.string.activity_printer_details_menu_jobs_title) + " (" + data.getJobsData().getJobs().size() + ")");
            // An empty or missing queue makes the row unclickable, a non-empty one clickable
            // again. showQueue also refuses to open an empty list.
            jobQueueItemLayout.setClickable(data.getJobsData().getJobs().size() > 0);
        } else {
            jobQueueTextView.setText(getString(R.string.activity_printer_details_menu_jobs_title) + " (0)");
            jobQueueItemLayout.setClickable(false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(data.getName());
        }

        // Replaces the visibility set from EXTRA_HAS_CURRENT_JOB with the answer from the loaded
        // job.
        jobMaterialsItemLayout.setVisibility(printerJob == null ? View.GONE : View.VISIBLE);

        updateImagesWithData(data);
    }

    /**
     * Builds a new adapter on every refresh. The printer image comes first (type 1), then the
     * camera page (type 2), and the job thumbnail (type 3) is appended whenever its request
     * succeeds, so it normally ends up last.
     */
    private void updateImagesWithData(GetPrinterDetailsResponseData data) {
        // make the view pager and the adapter for it

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_printer_details_image_view_pager);
        // setup our view pager so that we can position our page controller beneath it
        final ImagePagerAdapter adapter = new ImagePagerAdapter(super.getSupportFragmentManager());
        // The page that was showing before the refresh. updateDots returns to it if the new
        // adapter still has that many pages.
        final int currentItem = viewPager.getCurrentItem();

        // add the first photo for the printer
        if (data.getGenderImage() != null) {
            Bundle imageBundle = new Bundle();
            // Fragment.instantiate hands this bundle to the fragment as its arguments. The type
            // number and keys are what ImageFragment reads back.
            imageBundle.putInt("imageFragmentType", 1);
            imageBundle.putString("drawable_url", data.getGenderImage());

            ImageFragment imageFragment = (ImageFragment) Fragment.instantiate(this, ImageFragment.class.getName(), imageBundle);
            adapter.addFragment(imageFragment);
        }

        // insert the webcam image 2nd in the list, only if printer supports it
        if (hasCamera(data.getCapabilities())) {
            Bundle imageBundle = new Bundle();
            imageBundle.putInt("imageFragmentType", 2);
            imageBundle.putString("printerId", data.getId());

            ImageFragment imageFragment = (ImageFragment) Fragment.instantiate(this, ImageFragment.class.getName(), imageBundle);
            adapter.addFragment(imageFragment);

            startPrinterCameraService();
        }

        // add any thumbnail for the current job (inserted in async callback order)
        if (data.getCurrentJob() != null && data.getCurrentJob().getThumbnailId() != null) {
            String thumbnailId = data.getCurrentJob().getThumbnailId();
            if (thumbnailId != null) {
                // grab the actual job thumbnail information then insert it
                String thumbnailPath = String.format("/accounts/%s/thumbnails/%s", SessionManager.getInstance(this).getCompanyAccountId(), thumbnailId);

                GetImageRequest getImageRequest = new GetImageRequest(this, thumbnailPath, new OnGetImageCompletedListener() {
                    @Override
                    public void onGetImageCompleted(GetImageRequest getImageRequest, boolean success, Bitmap bitmapResult, String s) {
                        // A failed download adds no page, so the pager keeps only the pages added
                        // synchronously.
                        if (success) {
                            Bundle imageBundle = new Bundle();
                            // make the fragment a print thumbnail
                            imageBundle.putInt("imageFragmentType", 3);
                            imageBundle.putString("drawable_url", getImageRequest.getUrl());

                            ImageFragment imageFragment = (ImageFragment) Fragment.instantiate(PrinterDetailsActivity.this, ImageFragment.class.getName(), imageBundle);
                            adapter.addFragment(imageFragment);

                            // update the dots because now the image is loaded
                            updateDots(currentItem);
                        }
                    }
                });

                getImageRequest.execute();
            }
        }
        // Set after the synchronous pages have been added. A later addFragment from the thumbnail
        // callback reaches the pager through notifyDataSetChanged.
        viewPager.setAdapter(adapter);

        updateDots(currentItem);
    }

    /**
     * Dots are shown only when there are at least two pages. For example, if page 2 was saved but
     * the new adapter has two pages (0 and 1), the index is out of range and the pager stays on
     * its default page.
     */
    private void updateDots(int newPosition) {
        // only show the dots if there is more than 1 page
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_printer_details_tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_printer_details_image_view_pager);
        // getAdapter is non-null here because updateImagesWithData always calls setAdapter before
        // this method.
        tabLayout.setVisibility(viewPager.getAdapter().getCount() > 1 ? View.VISIBLE : View.INVISIBLE);

        if (newPosition < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(newPosition);
        }
    }

    /**
     * Maps the upper-cased status to a header color, falling back to the default color for any
     * status not in the map. It also reveals the header that onCreate hid.
     */
    private void setHeader() {
        Map<String, Integer> mappings = new HashMap<>();
        mappings.put("IDLE", Color.parseColor("#999999"));
        mappings.put("PENDING START", Color.parseColor("#33AADD"));
        mappings.put("PRINTING", Color.parseColor("#33AADD"));
        mappings.put("PAUSED", Color.parseColor("#FF8800"));
        mappings.put("MAINTENANCE", Color.parseColor("#FF8800"));
        mappings.put("PRINT COMPLETED", Color.parseColor("#57B857"));
        mappings.put("SCHEDULED", Color.parseColor("#33AADD"));
        mappings.put("CANCELLED", Color.parseColor("#FF4433"));
        mappings.put("DISCONNECTED", Color.parseColor("#999999"));
        mappings.put("WARNING", Color.parseColor("#FF4433"));
        mappings.put("OFFLINE", Color.parseColor("#CCCCCC"));
        mappings.put("ERROR", Color.parseColor("#FF4433"));
        mappings.put("UNKNOWN", Color.parseColor("#FF4433"));

        String humanReadableStatus = printerData.getHumanReadableStatus().toUpperCase();
        int defaultColor = Color.parseColor("#999999");
        // Looks up the key first so that an unlisted status, for example "RESUMING", gets the
        // default color instead of unboxing a null.
        int color = mappings.containsKey(humanReadableStatus) ? mappings.get(humanReadableStatus) : defaultColor;

        View header = findViewById(R.id.activity_printer_details_header);
        header.setBackgroundColor(color);
        header.setVisibility(View.VISIBLE);

        TextView headerTextView = (TextView)findViewById(R.id.activity_printer_details_header_text_view);
        // The label keeps the server's original casing, even though the color lookup used the
        // upper-cased status.
        headerTextView.setText(printerData.getHumanReadableStatus());
    }

    /**
     * Only these five statuses have instructions. The text is wrapped in bold through
     * Html.fromHtml, and any other status hides the view entirely.
     */
    private void setInstructions() {
        Map<String, Integer> mappings = new HashMap<>();
        mappings.put("SCHEDULED", R.string.activity_printer_details_instructions_scheduled);
        mappings.put("PENDING START", R.string.activity_printer_details_instructions_pending_start);
        mappings.put("CANCELLED", R.string.activity_printer_details_instructions_cancelled);
        mappings.put("DISCONNECTED", R.string.activity_printer_details_instructions_disconnected);
        mappings.put("ERROR", R.string.activity_printer_details_instructions_error);

        String humanReadableStatus = printerData.getHumanReadableStatus().toUpperCase();
        TextView instructionsView = (TextView)findViewById(R.id.activity_printer_details_instructions);
        if (mappings.containsKey(humanReadableStatus)) {
            instructionsView.setText(Html.fromHtml(String.format("<B>%s</B>", getString(mappings.get(humanReadableStatus)))));
            instructionsView.setVisibility(View.VISIBLE);
        } else {
            instructionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Pause job to which the user confirmed.
     */
    private View.OnClickListener maybePauseJob = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.activity_printer_details_are_you_sure_pause_job_title);
            String msg = getString(R.string.activity_printer_details_are_you_sure_pause_job_message);
            new AlertDialog.Builder(PrinterDetailsActivity.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.activity_printer_details_are_you_sure_pause_job_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            pauseJob();
                        }
                    })
                    .setNegativeButton(R.string.activity_printer_details_are_you_sure_pause_no, null)
                    .show();
        }
    };

    /**
     * Pause job callback.
     */
    private void pauseJob() {
        // Whatever the result, a new details request is sent, so the button and status always
        // redraw from the server's answer.
        OnPauseJobCompletedListener completedListener = new OnPauseJobCompletedListener() {
            @Override
            public void onPauseJobCompleted(boolean result, String statusMessage) {
                // Always reload, regardless of success or failure.
                updateDetails();
            }
        };

        if(settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointPauseJobEnabled()) {
            MockPauseJobRequest request = new MockPauseJobRequest(this,
                    completedListener);
            request.execute();
        } else {
            // Requires a current job. This listener is attached only when the job's capabilities
            // contain can_stop, and a null job yields an empty capability list, so a job is
            // present whenever this runs from the button.
            String printJobId = printerData.getCurrentJob().getId();

            long accountId = sessionManager.getCompanyAccountId();
            String apiToken = sessionManager.getApiToken();
            // printerId comes from the field, that is the intent or saved state, not from
            // printerData.
            PauseJobRequest request = new PauseJobRequest(this, completedListener, accountId, printerId, printJobId, apiToken);
            request.execute();
        }
    }

    /**
     * Delete job to which the user confirmed.
     */
    private View.OnClickListener maybeDeleteJob = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.activity_printer_details_are_you_sure_delete_job_title);
            String msg = getString(R.string.activity_printer_details_are_you_sure_delete_job_message);
            new AlertDialog.Builder(PrinterDetailsActivity.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.activity_printer_details_are_you_sure_delete_job_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            deleteJob();
                        }
                    })
                    .setNegativeButton(R.string.activity_printer_details_are_you_sure_delete_no, null)
                    .show();
        }
    };

    /**
     * Delete job callback.
     */
    private void deleteJob() {
        OnDeleteJobCompletedListener completedListener = new OnDeleteJobCompletedListener() {
            @Override
            public void onDeleteJobCompleted(boolean result, String statusMessage) {
                // Always reload, regardless of success or failure.
                updateDetails();
            }
        };

        if(settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointDeleteJobEnabled()) {
            MockDeleteJobRequest request = new MockDeleteJobRequest(this,
                    completedListener);
            request.execute();
        } else {
            // As in pauseJob, this path needs a current job. The button only carries this listener
            // when the job's capabilities contain can_cancel.
            String printJobId = printerData.getCurrentJob().getId();

            long accountId = sessionManager.getCompanyAccountId();
            String apiToken = sessionManager.getApiToken();
            DeleteJobRequest request = new DeleteJobRequest(this, completedListener, accountId, printerId, printJobId, apiToken);
            request.execute();
        }
    }

    /**
     * Pause printer to which the user confirmed.
     */
    private View.OnClickListener maybePausePrinter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.activity_printer_details_are_you_sure_pause_printer_title);
            String msg = getString(R.string.activity_printer_details_are_you_sure_pause_printer_message);
            new AlertDialog.Builder(PrinterDetailsActivity.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.activity_printer_details_are_you_sure_pause_printer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            pausePrinter();
                        }
                    })
                    .setNegativeButton(R.string.activity_printer_details_are_you_sure_pause_no, null)
                    .show();
        }
    };

    /**
     * Pause printer callback.
     */
    private void pausePrinter() {
        OnPausePrinterCompletedListener completedListener = new OnPausePrinterCompletedListener() {
            @Override
            public void onPausePrinterCompleted(boolean result, String statusMessage) {
                // Always reload, regardless of success or failure.
                updateDetails();
            }
        };

        if(settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointPausePrinterEnabled()) {
            MockPausePrinterRequest request = new MockPausePrinterRequest(this,
                    completedListener);
            request.execute();
        } else {

            printerData.getCurrentJob();

            long accountId = sessionManager.getCompanyAccountId();
            String apiToken = sessionManager.getApiToken();
            // Unlike the job requests, this one carries no job id, so it works on the printer as a
            // whole.
            PausePrinterRequest request = new PausePrinterRequest(this, completedListener, accountId, printerId, apiToken);
            request.execute();
        }
    }

    /**
     * Update the pause button according to printer capabilities and status.
     */
    private void updatePauseButton() {
        // Reset before deciding, so a listener from a previous status never survives a refresh in
        // which no action applies.
        ImageButton button = (ImageButton) findViewById(R.id.activity_printer_details_pause_button);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(null);

        if(printerData == null) {
            return;
        }

        PrinterJob printJob = printerData.getCurrentJob();
        String status = printerData.getHumanReadableStatus().toUpperCase();
        // Printer.isPrinting decides from the status string whether the printer counts as
        // printing, for the stop and pause branches.
        boolean isPrinting = Printer.isPrinting(status);
        boolean isPausedOrPending = "PAUSED".equals(status) || "PENDING START".equals(status);
        List<String> printerCan = Arrays.asList(printerData.getCapabilities());
        // A null job becomes an empty list, so only the printer-level pause can match when there
        // is no job.
        List<String> printJobCan = (printJob == null) ? new ArrayList<String>()
                : Arrays.asList(printJob.getCapabilities());
        // The checks run in priority order: pause the job, then pause the printer, then cancel the
        // job. For example, a printing job with can_stop on a printer with can_pause gets the
        // job-pause action.
        if(printJobCan.contains("can_stop") && isPrinting) {
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_button));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(maybePauseJob);
        } else if(printerCan.contains("can_pause") && isPrinting) {
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_button));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(maybePausePrinter);
        }
        else if(printJobCan.contains("can_cancel") && isPausedOrPending) {
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cancel_button));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(maybeDeleteJob);
        }
    }

    /**
     * Header and instructions are refreshed for every status. The job fields are shown or hidden
     * depending on whether there is a current job.
     */
    private void updatePrinterStatusInfoUI() {
        PrinterJob printerJob = printerData.getCurrentJob();
        setInstructions();
        setHeader();

        if(printerJob == null) {
            // Hide printer info when there is no printer job
            findViewById(R.id.activity_printer_details_pause_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.activity_printer_details_time_info).setVisibility(View.GONE);
            findViewById(R.id.activity_printer_details_job_name).setVisibility(View.GONE);
            findViewById(R.id.activity_printer_details_slice_info).setVisibility(View.GONE);
            findViewById(R.id.activity_printer_details_owner).setVisibility(View.GONE);
            findViewById(R.id.activity_printer_details_start_time).setVisibility(View.GONE);
            findViewById(R.id.activity_printer_details_end_time).setVisibility(View.GONE);
        } else {
            // Show printer info fields when there is a printer job
            List<String> cap = Arrays.asList(printerJob.getCapabilities());
            findViewById(R.id.activity_printer_details_pause_button)
                    .setVisibility(cap.contains("can_cancel") ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.activity_printer_details_time_info).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_printer_details_job_name).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_printer_details_slice_info).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_printer_details_owner).setVisibility(View.VISIBLE);
            printerStatusLayout.setVisibility(View.VISIBLE);

            // Name of the print job
            Spanned spanned = Html.fromHtml("<b>"+printerJob.getFilename()+"</b>");
            ((TextView)findViewById(R.id.activity_printer_details_job_name)).setText(spanned);

            // e.g. 12h 20m / 14h 45m
            ((TextView)findViewById(R.id.activity_printer_details_time_info))
                    .setText(Html.fromHtml(String.format("<b>%s</b> / %s",
                            convertMinsToHrsMinsString(printerJob.getElapsedBuildTimeMinutes()),
                            convertMinsToHrsMinsString(printerJob.getEstimatedBuildTimeMinutes()))));

            // e.g. slice 2602/3522
            String sliceInfo = getString(R.string.slice_info_format);
            ((TextView)findViewById(R.id.activity_printer_details_slice_info))
                    .setText(Html.fromHtml(String.format(sliceInfo,
                            printerJob.getLastSliceNum(),
                            printerJob.getTotalNumSlices())));

            // Owner of the print job
            String owner = String.format(getString(R.string.activity_printer_details_owner_format), printerJob.getOwner());
            ((TextView)findViewById(R.id.activity_printer_details_owner)).setText(owner);

            // Get devices Date Format and Time Format.
            java.text.DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            java.text.DateFormat timeFormater = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

            TextView startTimeView = (TextView) findViewById(R.id.activity_printer_details_start_time);
            long startTime = printerJob.getStartTime();
            // The value is treated as epoch milliseconds, since it is passed to Date(long). Zero
            // or a negative value means unset and hides the line.
            if(startTime > 0) {
                Date sd = new Date(startTime);
                String startDateAndTime = dateFormater.format(sd) + " " + timeFormater.format(sd);
                startTimeView.setText(String.format(getString(R.string.activity_printer_details_start_time_key), startDateAndTime));
                startTimeView.setVisibility(View.VISIBLE);
            } else {
                startTimeView.setVisibility(View.GONE);
            }

            TextView endTimeView = (TextView) findViewById(R.id.activity_printer_details_end_time);
            long endTime = printerJob.getEndTime();
            if(endTime > 0) {
                Date ed = new Date(endTime);
                String endDateAndTime = dateFormater.format(ed) + " " + timeFormater.format(ed);
                endTimeView.setText(String.format(getString(R.string.activity_printer_details_end_time_key), endDateAndTime));
                endTimeView.setVisibility(View.VISIBLE);
            } else {
                endTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * May be called off the UI thread, so view changes are posted with runOnUiThread. printerData
     * is assigned before the post, so the runnable sees the new data.
     */
    @Override
    public void onGetPrinterDetailsCompleted(boolean result, final GetPrinterDetailsResponseData data) {
        stopLoadingScreen();
        if (result) {
            printerData = data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIFromData(data);
                }
            });

        } else {
            // On failure the materials and queue rows become unclickable until the next load, and
            // printerData keeps its previous value. The error dialog gets the response's error
            // text, or null when there is no response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    materialsItemLayout.setClickable(false);
                    jobQueueItemLayout.setClickable(false);
                }
            });
            if (data != null) {
                showErrorDialog(data.getError());
            } else {
                showErrorDialog(null);
            }

        }
    }

    /**
     * menu_basic supplies the refresh item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return false;

            case R.id.menu_basic_refresh:
                // A manual refresh sends the same request as onResume and shows the loading screen
                // again.
                updateDetails();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until data with a current job has loaded. The job's materials are passed under
     * "materialsList".
     */
    public void showJobMaterials() {
        if (printerData != null && printerData.getCurrentJob() != null) {
            Intent intent = new Intent(PrinterDetailsActivity.this, PrinterDetailsJobMaterialsActivity.class);
            intent.putExtra(EXTRA_PRINTER_ID, printerId);
            intent.putExtra("materialsList", printerData.getCurrentJob().getJobMaterialsData().getMaterials());
            startActivityForResult(intent, REQC_JOB_MATERIALS);
        }
    }

    /**
     * Opens only when the printer has at least one material. The job-material and estimate lists
     * are added only when their whole chain of objects is non-null, so the child screen must
     * handle them being absent.
     */
    public void showMaterials() {
        if (printerData != null && printerData.getMaterialsData() != null &&
                printerData.getMaterialsData().getMaterials() != null &&
                printerData.getMaterialsData().getMaterials().size() > 0) {
            Intent intent = new Intent(PrinterDetailsActivity.this, PrinterDetailsMaterialsActivity.class);
            intent.putExtra(EXTRA_PRINTER_ID, printerId);
            intent.putExtra("materialsList",
                    printerData.getMaterialsData().getMaterials());
            if (printerData.getCurrentJob()!=null &&
                    printerData.getCurrentJob().getJobMaterialsData()!=null &&
                    printerData.getCurrentJob().getJobMaterialsData().getMaterials() != null) {
                intent.putExtra("jobMaterialsList",
                        printerData.getCurrentJob().getJobMaterialsData().getMaterials());
            }
            if (printerData.getCurrentJob()!=null &&
                    printerData.getCurrentJob().getJobMaterialsEstimatesData()!=null &&
                    printerData.getCurrentJob().getJobMaterialsEstimatesData().getMaterials() != null) {
                intent.putExtra("jobMaterialsEstimatesList",
                        printerData.getCurrentJob().getJobMaterialsEstimatesData().getMaterials());
            }

            if (printerData.getMaterialsData() != null &&
                    printerData.getMaterialsData().getMaterials() != null) {
                intent.putExtra("printerMaterialsList",
                        printerData.getMaterialsData().getMaterials());
            }
            startActivityForResult(intent, REQC_MATERIALS);
        }
    }

    /**
     * Opens only for a non-empty queue and passes the job list under EXTRA_JOBS_QUEUE.
     */
    public void showQueue() {
        if (printerData != null && printerData.getJobsData() != null &&
                printerData.getJobsData().getJobs() != null &&
                printerData.getJobsData().getJobs().size() > 0) {
            Intent intent = new Intent(PrinterDetailsActivity.this, PrinterDetailsJobsActivity.class);
            intent.putExtra(EXTRA_PRINTER_ID, printerId);
            intent.putExtra(EXTRA_JOBS_QUEUE, printerData.getJobsData().getJobs());
            startActivityForResult(intent, REQC_QUEUE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is ignored. Any returned details are drawn at once, and because onResume runs
        // after this method, a fresh request follows anyway.
        if ((requestCode == REQC_MATERIALS || requestCode == REQC_QUEUE)
                && intent != null && intent.hasExtra(EXTRA_PRINTERDETAILS_RESPONSE_DATA)) {
            // updateUI
            GetPrinterDetailsResponseData data = (GetPrinterDetailsResponseData) intent.getSerializableExtra(EXTRA_PRINTERDETAILS_RESPONSE_DATA);
            printerData = data;
            updateUIFromData(data);
        }
    }

    /**
     * Splits minutes into days, hours and minutes and leaves out zero parts. For example, 740
     * gives "12h 20m" and 1500 gives "1d 1h", while 0 or a negative value gives an empty string.
     */
    private String convertMinsToHrsMinsString(long time) {
        long days = time / 24 / 60;
        long hours  = (time / 60) % 24;
        long minutes = time % 60;
        String s = "";
        if (days > 0) {
            s += days + "d";
        }
        if (hours > 0) {
            if (s.length() > 0) s += " ";
            s += hours + "h";
        }
        if (minutes > 0) {
            if (s.length() > 0) s += " ";
            s += minutes + "m";
        }
        return s;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ///////
    ///////    Camera Feed Service helper methods to start and stop it
    ///////
    ///////////////////////////////////////////////////////////////////////////////////
    private void startPrinterCameraService() {
        // Checks the stored printerData again, even though the caller already checked the
        // capabilities of the data it was drawing. A screen that is no longer resumed starts
        // nothing, since onPause, which stops the service, has already run.
        if (hasCamera(printerData.getCapabilities()) && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Intent cameraFeedIntent = new Intent(this, CameraFeedService.class);
            cameraFeedIntent.putExtra("printerId", printerId);

            // Starting an already running service only delivers the intent again, so repeated
            // refreshes do not create more than one service.
            this.startService(cameraFeedIntent);
        }
    }

    /**
     * Needs an exact, case-sensitive match. An empty array returns false.
     */
    private boolean hasCamera(String[] capabilities) {
        // if one of the capabilites is to view the camera, let's display that
        for (String item : capabilities) {
            if (item.equals("can_display_camera_image")) {
                return true;
            }
        }
        return false;
    }

    private void stopPrinterCameraFeed() {
        // stopService is harmless when the service is not running, so onPause can always call it.
        Intent cameraFeedIntent = new Intent(this, CameraFeedService.class);
        this.stopService(cameraFeedIntent);
    }

    /**
     * Holds the image pages in a list that only grows. addFragment notifies the pager, so pages
     * added after setAdapter, such as the thumbnail, appear along with their dots.
     */
    public class ImagePagerAdapter extends FragmentPagerAdapter {
        private List<ImageFragment> fragments;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);

            this.fragments = new Vector<>();
        }

        public void addFragment(ImageFragment imageFragment) {
            this.fragments.add(imageFragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // position always falls in 0 to getCount() - 1, because the pager asks for no more
            // than getCount pages.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
