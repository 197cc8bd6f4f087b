/*
 * Shows a full-screen dialog holding the app's cached native ad and one done button, for a caller
 * that starts it for a result. Tapping the button sets RESULT_OK and finishes; leaving any other
 * way keeps the platform default RESULT_CANCELED. Subclasses change the screen only through
 * getLayout, which onCreate reads before inflating and binding the views.
 */
package com.solrovex.addons.all.pe.glgl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Dialog with the cached native ad; its button answers RESULT_OK to the caller's request.
 */
public class DialogDoneActivity extends AppCompatActivity {

    public static void showActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DialogDoneActivity.class), requestCode);
    }

    @BindView(R.id.my_template)
    TemplateView templateView;
    @BindView(R.id.item_done)
    TextView install;

    /**
     * Any layout returned here must hold my_template and item_done, since ButterKnife.bind fails
     * on a missing bound view.
     */
    protected int getLayout() {
        return R.layout.activity_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(getLayout());

        // Must follow setContentView, or the bound views are not yet in the window.
        ButterKnife.bind(this);

        if (App.getInstance().unifiedNativeAd != null) {
            templateView.setNativeAd(App.getInstance().unifiedNativeAd);
        }

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
