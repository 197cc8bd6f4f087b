/*
 * Same flow as DialogActivity, but it inflates activity_dialog_stas. The Mod travels under the
 * "item" extra, the current native ad from App is shown if present, and the button opens
 * ModActivity, requests a new native ad and finishes.
 */
package com.solrovex.addons.all.pe.glgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrovex.addons.all.pe.glgl.mod.Mod;

public class DialogActivityStas extends AppCompatActivity {

    public static void showActivity(Context context, Mod item) {
        Intent intent = new Intent(context, DialogActivityStas.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @BindView(R.id.my_template)
    TemplateView templateView;
    @BindView(R.id.item_done)
    TextView install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, such as under the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_dialog_stas);

        ButterKnife.bind(this);

        Mod item = (Mod) getIntent().getSerializableExtra("item");

        // When no native ad has loaded yet, the template is left empty.
        if (App.getInstance().unifiedNativeAd != null) {
            templateView.setNativeAd(App.getInstance().unifiedNativeAd);
        }

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ModActivity.showActivity(DialogActivityStas.this, item);

                // The new ad arrives later; when it does, App destroys the ad shown here and keeps
                // the new one for the next dialog.
                App.getInstance().loadNative();

                finish();
            }
        });
    }
}
