/*
 * Shows a list of accounts, each row with a circle-cropped profile picture loaded through Glide,
 * the username and a delete icon. The rows come from setAccounts, which redraws every row; before
 * the first call the adapter reports zero items. A tap on a row or on its delete icon goes to the
 * AccountListener given to the constructor, along with the Account bound at that position, so the
 * owner decides what selecting or deleting does.
 */
package app.accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.account.Account;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    private Context context;
    /**
     * Stays null until setAccounts is first called; getItemCount treats null as an empty list.
     */
    private List<Account> accounts;
    private AccountListener listener;

    public AccountAdapter(Context context,AccountListener listener){
        this.context=context;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        if (accounts==null)
            return 0;
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder,final int position) {
        final Account account=accounts.get(position);
        // Circle crop and placeholder are applied as two separate option sets on the same request,
        // and the placeholder image shows until the picture has loaded.
        Glide.with(context).load(account.getProfile_image()).apply(RequestOptions.circleCropTransform()).apply(new RequestOptions().placeholder(R.mipmap.user)).into(holder.profileImageView);
        holder.usernameView.setText(account.getUsername());
        // Both listeners are set again on every bind, so a recycled holder reports the Account now
        // at its position, not the one it showed before.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(account));
        holder.deleteButton.setOnClickListener(view -> listener.onDeleteClick(account));
    }

    /**
     * The first list passed is kept by reference, and later calls clear and refill that same
     * object, so the caller's first list changes along with the adapter.
     */
    public void setAccounts(List<Account> accounts) {
        if (this.accounts==null){
            this.accounts=accounts;
        }else {
            this.accounts.clear();
            this.accounts.addAll(accounts);
        }

        notifyDataSetChanged();
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView usernameView;
        ImageView profileImageView,deleteButton;

        public AccountViewHolder(View itemView) {
            super(itemView);
            usernameView = (TextView)itemView.findViewById(R.id.tv_username);
            profileImageView = (ImageView)itemView.findViewById(R.id.iv_profile);
            deleteButton = (ImageView)itemView.findViewById(R.id.iv_delete);
        }
    }


    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_account, viewGroup, false);
        return new AccountViewHolder(view);
    }

}
