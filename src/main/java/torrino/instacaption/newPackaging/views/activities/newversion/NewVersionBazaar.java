/*
 * Offers an update button that opens the app's page in the Bazaar store, or the store's web page
 * when no installed activity can handle the store link. The intent is pinned to the Bazaar
 * package, and resolveActivity chooses between the two before anything starts.
 */
package torrino.instacaption.newPackaging.views.activities.newversion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;

/**
 * Shown when the backend marks this version expired: tells the user and sends them to Bazaar for
 * the new version (the web page when Bazaar is not installed).
 */
public class NewVersionBazaar extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        TextView update = findViewById(R.id.tv_update);
        update.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=org.example.captionapp"));
            intent.setPackage("com.farsitel.bazaar");
            // resolveActivity returns null when the pinned package is absent or cannot handle the
            // bazaar scheme. The replacement intent names no package, so any browser may open it.
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/com.example.captionapp/?l=fa"));
            }
            startActivity(intent);
        });
    }
}
