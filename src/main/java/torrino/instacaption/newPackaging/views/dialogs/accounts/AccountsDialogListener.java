/*
 * Callback that AccountsDialog calls, always with true, on account selection and dismissal.
 */
package torrino.instacaption.newPackaging.views.dialogs.accounts;

public interface AccountsDialogListener {
    void onAccountsChanged(Boolean accountChanged);
}
