/*
 * Lists the company accounts open to the signed-in session and lets the user pick one. On each
 * resume, and on each tap of the refresh menu item, it sends a real or mock accounts request
 * depending on debug settings and starts the delayed loading overlay. The completion callback
 * hides the overlay and refills the one ArrayList that the activity and its adapter share. Tapping
 * a row stores the chosen account's id, name and avatar URL in the SessionManager, then opens
 * MainActivity in a new task and finishes. When launched with "fromSettings", the toolbar shows an
 * up arrow and MainActivity is asked to open its settings tab.
 */
package com.briverel.gcprint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetAccountsCompletedListener;
import com.briverel.gcprint.model.data.Account;
import com.briverel.gcprint.requests.briverel.GetAccountsRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetAccountsRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountsActivity extends BaseActivity implements OnGetAccountsCompletedListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AccountsActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeLayout;
    private ListView accountsListView;
    private AccountArrayAdapter accountsListViewAdapter;
    /**
     * This same list instance is handed to the adapter, so it must be cleared and refilled in
     * place, never reassigned, for the list view to see new data.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    private TextView logoutTextView;
    /**
     * Read from the "fromSettings" extra; it decides both whether the up arrow shows and where a
     * row tap navigates.
     */
    private boolean calledFromSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_list);

        calledFromSettings = getIntent().getBooleanExtra("fromSettings", false);

        swipeLayout = findViewById(R.id.activity_accounts_list_swipelayout);
        swipeLayout.setOnRefreshListener(this);
        // USE_PULL_TO_REFRESH starts false in BaseActivity, so the swipe gesture stays off unless
        // the flag is set to true before this line.
        swipeLayout.setEnabled(USE_PULL_TO_REFRESH);

        Toolbar toolbar = findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.activity_accounts_list_header);
            if (calledFromSettings) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        accountsListView = findViewById(R.id.activity_accounts_list_listview);
        accountsListViewAdapter = new AccountArrayAdapter(getApplicationContext(), accounts);
        accountsListView.setAdapter(accountsListViewAdapter);
        logoutTextView = findViewById(R.id.activity_accounts_list_logout_textview);
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the sign-out request and closes this screen at once; the sign-out
                // callback in BaseActivity then resets the session and opens LoginActivity.
                logout();
                finish();
            }
        });

        // Must run after setContentView so that the loading overlay view can be found.
        initLoadingLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is reloaded whenever the screen
        // comes back to the front.
        updateAccounts();
    }

    private void updateAccounts() {
        // The mock request is used only when debug settings and the mock accounts endpoint are
        // both enabled.
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetAccountsEnabled()) {
            new MockGetAccountsRequest(getApplicationContext(), this).execute();
        } else {
            new GetAccountsRequest(getApplicationContext(), this, sessionManager.getApiToken()).execute();
        }
        // The overlay appears only if the completion callback has not arrived within 750 ms.
        triggerLoadingScreen();
    }

    private void selectAccount(int accountPos) {
        Account account = accounts.get(accountPos);
        sessionManager.setCompanyAccountId(account.getId());
        sessionManager.setCompanyName(account.getName());
        sessionManager.setCompanyAvatarUrl(account.getAvatarUrl());
    }

    private void showAccountPrinters(int accountPos) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with TASK_ON_HOME starts MainActivity in a task that returns to the home screen
        // on back, and finish removes this list. accountPos is not read here, because
        // selectAccount has already stored the choice in the session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoadAccountsCompleted(boolean success, ArrayList<Account> accounts, String errorMessage) {
        // Runs for both outcomes, either cancelling a pending overlay or hiding one that is
        // already shown.
        stopLoadingScreen();
        if (success) {
            // Clears first so that repeated loads replace the list rather than append to it; a
            // successful result with a null list leaves the screen empty.
            this.accounts.clear();
            if (accounts != null) {
                this.accounts.addAll(accounts);
            }

            // Posted so the adapter is notified on the UI thread, whatever thread delivered the
            // callback.
            runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        accountsListViewAdapter.notifyDataSetChanged();
                    }
                }
            );
        } else {
            showErrorDialog(errorMessage);
        }
    }

    @Override
    public void onRefresh() {
        updateAccounts();
        // The swipe spinner stops right away; the loading overlay shows progress instead.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_basic_refresh:
                updateAccounts();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class AccountArrayAdapter extends ArrayAdapter<Account> {

        private Context context;
        private ArrayList<Account> accounts;

        public AccountArrayAdapter(Context context, ArrayList<Account> accounts) {
            super(context, R.layout.activity_accounts_list_item, accounts);
            this.context = context;
            this.accounts = accounts;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // ViewHolder stored in the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.activity_accounts_list_item, parent, false);
                viewHolder.itemLinearLayout = convertView.findViewById(R.id.activity_accounts_list_item_linearlayout);
                viewHolder.avatarImageView = convertView.findViewById(R.id.activity_accounts_list_item_accountAvatarImageView);
                viewHolder.accountNameTextView = convertView.findViewById(R.id.activity_accounts_list_item_accountNameTextView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind, so a recycled row always acts on its
            // current position.
            viewHolder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gray highlight gives tap feedback, and the 500 ms delay lets it show
                    // before navigation starts.
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.gray2));
                    new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The account is saved before either navigation, so MainActivity
                                // reads the new selection.
                                selectAccount(position);
                                if (!calledFromSettings) {
                                    showAccountPrinters(position);
                                } else {
                                    Intent intent = new Intent(AccountsActivity.this, MainActivity.class);
                                    intent.putExtra("selectSettingsTab", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                                    startActivity(intent);
                                    finish();
                                }

                                // Resets the row to white once navigation has been started.
                                v.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                            }
                        },
                        500
                    );
                }
            });

            // Loads the avatar through Picasso.get() rather than through the activity's picasso
            // field.
            Picasso.get().load(accounts.get(position).getAvatarUrl()).into(viewHolder.avatarImageView);

            viewHolder.accountNameTextView.setText(accounts.get(position).getName());

            return convertView;
        }

        private class ViewHolder {
            LinearLayout itemLinearLayout;
            ImageView avatarImageView;
            TextView accountNameTextView;
        }
    }
}
