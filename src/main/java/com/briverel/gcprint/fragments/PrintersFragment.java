/*
 * Shows the account's printers in a searchable list. On each onResume, on the refresh menu item or
 * on a swipe, updatePrinters sends either a mock or a real printers request with this fragment as
 * the listener. onLoadPrintersCompleted then refills the shared printers list, sorts it by name
 * and notifies the adapter, or shows the empty or error state instead. PrinterArrayAdapter draws
 * each row from its filteredPrinters list, and PrintersFilter narrows that list from the search
 * box text. Tapping a row opens PrinterDetailsActivity for that printer, and list item clicks are
 * also passed to the hosting activity as an OnPrinterSelectedListener.
 */
package com.briverel.gcprint.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briverel.gcprint.R;
import com.briverel.gcprint.activities.BaseActivity;
import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.listeners.fragments.OnPrinterSelectedListener;
import com.briverel.gcprint.listeners.requests.OnGetPrintersCompletedListener;
import com.briverel.gcprint.model.data.Printer;
import com.briverel.gcprint.model.enums.RequestError;
import com.briverel.gcprint.requests.briverel.GetPrintersRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetPrintersRequest;
import com.briverel.gcprint.ui.GCDonutProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Show a list of all printers with status icons and information which was fetched from the service.
 * When selecting a printer it will display the printer details.
 */
public class PrintersFragment extends BaseFragment implements OnGetPrintersCompletedListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PrintersFragment";

    private RelativeLayout noPrintersLayout;
    private ListView printersListView;
    private SwipeRefreshLayout swipeLayout;

    private PrinterArrayAdapter printersListViewAdapter;
    /**
     * Owned by the fragment and shared by reference with the adapter. Because the instance is
     * retained, the list survives configuration changes, so a recreated view shows the printers
     * loaded last.
     */
    private ArrayList<Printer> printers = new ArrayList<>();

    /**
     * The host activity, set in onAttach. It stays null if the activity does not implement
     * OnPrinterSelectedListener.
     */
    private OnPrinterSelectedListener listener;

    /**
     * The last search text, null until a search has run; each load filters the new list by it.
     */
    private String searchQuery = null;

    public PrintersFragment() {
    }

    /********************************************************
     * FRAGMENT LIFE CYCLE
     ********************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Besides setting the managers in BaseFragment, this keeps the instance across
        // configuration changes, so the printers list and the listener are not rebuilt with the
        // activity.
        super.onCreate(savedInstanceState);

        //retain instance, this way the fragment is not reloaded every time
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_printers_list, container, false);

        // Without this, onCreateOptionsMenu is never called and the refresh and search items do
        // not appear.
        setHasOptionsMenu(true);

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.fragment_printers_list_header);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_printers_list_swipelayout);
        swipeLayout.setOnRefreshListener(this);
        // Pull to refresh works only if USE_PULL_TO_REFRESH is true when the view is created;
        // otherwise onRefresh is never triggered by a swipe.
        swipeLayout.setEnabled(USE_PULL_TO_REFRESH);

        noPrintersLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_printers_no_printers_relativelayout);

        // A new adapter is built on every view creation but wraps the same printers list, so a
        // rebuilt view shows data loaded earlier.
        printersListViewAdapter = new PrinterArrayAdapter(getContext(), printers);
        printersListView = (ListView) rootView.findViewById(R.id.fragment_printers_list_listview);
        printersListView.setAdapter(printersListViewAdapter);

        printersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the shown (possibly filtered) list and the clicked row position to the
                // host activity.
                listener.printerSelected(printersListViewAdapter.filteredPrinters, i);
            }
        });

        printersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {}
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first, so coming back from the details screen
        // shows fresh statuses.
        updatePrinters();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that is not an Activity is turned into a ClassCastException, so both
            // failure cases go to the same log-only handler below.
            if (!(context instanceof Activity)) {
                throw new ClassCastException();
            }

            Activity activity = (Activity) context;
            listener = (OnPrinterSelectedListener) activity;
        } catch (ClassCastException e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

   /*********************************************************
    * MENU OPTIONS HANDLERS
    *********************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item's action view is a RelativeLayout that wraps the SearchView, so the
        // SearchView is looked up inside it.
        inflater.inflate(R.menu.menu_printers_list, menu);

        // Get the MenuItem for the action item
        MenuItem searchItem = menu.findItem(R.id.menu_printers_list_search);

        // Extract the Relative Layout and the SearchView
        RelativeLayout searchLayout = (RelativeLayout) MenuItemCompat.getActionView(searchItem);
        // Declared final because the expand and query listeners below capture it.
        final SearchView searchView = (SearchView) searchLayout.findViewById(R.id.toolbar_search_searchview);

        // Show the hint in white
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getString(R.string.search_printers_hint) + "</font>"));

        // On collapse the SearchView is iconified and loses focus. Returning true from both
        // callbacks lets the expand and the collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapse and clear focus on the collapse
                searchView.setIconified(true);
                searchView.clearFocus();
                return true;
            }

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Filters on every keystroke. Submitting filters again with the same text and clears
        // focus.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterPrinters(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                filterPrinters(searchText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The method returns true for every item, so each menu event counts as handled here, even
        // for unknown ids.
        switch (item.getItemId()) {
            //Refresh menu option
            case R.id.menu_printers_list_refresh:
                updatePrinters();
                break;
            case R.id.menu_printers_list_search:
                RelativeLayout searchLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
                SearchView searchView = (SearchView) searchLayout.findViewById(R.id.toolbar_search_searchview);
                // Opens the search field as soon as the search action is picked.
                searchView.setIconified(false);
                break;
            default:
                break;
        }

        return true;
    }

   /*********************************************************
    * APP LOGIC
    *********************************************************/
    public void updatePrinters() {
        // The mock request is used only when both the debug settings and the mock printers
        // endpoint are enabled. Only the real request triggers the loading screen.
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetPrintersEnabled()) {
            MockGetPrintersRequest request = new MockGetPrintersRequest(getContext(), this);
            request.execute();
        } else {
            GetPrintersRequest request = new GetPrintersRequest(getContext(), this, sessionManager.getCompanyAccountId(), sessionManager.getApiToken());
            request.execute();
            ((BaseActivity)getActivity()).triggerLoadingScreen();
        }
    }

    private void filterPrinters(String query) {
        // Filtering is asynchronous: performFiltering builds the matching list, and publishResults
        // swaps it in and redraws the rows.
        searchQuery = query;
        printersListViewAdapter.getFilter().filter(query);
    }

   /***********************************************************
    * SERVICE REQUEST RESPONSE HANDLERS
    * *********************************************************/
    @Override
    public void onLoadPrintersCompleted(boolean success, ArrayList<Printer> loadedPrinters, String errorMessage, int responseCode, String status) {
        // The list is cleared before success is checked, so a failed load also leaves it empty.
        printers.clear();
        printersListViewAdapter.notifyDataSetChanged();

        //Stop the loading screen
        if(getActivity() != null) {
            // Checked because the response can arrive after the fragment has been detached from
            // its activity.
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).stopLoadingScreen();
        }

        //handle service request response
        if (success) {
            swipeLayout.setVisibility(View.VISIBLE);
            noPrintersLayout.setVisibility(View.GONE);

            if (loadedPrinters != null) {
                printers.addAll(loadedPrinters);

                //sort printers into alphabetical order
                class PrinterComparitor implements Comparator<Printer> {
                    @Override
                    public int compare(Printer printerA, Printer printerB) {
                        return printerA.getName().compareToIgnoreCase(printerB.getName());
                    }
                }

                // Sorting ignores case. For example, the names beta, Alpha and gamma end up in the
                // order Alpha, beta, gamma.
                Collections.sort(printers, new PrinterComparitor());
            }

            Activity activity = getActivity();
            if(activity != null) {
                // The adapter is notified on the UI thread because the ListView reads it from
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printersListViewAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // The NoAgentsConnectedToAccount status swaps the list for the no-printers layout. Any
            // other failure opens an error dialog that shows the status.
            if (status != null && status.equals(RequestError.getStatus(RequestError.NoAgentsConnectedToAccount))) {
                swipeLayout.setVisibility(View.GONE);
                noPrintersLayout.setVisibility(View.VISIBLE);
            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).showErrorDialog(status);
            }
        }

        // Once a search has run the adapter shows a filtered copy, which is rebuilt from the new
        // list.
        if (searchQuery != null) filterPrinters(searchQuery);
    }

    @Override public void onRefresh() {
        updatePrinters();
        // Stops the swipe spinner straight away instead of waiting for the response; the loading
        // screen covers the real request.
        swipeLayout.setRefreshing(false);
    }

   /*************************************************************
    * ARRAY ADAPTER & FILTER
    * ************************************************************/
    private class PrinterArrayAdapter extends ArrayAdapter<Printer> implements Filterable {
        private Context context;
        private ArrayList<Printer> printers;
        /**
         * The rows shown. At first it is the same list object as printers, so clear and addAll in
         * the response handler show up directly. Once a filter has run, it is a separate list
         * built from printers and replaced on each filter pass, including the one after each load.
         */
        private ArrayList<Printer> filteredPrinters = null;
        private PrintersFilter filter = new PrintersFilter();

        public PrinterArrayAdapter(Context context, ArrayList<Printer> printers) {
            super(context, R.layout.fragment_printers_list_item, printers);
            this.context = context;
            this.printers = printers;
            this.filteredPrinters = printers;
        }

        @Override
        public int getCount() {
            return filteredPrinters == null ? 0 : filteredPrinters.size();
        }

        @Override
        public Printer getItem(int position) {
            return filteredPrinters.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so an id names a different printer after the
            // list is filtered.
            return i;
        }

        /**
         * Stored in each row's tag, so the findViewById lookups run only when a row is first
         * inflated.
         */
        private class ViewHolder {
            LinearLayout itemLinearLayout;
            ImageView iconImageView;
            TextView firstLineTextView;
            TextView secondLineTextView;
            GCDonutProgress progressBar;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final Printer printer = filteredPrinters.get(position);
            ViewHolder viewHolder;

            // A non-null convertView is a recycled row and brings its ViewHolder with it;
            // otherwise a new row is inflated and tagged.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fragment_printers_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.itemLinearLayout = (LinearLayout) v.findViewById(R.id.activity_printers_list_item_linearlayout);
                viewHolder.iconImageView = (ImageView) v.findViewById(R.id.activity_printers_list_item_iconImageView);
                viewHolder.progressBar = (GCDonutProgress) v.findViewById(R.id.activity_printer_list_item_progressBar);
                viewHolder.firstLineTextView = (TextView) v.findViewById(R.id.activity_printers_list_item_lineOneTextView);
                viewHolder.secondLineTextView = (TextView) v.findViewById(R.id.activity_printers_list_item_lineTwoTextView);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // A new listener is set on every bind, so a recycled row always opens the printer at
            // its current position.
            viewHolder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row turns gray for 500 ms as press feedback, then the details screen
                    // opens and the row goes back to white.
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray2));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPrinterDetails(position);
                            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        }
                    }, 500);
                }
            });

            //WARNING: printer.getStatusIcon should be fast and cheap. It is called for every row shown.
            Drawable icon = printer.getStatusIcon(getContext(), true);
            viewHolder.iconImageView.setImageDrawable(icon);

            //if the printer is printing/paused/completed we show the printer progress
            boolean shouldShowProgress = Arrays.asList("PRINTING", "PAUSED", "PRINT COMPLETED").contains(printer.getHumanReadableStatus().toUpperCase());
            // Status matching ignores case. Progress shows for PRINTING, PAUSED and PRINT
            // COMPLETED. The percentage text is white for PRINTING and PRINT COMPLETED and
            // transparent for PAUSED, so a paused job shows the ring without its number.
            boolean printCompleted = Arrays.asList("PRINTING", "PRINT COMPLETED").contains(printer.getHumanReadableStatus().toUpperCase());

            // Visibility and color are set on every bind because a recycled row may still carry
            // another printer's state.
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(shouldShowProgress ? View.VISIBLE : View.INVISIBLE);
            viewHolder.progressBar.setTextColor(printCompleted ? Color.WHITE : Color.TRANSPARENT);

            if (shouldShowProgress) {
                setPrinterProgress(printer, viewHolder.progressBar);
            }

            // For example, a printer named Alpha that is printing shows Alpha in bold, followed by
            // a dash and the status text.
            String firstLineTextData = String.format("<b>%s</b> - %s", printer.getName(), printer.getHumanReadableStatus());
            viewHolder.firstLineTextView.setText(Html.fromHtml(firstLineTextData));

            String secondLineTextData = printer.getType();
            viewHolder.secondLineTextView.setText(secondLineTextData);

            return v;
        }

        //Progress is only set when the printer has a current job
        private void setPrinterProgress(Printer printer, GCDonutProgress progressBar) {
            // Without a current job the progress bar is left unchanged.
            if (printer.getCurrentJob() != null) {
                boolean printCompleted = printer.getHumanReadableStatus().toUpperCase().equals("PRINT COMPLETED");
                // A completed print always shows 100. Otherwise the job progress is scaled by 100
                // and truncated, so 0.425 becomes 42.
                int progress = printCompleted ? 100 : (int)(printer.getCurrentJob().getProgress() * 100);
                progressBar.setProgress(progress);
            }
        }

        private void showPrinterDetails(int position) {
            // Bounds check, because the delayed click can run after a filter has shrunk the list.
            if(position < filteredPrinters.size()) {
                Printer selectedPrinter = filteredPrinters.get(position);

                Intent intent = new Intent(getActivity(), PrinterDetailsActivity.class);
                intent.putExtra("printerIdExtra", selectedPrinter.getId());
                intent.putExtra("hasCurrentJob", selectedPrinter.getCurrentJob() != null);
                PrintersFragment.this.startActivity(intent);
            }
        }

        @Override
        public Filter getFilter() { return filter; }

        private class PrintersFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes matching ignore case. An empty query matches every
                // printer, since every string contains the empty string.
                String searchText = constraint.toString().toLowerCase();

                // Always filters the full printers list, not the previous result, so making the
                // query shorter brings printers back.
                ArrayList<Printer> nPrinterList = printers;

                FilterResults results = new FilterResults();
                final ArrayList<Printer> nlist = new ArrayList<>(nPrinterList.size());

                for (Printer printer: nPrinterList) {
                    // A printer matches if the text appears anywhere in its id, type or name. For
                    // example, lab matches a printer named Lab 2.
                    if (printer.getId().toLowerCase().contains(searchText) ||
                            printer.getType().toLowerCase().contains(searchText) ||
                            printer.getName().toLowerCase().contains(searchText)) {
                        nlist.add(printer);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Filter calls this on the UI thread; it replaces the shown list and redraws the
                // rows.
                filteredPrinters = (ArrayList<Printer>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
