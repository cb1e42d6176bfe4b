/*
 * Copies views from an inflated main screen into the fields of a MainActivity, in the form Butter
 * Knife's binder classes take. The constructor does all the work in one pass over eleven view ids,
 * and MainActivity can use those fields once it returns.
 */
package torrino.instacaption.newPackaging.views.activities.Main;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import torrino.instacaption.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Each call finds the view with the given id under source, casts it to the given class and
   * stores it in the matching field of target. If an id is missing or the view has another type,
   * Butter Knife throws, and the quoted field name appears in that error.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.btnGetData = Utils.findRequiredViewAsType(source, R.id.button_getData, "field 'btnGetData'", Button.class);
    target.btnTutorial = Utils.findRequiredViewAsType(source, R.id.btn_tutorial_main, "field 'btnTutorial'", Button.class);
    target.ivPast = Utils.findRequiredViewAsType(source, R.id.iv_past_postUrl_bar, "field 'ivPast'", ImageView.class);
    target.lnRate = Utils.findRequiredViewAsType(source, R.id.ln_btnRateApp_main, "field 'lnRate'", LinearLayout.class);
    target.etUrl = Utils.findRequiredViewAsType(source, R.id.et_postUrl_bar, "field 'etUrl'", EditText.class);
    target.lnAddAccount = Utils.findRequiredViewAsType(source, R.id.ln_addAccount_main, "field 'lnAddAccount'", LinearLayout.class);
    target.lnChangeAccount = Utils.findRequiredViewAsType(source, R.id.ln_changeAccount_main, "field 'lnChangeAccount'", LinearLayout.class);
    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.iv_settings_main, "field 'ivSettings'", ImageView.class);
    target.ivShop = Utils.findRequiredViewAsType(source, R.id.iv_shop_main, "field 'ivShop'", ImageView.class);
    target.ivUser = Utils.findRequiredViewAsType(source, R.id.iv_user_main, "field 'ivUser'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_user_main, "field 'tvUsername'", TextView.class);
  }

  /**
   * Does nothing, so the fields on target keep their views after unbinding.
   */
  @Override
  public void unbind() {}
}
