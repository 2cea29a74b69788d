/*
 * Shows one printer's job queue as a list and lets the user refresh it from the printer-details
 * endpoint, delete one job from a row's swipe-revealed delete button, or delete several after
 * long-press multi-select. Whether each request goes to a mock or to the real endpoint is chosen
 * per call from the debug settings. The activity and its adapter share one jobs list object, so
 * in-place changes from refreshes and local deletions show up after notifyDataSetChanged. The
 * jobsSelected flag links the adapter's selection state to the activity's menu, title, home button
 * and swipe handling. Deleted jobs leave the list as soon as the user confirms; a failed delete
 * shows an error and reloads the queue from the server.
 */
package com.briverel.gcprint.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnDeleteJobCompletedListener;
import com.briverel.gcprint.listeners.requests.OnGetPrinterDetailsListener;
import com.briverel.gcprint.model.data.PrinterJob;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;
import com.briverel.gcprint.requests.briverel.DeleteJobRequest;
import com.briverel.gcprint.requests.briverel.GetPrinterDetailsRequest;
import com.briverel.gcprint.requests.briverel.mock.MockDeleteJobRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetPrinterDetailsRequest;

import java.util.ArrayList;

public class PrinterDetailsJobsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        OnGetPrinterDetailsListener,
        OnDeleteJobCompletedListener {

    private final static String TAG = "PrinterDetailsJobsActivity";
    /**
     * Threshold in raw touch pixels for the horizontal distance between ACTION_DOWN and a later
     * ACTION_MOVE; for example down at x=300 and move at x=240 gives 60, which passes and counts
     * as a left swipe.
     */
    private final static int MIN_SWIPE_DISTANCE = 50;

    private ArrayList<PrinterJob> jobs = new ArrayList<PrinterJob>();

    private ListView jobsListView;
    private JobsArrayAdapter jobsListViewAdapter;

    private SwipeRefreshLayout swipeLayout;
    private String printerId;

    /**
     * True while at least one job is selected. It decides which menu is inflated and what the home
     * button does, and it turns off swipe handling in the row touch listener.
     */
    private boolean jobsSelected = false;


    /**
     * Lifecycle method: onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_details_jobs);

        // Used only for the real get-details and delete requests; the mock requests are built
        // without it.
        printerId = getIntent().getStringExtra("printerIdExtra");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_printer_details_jobs_swipelayout);
        swipeLayout.setOnRefreshListener(this);

        // When pull-to-refresh is off, the refresh menu item is the only way to reload the queue.
        swipeLayout.setEnabled(USE_PULL_TO_REFRESH);

        // Set the header
        Toolbar toolbar = (Toolbar) findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.activity_printer_details_jobs_header);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Replaces the empty initial list with the queue passed in by the caller. It must come
        // before the adapter is built, because the adapter keeps this exact list object and later
        // updates rely on that.
        jobs = (ArrayList<PrinterJob>)getIntent().getSerializableExtra("jobsQueue");

        jobsListView = (ListView)findViewById(R.id.activity_printer_details_jobs_listview);
        // The adapter gets the same list object as the activity field, so clear/addAll on the
        // field in the refresh callback changes what the adapter displays.
        jobsListViewAdapter = new JobsArrayAdapter(getApplicationContext(), jobs);
        jobsListView.setAdapter(jobsListViewAdapter);

        initLoadingLayout();
    }


    /**
     * Make an asynchronous call to update the data from the endpoint
     */
    private void updateJobs() {
        // The mock is used only when debug settings and the get-details mock flag are both on; it
        // is built without company id, printer id or token.
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetPrinterDetailsEnabled()) {
            MockGetPrinterDetailsRequest updateRequest = new MockGetPrinterDetailsRequest(getApplicationContext(), this);
            updateRequest.execute();
        } else {
            GetPrinterDetailsRequest updateRequest = new GetPrinterDetailsRequest(getApplicationContext(), this, sessionManager.getCompanyAccountId(), printerId, sessionManager.getApiToken());
            updateRequest.execute();
        }

        // The loading screen is raised here and taken down in onGetPrinterDetailsCompleted, which
        // is the matching callback for both request types.
        triggerLoadingScreen();
    }

    // OnGetPrinterDetailsListener
    public void onGetPrinterDetailsCompleted(boolean success, GetPrinterDetailsResponseData responseData) {
        // Stopped before the branch so the loading screen closes on failure as well as on success.
        stopLoadingScreen();

        if (success) {
            // Puts the fresh response on the launching intent and sets it as the result, so the
            // caller gets the updated details with RESULT_OK when this activity finishes.
            Intent data = getIntent();
            data.putExtra("printerdetails_response_data", responseData);
            setResult(RESULT_OK, data);

            // Updated in place instead of reassigned, because the adapter holds this same list
            // object.
            jobs.clear();
            jobs.addAll(responseData.getJobsData().getJobs());
            jobsListViewAdapter.notifyDataSetChanged();
        } else {
            showErrorDialog(responseData.getError());
        }
    }


    @Override
    public void onDeleteJobCompleted(boolean success, String error) {
        // A successful delete needs no work, since the job was already removed locally on
        // confirmation. A failure shows the error and reloads the queue so the list matches the
        // server again. With a bulk delete, each failed request brings its own dialog and reload.
        if (!success) {
            showErrorDialog(error);

            // Re-read the jobs from the server
            updateJobs();
        }
    }


    /**
     * Create the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call. The basic menu resets the title
        // because selection mode shows the selection count there.
        if (!jobsSelected) {
            getMenuInflater().inflate(R.menu.menu_basic, menu);

            getSupportActionBar().setTitle(R.string.activity_printer_details_jobs_header);
        } else {
            getMenuInflater().inflate(R.menu.menu_list_options, menu);
        }

        return true;
    }


    /**
     * Callback for when options menu items are selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Outside selection mode, home leaves the screen; inside it, home only clears the
            // selection and returns to the basic menu.
            case android.R.id.home:
                if (!jobsSelected) {
                    onBackPressed();
                } else {
                    // Clear any multi-select mode
                    this.jobsListViewAdapter.clearSelectedJobs();
                }

                return true;

            case R.id.menu_basic_refresh:
                updateJobs();
                return true;

            // This item exists only in the list-options menu, so it is reachable only while jobs
            // are selected.
            case R.id.menu_list_options_delete:
                this.jobsListViewAdapter.deleteSelectedJobs();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // OnRefreshListener interface implementation
    @Override
    public void onRefresh() {
        updateJobs();

        // The swipe spinner stops at once; the loading screen from updateJobs shows progress
        // instead.
        swipeLayout.setRefreshing(false);
    }


    /**
     * Array adapter for the PrinterJob array.
     */
    private class JobsArrayAdapter extends ArrayAdapter<PrinterJob> {
        private Context context;
        private ArrayList<PrinterJob> jobs;
        /**
         * Jobs the user has long-pressed. Membership tests and removals go through PrinterJob
         * equality and are checked against the entry at a row's current position.
         */
        private ArrayList<PrinterJob> selectedJobs;

        /**
         * Adapter fields, so all rows' touch listeners share them; each gesture overwrites downX
         * on ACTION_DOWN before any ACTION_MOVE reads it.
         */
        private float downX;
        private float upX;

        public JobsArrayAdapter(Context context, ArrayList<PrinterJob> jobs) {
            super(context, R.layout.activity_printer_details_jobs_item, jobs);

            this.context = context;
            this.jobs = jobs;
            this.selectedJobs = new ArrayList<PrinterJob>();
        }


        /**
         * The flag is cleared only if something was selected, but the title, row colours and menu
         * are reset in every case.
         */
        public void clearSelectedJobs() {
            if (this.selectedJobs.size() > 0) {
                this.selectedJobs.clear();
                jobsSelected = false;
            }

            getSupportActionBar().setTitle(R.string.activity_printer_details_jobs_header);

            notifyDataSetChanged();
            invalidateOptionsMenu();
        }


        /**
         * Fire off job delete requests to the endpoint for the selected jobs.
         */
        public void deleteSelectedJobs() {

            // Does nothing with an empty selection. More than one job gets a generic confirmation;
            // exactly one gets a message naming its file.
            if (this.selectedJobs.size() > 0) {

                // Check if we are deleting more than 1 job
                if (this.selectedJobs.size() > 1) {
                    new AlertDialog.Builder(PrinterDetailsJobsActivity.this)
                            .setTitle(getString(R.string.activity_printer_details_jobs_delete_job_dialog_title))
                            .setMessage(getString(R.string.activity_printer_details_jobs_delete_jobs_dialog_subtitle))
                            .setPositiveButton(getString(R.string.activity_printer_details_jobs_delete_jobs_dialog_posbutton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sends one request per selected job, and each request reports
                                    // back through onDeleteJobCompleted. The mock request carries
                                    // no job id.
                                    for (PrinterJob job : selectedJobs) {
                                        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointDeleteJobEnabled()) {
                                            MockDeleteJobRequest mockDeleteJobRequest = new MockDeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this);
                                            mockDeleteJobRequest.execute();
                                        } else {
                                            DeleteJobRequest deleteJobRequest = new DeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this, sessionManager.getCompanyAccountId(), printerId, job.getId(), sessionManager.getApiToken());
                                            deleteJobRequest.execute();
                                        }
                                    }

                                    // Jobs leave the shared list as soon as the requests are sent,
                                    // without waiting for the server, and clearSelectedJobs then
                                    // redraws.
                                    jobs.removeAll(selectedJobs);

                                    // Turn off multi-select mode
                                    clearSelectedJobs();

                                    notifyDataSetChanged();
                                    invalidateOptionsMenu();

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.activity_printer_details_jobs_delete_jobs_dialog_negbutton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The single-job case builds its message by replacing the ":job" placeholder
                    // with the file name of the only selected job.
                    new AlertDialog.Builder(PrinterDetailsJobsActivity.this)
                            .setTitle(getString(R.string.activity_printer_details_jobs_delete_job_dialog_title))
                            .setMessage(getString(R.string.activity_printer_details_jobs_delete_job_dialog_subtitle).replace(":job", selectedJobs.get(0).getFilename()))
                            .setPositiveButton(getString(R.string.activity_printer_details_jobs_delete_job_dialog_posbutton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The same mock-or-real choice as the bulk path, applied to
                                    // the single selected job.
                                    if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointDeleteJobEnabled()) {
                                        MockDeleteJobRequest mockDeleteJobRequest = new MockDeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this);
                                        mockDeleteJobRequest.execute();
                                    } else {
                                        DeleteJobRequest deleteJobRequest = new DeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this, sessionManager.getCompanyAccountId(), printerId, selectedJobs.get(0).getId(), sessionManager.getApiToken());
                                        deleteJobRequest.execute();
                                    }

                                    // Removes the job locally right away; a failure later restores
                                    // it through the reload in onDeleteJobCompleted.
                                    jobs.removeAll(selectedJobs);

                                    // Turn off multi-select mode
                                    clearSelectedJobs();

                                    notifyDataSetChanged();
                                    invalidateOptionsMenu();

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.activity_printer_details_jobs_delete_job_dialog_negbutton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }

        }


        /**
         * Binds one row and reuses recycled rows through a ViewHolder stored in the view tag.
         * Listeners are attached once per inflated row and read holder.position when they fire, so
         * after recycling they act on the job the row currently shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.activity_printer_details_jobs_item, parent, false);

                holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.activity_printer_details_jobs_item_relativelayout);
                // Long clicks must be enabled on the layout for the long-press selection listener
                // below to fire.
                holder.itemLayout.setLongClickable(true);
                holder.itemLayout.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Swipes are ignored in selection mode, so a row cannot open its delete
                        // button while jobs are selected.
                        if (jobsSelected) {
                            return false;
                        }

                        // The masked action strips pointer-index bits, so the DOWN and MOVE cases
                        // still match on multi-touch events.
                        int action = MotionEventCompat.getActionMasked(event);

                        switch(action) {
                            // Every case returns false so the event is not consumed; that lets the
                            // same touch sequence still produce a long click.
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();

                                return false;

                            // Each MOVE past the threshold starts a new animation from the row's
                            // current width and margin, so repeated events during one drag keep
                            // moving toward the same end state.
                            case MotionEvent.ACTION_MOVE:
                                upX = event.getX();

                                float deltaX = downX - upX;

                                if (Math.abs(deltaX) > MIN_SWIPE_DISTANCE) {
                                    // A positive delta means the finger moved left, which reveals
                                    // the delete button; a negative delta hides it. Example: down
                                    // 100, move 180 gives -80, a right swipe.
                                    if (deltaX > 0) {
                                        swipeLeft(holder);
                                        return false;
                                    } else if (deltaX < 0) {
                                        swipeRight(holder);
                                        return false;
                                    }
                                }

                                return false;
                        }

                        return false;
                    }
                });
                // A long press toggles the job at the row's current position in or out of the
                // selection and updates the row colour, the count in the title and the menu mode.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        // Job was selected
                        if (!selectedJobs.contains(jobs.get(holder.position))) {
                            // Adding the first job switches on selection mode and rebuilds the
                            // menu to show the delete option.
                            selectedJobs.add(jobs.get(holder.position));

                            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray5));

                            // If there were zero selected before (invalidate the menu to show the list options)
                            if (!jobsSelected && selectedJobs.size() > 0) {
                                jobsSelected = true;
                                getSupportActionBar().invalidateOptionsMenu();
                            } else if (jobsSelected && selectedJobs.size() == 0) {
                                // Every item was deselected (invalidate the menu to show the basic menu)
                                jobsSelected = false;
                                getSupportActionBar().invalidateOptionsMenu();
                            }

                            // The title shows the number of selected jobs, e.g. "3".
                            getSupportActionBar().setTitle(Integer.toString(selectedJobs.size()));
                        } else {
                            // Job was deselected
                            selectedJobs.remove(jobs.get(holder.position));

                            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                            // Removing the last selected job leaves selection mode and rebuilds
                            // the menu; otherwise only the count in the title changes.
                            if (selectedJobs.size() == 0) {
                                jobsSelected = false;
                                getSupportActionBar().invalidateOptionsMenu();
                            } else {
                                getSupportActionBar().setTitle(Integer.toString(selectedJobs.size()));
                            }
                        }

                        return true;
                    }

                });

                holder.queueNumberTextView = (TextView)convertView.findViewById(R.id.activity_printer_details_jobs_item_count_textview);
                holder.fileTextView = (TextView)convertView.findViewById(R.id.activity_printer_details_jobs_item_file_textview);
                holder.secondLineTextView = (TextView)convertView.findViewById(R.id.activity_printer_details_jobs_item_other_textview);
                holder.deleteTextView = (TextView)convertView.findViewById(R.id.activity_printer_details_jobs_item_delete_textview);
                holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured when the button is tapped so the dialog deletes that index even
                        // if the holder is rebound to another row before the user confirms.
                        final int jobPosition = holder.position;
                        new AlertDialog.Builder(PrinterDetailsJobsActivity.this)
                                .setTitle(getString(R.string.activity_printer_details_jobs_delete_job_dialog_title))
                                .setMessage(getString(R.string.activity_printer_details_jobs_delete_job_dialog_subtitle).replace(":job", jobs.get(jobPosition).getFilename()))
                                .setPositiveButton(getString(R.string.activity_printer_details_jobs_delete_job_dialog_posbutton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The same mock-or-real choice as the bulk delete; only
                                        // the real request sends the job id.
                                        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointDeleteJobEnabled()) {
                                            MockDeleteJobRequest mockDeleteJobRequest = new MockDeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this);
                                            mockDeleteJobRequest.execute();
                                        } else {
                                            // Make the call to the cloud
                                            DeleteJobRequest deleteJobRequest = new DeleteJobRequest(getApplicationContext(), PrinterDetailsJobsActivity.this, sessionManager.getCompanyAccountId(), printerId, jobs.get(jobPosition).getId(), sessionManager.getApiToken());
                                            deleteJobRequest.execute();
                                        }

                                        // Removed by index, so later jobs shift down one place and
                                        // their queue numbers drop by one when rows are bound
                                        // again.
                                        jobs.remove(jobPosition);

                                        notifyDataSetChanged();
                                        // Closes the swiped row at once so that, once reused, it
                                        // does not stay open for the next job.
                                        undoSwipe(holder);

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.activity_printer_details_jobs_delete_job_dialog_negbutton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancelling also closes the row, so the delete button
                                        // does not stay visible.
                                        undoSwipe(holder);
                                    }
                                })
                                .show();
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row swiped open for one job shows closed when it is recycled for another
            if (holder.position != position) undoSwipe(holder);
            // Recycled rows must act on the job they currently show
            holder.position = position;

            // Colour is set on every bind because a recycled row still carries the colour of the
            // job it showed before.
            int whiteColor = ContextCompat.getColor(getApplicationContext(), R.color.white);
            int selectedColor = ContextCompat.getColor(getApplicationContext(), R.color.gray5);
            int color = selectedJobs.contains(jobs.get(position)) ? selectedColor : whiteColor;

            holder.itemLayout.setBackgroundColor(color);
            // Queue numbers are 1-based: position 0 shows "1".
            holder.queueNumberTextView.setText(Integer.toString(position + 1));
            holder.fileTextView.setText(jobs.get(position).getFilename());
            // Second line is duration and owner, e.g. 135 minutes for owner "ann" shows "2h 15m /
            // ann".
            holder.secondLineTextView.setText(convertMinsToHrsMinsString(jobs.get(position).getEstimatedBuildTimeMinutes()) + " / " + jobs.get(position).getOwner());

            return convertView;
        }


        private class ViewHolder {
            RelativeLayout itemLayout;
            TextView queueNumberTextView;
            TextView fileTextView;
            TextView secondLineTextView;
            TextView deleteTextView;
            int position;
        }


        /**
         * Integer division and remainder split the minutes: 135 gives 2 and 15, giving "2h 15m";
         * 45 gives "0h 45m"; a negative input such as -75 gives "-1h -15m".
         */
        private String convertMinsToHrsMinsString(long totalMins) {
            long hours = totalMins / 60;
            long minutes = totalMins % 60;

            String hoursString = new Long(hours).toString() + "h ";
            String minsString = new Long(minutes).toString() + "m";

            return hoursString + minsString;
        }


        /**
         * Opens the row over 150 ms. The delete button widens to 60dp while the queue number's
         * left margin goes to minus the same width, pushing the row content left by that amount.
         */
        private void swipeLeft(final ViewHolder holder) {
            // Converts 60dp to pixels for this screen, e.g. 120 px at density 2.
            int actionButtonWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            // Starts from the current measured width, so a swipe that arrives mid-animation
            // continues from where the row is.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(holder.deleteTextView.getMeasuredWidth(), actionButtonWidth);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = holder.deleteTextView.getLayoutParams();
                    layoutParams.width = value;
                    holder.deleteTextView.setLayoutParams(layoutParams);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Transient state is set before start and cleared at the end so the list does
                    // not recycle this view mid-animation.
                    holder.deleteTextView.setHasTransientState(false);
                }
            });

            valueAnimator.setDuration(150);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // The margin animation also starts from the current value, so repeated swipe events do
            // not jump the row.
            ValueAnimator indentationAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) holder.queueNumberTextView.getLayoutParams()).leftMargin, -1 * actionButtonWidth);
            indentationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.queueNumberTextView.getLayoutParams();
                    layoutParams.leftMargin = value;
                    holder.queueNumberTextView.setLayoutParams(layoutParams);                    }
            });

            indentationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    holder.queueNumberTextView.setHasTransientState(false);
                }
            });

            indentationAnimator.setDuration(150);
            indentationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Both views are marked before either animator starts; each end listener then clears
            // only its own view.
            holder.deleteTextView.setHasTransientState(true);
            holder.queueNumberTextView.setHasTransientState(true);

            valueAnimator.start();
            indentationAnimator.start();
        }


        /**
         * Closes the row over 150 ms, the reverse of swipeLeft: the delete button width and the
         * queue number margin both animate back to 0.
         */
        private void swipeRight(final ViewHolder holder) {
            int actionButtonWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            // Animates from whatever width the button last measured, so closing a half-open row is
            // smooth.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(holder.deleteTextView.getMeasuredWidth(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = holder.deleteTextView.getLayoutParams();
                    layoutParams.width = value;
                    holder.deleteTextView.setLayoutParams(layoutParams);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    holder.deleteTextView.setHasTransientState(false);
                }
            });

            valueAnimator.setDuration(150);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


            // The margin returns to 0 from its current value, undoing the negative indentation set
            // by swipeLeft.
            ValueAnimator indentationAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) holder.queueNumberTextView.getLayoutParams()).leftMargin, 0);
            indentationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.queueNumberTextView.getLayoutParams();
                    layoutParams.leftMargin = value;
                    holder.queueNumberTextView.setLayoutParams(layoutParams);                    }
                });

            indentationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    holder.queueNumberTextView.setHasTransientState(false);
                }
            });

            indentationAnimator.setDuration(150);
            indentationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            holder.deleteTextView.setHasTransientState(true);
            holder.queueNumberTextView.setHasTransientState(true);

            valueAnimator.start();
            indentationAnimator.start();
        }


        /**
         * Closes the row at once, without animation, by setting the delete button width and the
         * queue number margin to 0. Used when a row is rebound to another position and after the
         * delete dialog closes.
         */
        private void undoSwipe(ViewHolder holder) {
            ViewGroup.LayoutParams layoutParams = holder.deleteTextView.getLayoutParams();
            layoutParams.width = 0;
            holder.deleteTextView.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams indentationParams = (ViewGroup.MarginLayoutParams) holder.queueNumberTextView.getLayoutParams();
            indentationParams.leftMargin = 0;
            holder.queueNumberTextView.setLayoutParams(indentationParams);
        }
    }

}
