/*
 * Same done dialog with its own layout, also showing the mod title passed in the "title" extra.
 */
package com.solrovex.addons.all.pe.glgl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

/**
 * DialogDoneActivity that also shows the title of the mod about to be downloaded.
 */
public class DialogDownloadDeItActivity extends DialogDoneActivity {

    public static void showActivity(Activity activity, int requestCode, String title) {
        Intent intent = new Intent(activity, DialogDownloadDeItActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.itemTitle)
    TextView title;

    /**
     * The layout must still hold the parent's two bound views besides itemTitle.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_dialog_deit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has bound title; a missing extra gives null, which shows as
        // empty text.
        title.setText(getIntent().getStringExtra("title"));
    }
}
