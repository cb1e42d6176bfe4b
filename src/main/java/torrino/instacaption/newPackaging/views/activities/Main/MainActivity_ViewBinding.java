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

/**
 * Fills MainActivity's view fields from the given root view. The fields are assigned directly, so
 * they cannot be private in MainActivity.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Each string names the field it fills. Every id must exist in the layout with the listed view
   * type.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.btnGetData = Utils.b(source, R.id.btn_get, "field 'btnGetData'", Button.class);
    target.btnTutorial = Utils.b(source, R.id.btn_tutorial, "field 'btnTutorial'", Button.class);
    target.ivPast = Utils.b(source, R.id.iv_past, "field 'ivPast'", ImageView.class);
    target.lnRate = Utils.b(source, R.id.ln_rate, "field 'lnRate'", LinearLayout.class);
    target.etUrl = Utils.b(source, R.id.et_url, "field 'etUrl'", EditText.class);
    target.lnAddAccount = Utils.b(source, R.id.ln_add_account, "field 'lnAddAccount'", LinearLayout.class);
    target.lnChangeAccount = Utils.b(source, R.id.ln_change_account, "field 'lnChangeAccount'", LinearLayout.class);
    target.ivSettings = Utils.b(source, R.id.iv_settings, "field 'ivSettings'", ImageView.class);
    target.ivShop = Utils.b(source, R.id.iv_shop, "field 'ivShop'", ImageView.class);
    target.ivUser = Utils.b(source, R.id.iv_user, "field 'ivUser'", ImageView.class);
    target.tvUsername = Utils.b(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
  }

  /**
   * Nothing is released here, so the fields keep the views assigned in the constructor.
   */
  @Override
  public void unbind() {}
}
