/*
 * Copies views from an inflated dialog layout into the fields of a DialogActivity, in the form
 * Butter Knife's binder classes take. The constructor fills the thirteen fields that
 * DialogActivity marks with @BindView. DialogActivity reads these fields in setupAds,
 * setupAccounts and the listeners set up in onCreate, which is why it binds right after
 * setContentView.
 */
package torrino.instacaption.newPackaging.views.activities.dialogactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import torrino.instacaption.R;

public class DialogActivity_ViewBinding implements Unbinder {
  /**
   * Each call finds the view with the given id under source, casts it to the given class and
   * stores it in the matching field of target. If an id is missing or the view has another type,
   * Butter Knife throws and names the quoted field in that error.
   */
  public DialogActivity_ViewBinding(DialogActivity target, View source) {
    target.lnAddAccount = Utils.findRequiredViewAsType(source, R.id.ln_add_account, "field 'lnAddAccount'", LinearLayout.class);
    target.lnChangeAccount = Utils.findRequiredViewAsType(source, R.id.ln_change_account, "field 'lnChangeAccount'", LinearLayout.class);
    target.ivUser = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'ivUser'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.rtlPleasWaitDialog = Utils.findRequiredViewAsType(source, R.id.rtlPleasWait, "field 'rtlPleasWaitDialog'", RelativeLayout.class);
    target.rtlDialogActivity = Utils.findRequiredViewAsType(source, R.id.cl_dialog_activity, "field 'rtlDialogActivity'", ConstraintLayout.class);
    target.clDialogBase = Utils.findRequiredViewAsType(source, R.id.clBase, "field 'clDialogBase'", ConstraintLayout.class);
    target.tvArchive = Utils.findRequiredViewAsType(source, R.id.tv_archive, "field 'tvArchive'", TextView.class);
    target.tvCaption = Utils.findRequiredViewAsType(source, R.id.tv_copy_caption, "field 'tvCaption'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", TextView.class);
    target.tvRepost = Utils.findRequiredViewAsType(source, R.id.tv_repost, "field 'tvRepost'", TextView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", TextView.class);
    target.tvProfile = Utils.findRequiredViewAsType(source, R.id.tv_profile, "field 'tvProfile'", TextView.class);
  }

  /**
   * Does nothing, so the fields on target keep their views after unbinding.
   */
  @Override
  public void unbind() {}
}
