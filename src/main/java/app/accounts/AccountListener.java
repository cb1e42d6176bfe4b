/*
 * Callbacks that AccountAdapter fires when a row or its delete icon is tapped.
 */
package app.accounts;

import torrino.instacaption.newPackaging.data.models.account.Account;

public interface AccountListener {
    void onItemClick(Account account);
    void onDeleteClick(Account account);
}
