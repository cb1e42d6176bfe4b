/*
 * Binds the three views AccountsDialog uses by looking up their ids in the inflated layout and
 * assigning them to its package-private fields. ButterKnife's findRequiredViewAsType throws, with
 * a message naming the field, when an id is missing or the view has another type. unbind does
 * nothing, so the fields keep their views.
 */
package torrino.instacaption.newPackaging.views.dialogs.accounts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import torrino.instacaption.R;

public class AccountsDialog_ViewBinding implements Unbinder {
    public AccountsDialog_ViewBinding(AccountsDialog target, View source) {
        target.rvAccounts = Utils.findRequiredViewAsType(source, R.id.rv_accounts, "field 'rvAccounts'", RecyclerView.class);
        target.lnAddAccount = Utils.findRequiredViewAsType(source, R.id.ln_add_account, "field 'lnAddAccount'", LinearLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {}
}
