/*
 * Bottom sheet that lists the stored Instagram accounts in a four-column grid and switches or
 * removes the active one. onAttach keeps the host activity, onCreateView binds the views and opens
 * AppDatabase, and onActivityCreated, which needs both, wires the add-account row, the adapter
 * callbacks and the empty label. Picking an account copies its fields into the PrefsHelper keys
 * "account_pk", "sessionid", "account_fullname", "account_username" and "account_profile_image",
 * sets "isLoggedIn", and dismisses. Deleting asks for confirmation first. The listener receives
 * onAccountsChanged(true) on a pick and again on every dismissal.
 */
package torrino.instacaption.newPackaging.views.dialogs.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.accounts.AccountAdapter;
import app.accounts.AccountListener;
import storage.db.AppDatabase;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;

public class AccountsDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    @BindView(R.id.rv_accounts)
    RecyclerView rvAccounts;

    @BindView(R.id.ln_add_account)
    LinearLayout lnAddAccount;

    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private AccountAdapter accountsAdapter;

    private Activity activity;

    private AppDatabase database;

    private AccountsDialogListener listener;

    /**
     * The listener is kept for the life of the fragment and called from onItemClick and onDismiss.
     */
    public AccountsDialog(AccountsDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accounts, container, false);
        // Fills the @BindView fields through AccountsDialog_ViewBinding; they are used only later
        // in onActivityCreated.
        ButterKnife.bind(this, view);

        // Initialised with the activity before the PrefsHelper reads and writes made in
        // onActivityCreated.
        PrefsHelper.init(getActivity());

        database = new AppDatabase(getActivity());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity stays null if the context is not an Activity; the adapter, dialogs and intents
        // below all use it.
        if (context instanceof Activity) this.activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lnAddAccount.setOnClickListener(view -> {
            Intent intent;
            // Login is offered only when "isShare" is true; otherwise a toast asks for a purchase
            // and the shop opens instead.
            if (PrefsHelper.getBoolean("isShare", false))
                intent = new Intent(activity, LoginActivity.class);
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                intent = new ShopIntentFactory().createShopIntent(getActivity());
            }

            startActivity(intent);
            // Dismissing also triggers onDismiss, so the listener is notified here as well.
            dismiss();
        });

        accountsAdapter = new AccountAdapter(activity, new AccountListener() {
            @Override
            public void onDeleteClick(Account account) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The boolean from deleteAccount is ignored; the grid is refreshed
                            // from the table either way.
                            database.deleteAccount(account.getPk());
                            accountsAdapter.setAccounts(database.getAccounts());

                            // If no accounts remain, the user is marked logged out. If the removed
                            // account was the active one ("account_pk", default "0"), the first
                            // remaining account becomes active through the same keys
                            // onItemClick writes.
                            if (database.getAccounts().size() == 0) {
                                tvEmpty.setVisibility(View.VISIBLE);
                                PrefsHelper.putBoolean("isLoggedIn", false);
                            } else if (account.getPk().equals(PrefsHelper.getString("account_pk", "0"))) {
                                // The table is queried again, and the first remaining account, in
                                // table order, becomes active.
                                Account newAccount = database.getAccounts().get(0);

                                PrefsHelper.putString("account_pk", newAccount.getPk());
                                PrefsHelper.putString("sessionid", newAccount.getSessionid());
                                PrefsHelper.putString("account_fullname", newAccount.getFullname());
                                PrefsHelper.putString("account_username", newAccount.getUsername());
                                PrefsHelper.putString("account_profile_image", newAccount.getProfile_image());

                                PrefsHelper.putBoolean("isLoggedIn", true);
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                // Only the positive button runs the deletion; the negative button just closes the
                // alert.
                builder.setMessage("آیا مطمئنید میخواهید از این حساب خارج شوید؟");
                builder.setPositiveButton("بله", dialogClickListener);
                builder.setNegativeButton("خیر", dialogClickListener);
                builder.show();
            }

            @Override
            public void onItemClick(Account account) {
                // Same five keys that the delete path writes when it promotes a replacement
                // account.
                PrefsHelper.putString("account_pk", account.getPk());
                PrefsHelper.putString("sessionid", account.getSessionid());
                PrefsHelper.putString("account_fullname", account.getFullname());
                PrefsHelper.putString("account_username", account.getUsername());
                PrefsHelper.putString("account_profile_image", account.getProfile_image());

                PrefsHelper.putBoolean("isLoggedIn", true);

                Log.w(AccountsDialog.class.getSimpleName(), PrefsHelper.getString("account_profile_image", "nnnnnul image"));
                Log.w(AccountsDialog.class.getSimpleName(), PrefsHelper.getString("account_username", "nnnnnul username"));

                // The listener is told here and then again by onDismiss once dismiss runs.
                listener.onAccountsChanged(true);
                dismiss();
            }
        });
        // Four columns, laid out right to left whatever the device locale is.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4) {
            @Override
            protected boolean isLayoutRTL() {
                return true;
            }
        };
        rvAccounts.setAdapter(accountsAdapter);
        rvAccounts.setLayoutManager(gridLayoutManager);

        // Each getAccounts call opens and closes the database again, so the table is read twice on
        // this path.
        if (database.getAccounts().size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            accountsAdapter.setAccounts(database.getAccounts());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports true on every dismissal, even when nothing was picked or deleted.
        listener.onAccountsChanged(true);
    }
}
