package torrino.instacaption.newPackaging.views.dialogs.accounts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.a;

import torrino.instacaption.R;

public class AccountsDialog_ViewBinding implements Unbinder {
    public AccountsDialog_ViewBinding(AccountsDialog target, View source) {
        target.rvAccounts = a.b(source, R.id.rv_accounts, "field 'rvAccounts'", RecyclerView.class);
        target.lnAddAccount = a.b(source, R.id.ln_add_account, "field 'lnAddAccount'", LinearLayout.class);
        target.tvEmpty = a.b(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }
}
