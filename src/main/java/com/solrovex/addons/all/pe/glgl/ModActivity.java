/*
 * Shows one mod's details and download rows, and carries each row from download progress through
 * to a finish screen. The launch intent carries the Mod plus "next" and "done" flags, which pick
 * one of three states: details with a Next button, the download list, or the finished view. setMod
 * builds the image and download rows, either at once or after getPage refetches a Mod that lacks
 * either list. Tapping a row calls install: an existing file leads to the finished state, a dialog
 * or finish, while a missing file passes the link dialog or a one-time rating dialog and the
 * storage check before DownloadService starts with the Mod and row index. Broadcasts named
 * "message_progress" update the matching row from onCreate until onDestroy.
 */
package com.solrovex.addons.all.pe.glgl;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solrovex.addons.all.pe.glgl.mod.Image;
import com.solrovex.addons.all.pe.glgl.mod.Mod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModActivity extends AppCompatActivity {

    /**
     * Made visible only in the finished state, where next is false and done is true.
     */
    @BindView(R.id.item_complete)
    TextView textComplete;
    @BindView(R.id.item_title)
    TextView textTitle;
    @BindView(R.id.item_text)
    TextView textText;
    @BindView(R.id.item_mc_version)
    TextView textMcVersion;
    @BindView(R.id.item_type)
    TextView textType;
    @BindView(R.id.item_downloads)
    TextView textDownloads;
    @BindView(R.id.item_rating_count)
    TextView textRating;
    @BindView(R.id.item_ref)
    TextView textRef;

    @BindView(R.id.item_image)
    ImageView imageView;


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.layout_images)
    LinearLayout layoutImages;
    @BindView(R.id.layout_downloads)
    LinearLayout layoutDownloads;
    @BindView(R.id.layout_top)
    LinearLayout layoutTop;

    /**
     * Reopens this screen with next set to false, which gives the download list; setMod shows it
     * only while typeNext is true.
     */
    @BindView(R.id.button_next)
    Button next;
    /**
     * Set true in onCreate when the package named by mc is found on the device.
     */
    private boolean mcInstalled = false;
    private String mc = "com.mojang.minecraftpe";

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Rebuilt on each enablePermissions call, holding only the storage permissions not yet
     * granted.
     */
    private List<String> permissionList;
    /**
     * Request code for the storage request; onRequestPermissionsResult ignores every other code.
     */
    private final int PERMISSION_KEY = 155;

    /**
     * The Mod shown, taken from the "mod" extra and replaced by getPage's body when that is
     * non-null; the receiver, install and DownloadService all read this field.
     */
    private Mod item;

    /**
     * From the "next" extra, defaulting to true: the details state with downloads hidden and Next
     * shown; install passes it on when it moves to the finished state.
     */
    boolean typeNext = true;
    /**
     * From the "done" extra, defaulting to false; when true, setMod adds only rows whose file
     * exists and install takes the exit routes.
     */
    private boolean done = false;


    /**
     * Posting queues the change on the view's message queue, so the spinner can be set from
     * onCreate's early getMod call before the layout has run.
     */
    private void showProgress(final boolean progress) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(progress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().showInter();
        setContentView(R.layout.activity_mod);
        // Must follow setContentView so the @BindView fields are filled; every later view access
        // depends on it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Loaded before any row can be tapped, because showRateDialog reads "show_rate_key" from
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModActivity.this, ModActivity.class);
                // With CLEAR_TOP and a standard launch mode, the running instance is finished and
                // recreated, so the screen is replaced and not stacked; "done" is left out, so it
                // reads false.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mod", item);
                intent.putExtra("next", false);
                startActivity(intent);
                App.getInstance().showInter();
            }
        });

        // No null check follows, so every launch must supply "mod", as showActivity does.
        item = (Mod) getIntent().getSerializableExtra("mod");
        typeNext = getIntent().getBooleanExtra("next", true);
        done = getIntent().getBooleanExtra("done", false);
        // Example: next false and done true shows the complete text and downloads and hides the
        // top block, images and body text; next true hides only the downloads.
        if (typeNext) {
            layoutDownloads.setVisibility(View.GONE);
        } else {
            if (!done) {
                layoutDownloads.setVisibility(View.VISIBLE);
            } else {
                textComplete.setVisibility(View.VISIBLE);
                layoutTop.setVisibility(View.GONE);
                layoutDownloads.setVisibility(View.VISIBLE);
                layoutImages.setVisibility(View.GONE);
                textText.setVisibility(View.GONE);
            }
        }


        try {
            // Throws NameNotFoundException when the package is absent, leaving mcInstalled false.
            getPackageManager().getPackageInfo(mc, 0);
            mcInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Если приложение не установлено
        }
        // The header is filled once from the passed Mod; setMod does not redraw these fields, so a
        // refetched Mod leaves them unchanged.
        actionBar.setTitle(item.getTitle());
        textTitle.setText(item.getTitle());
        textMcVersion.setText(item.getSupport());
        textType.setText(item.getCategory());
        imageLoader.displayImage(item.getImage(), imageView);
        textDownloads.setText(item.getRates());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMod();
            }
        });
        // A Mod missing either list is treated as a summary and fetched in full; otherwise it is
        // drawn directly without a request.
        if (item.getDownloads() == null || item.getImages() == null) {
            getMod();
        } else {
            setMod();
        }


        // The native ad is requested only in the finished state; with ads off all three templates
        // are hidden, and with ads on the other two keep their layout visibility.
        if (App.getInstance().isShowAd()) {
            if (done) {
                templateViewDone.setVisibility(View.VISIBLE);
                AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nativ));
                AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        templateViewDone.setNativeAd(unifiedNativeAd);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        YandexMetrica
                                .reportEvent("Все остальные нативы можно в одно событие объединить, там не принципиально.");
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
                // The ad appears only once the loaded listener hands it to templateViewDone; a
                // failed load leaves that template empty.
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } else {
            templateView2.setVisibility(View.GONE);
            templateView.setVisibility(View.GONE);
            templateViewDone.setVisibility(View.GONE);
        }

        // Matches a broadcast download to a row when the broadcast id contains that entry's file
        // name. Rows are found by that file name, since the finished state skips rows for missing
        // files; an entry without a row is passed over.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This Download is the broadcast type of this package, not the mod entry type; a
                // missing extra, id, item or download list makes the broadcast a no-op.
                Download download = (Download) intent.getSerializableExtra("item");
                if (download == null || download.getId() == null || item == null || item.getDownloads() == null)
                    return;
                for (int i = 0; i < item.getDownloads().size(); i++) {
                    com.solrovex.addons.all.pe.glgl.mod.Download downl = item.getDownloads().get(i);
                    // Matching is by substring, so an id such as "42_skin.mcpack" matches the
                    // entry "skin.mcpack", and every entry whose name the id contains is updated.
                    if (download.getId().contains(downl.getFileName())) {
                        View view = layoutDownloads.findViewWithTag(downl.getFileName());
                        if (view == null)
                            continue;
                        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                        final TextView buttonInstall = view.findViewById(R.id.text_button_install);
                        progressBar.setProgress(download.getProgress());
                        TextView itemAction = view.findViewById(R.id.item_action);
                        // A progress of 37 sets the bar to 37 and the label to "LOADING (37 %) ".
                        itemAction.setText("LOADING (" + download.getProgress() + " %) ");
                        // At 100 the row reaches the same final look setMod gives an existing
                        // file; the interstitial is shown only while resumed, so a download
                        // finishing in the background shows none.
                        if (download.getProgress() == 100) {
                            if (resume) {
                                App.getInstance().showInter();
                            }
                            buttonInstall.setVisibility(View.GONE);

                            if (!App.getInstance().isShowAd()) {
                                itemAction.setText("Back to Menu");
                            } else {
                                itemAction.setText("DONE!");
                            }
                        }
                    }

                }
            }
        };
        // Stays registered from here to onDestroy, so rows keep updating while the screen is
        // paused.
        registerReceiver(receiver, new IntentFilter("message_progress"));


    }

    /**
     * True between onResume and onPause; the receiver reads it to decide whether to show the
     * interstitial.
     */
    private boolean resume;


    /**
     * Refetches the full Mod. On failure, or an answer without a body, the current item is drawn
     * again.
     */
    private void getMod() {
        showProgress(true);
        // Posts the current item as the body; both outcomes end in setMod, which also stops the
        // spinner, so a failed pull-to-refresh redraws the old data.
        App.getRetrofitApi().getPage(item).enqueue(new Callback<Mod>() {

            @Override
            public void onResponse(Call<Mod> call, Response<Mod> response) {
                if (response.body() != null) {
                    item = response.body();
                }
                setMod();
            }

            @Override
            public void onFailure(Call<Mod> call, Throwable t) {
                setMod();
            }
        });
    }

    /**
     * templateView and templateView2 are only ever hidden here; templateViewDone receives the
     * finished-state native ad.
     */
    @BindView(R.id.my_template)
    TemplateView templateView;

    @BindView(R.id.my_template_2)
    TemplateView templateView2;
    @BindView(R.id.my_template_done)
    TemplateView templateViewDone;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Each call empties and rebuilds the image and download containers, so repeated refreshes do
     * not duplicate rows; a null item only stops the spinner, and null text keeps the previous
     * body text.
     */
    private void setMod() {
        if (item != null) {
            String text = item.getText();
            if (text != null) {
                textText.setText(Html.fromHtml(text));
            }


            layoutImages.removeAllViews();
            if (item.getImages() != null) {
                for (Image image : item.getImages()) {
                    ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_image, layoutImages, false);
                    imageLoader.displayImage(image.getUrl(), imageView);
                    layoutImages.addView(imageView);
                }
            }
            layoutDownloads.removeAllViews();
            if (item.getDownloads() != null) {
                for (int i = 0; i < item.getDownloads().size(); i++) {
                    com.solrovex.addons.all.pe.glgl.mod.Download downl = item.getDownloads().get(i);

                    View view = LayoutInflater.from(this).inflate(R.layout.item_download, layoutDownloads, false);
                    // The file name as tag is the key the receiver uses with findViewWithTag to
                    // find this row.
                    view.setTag(downl.getFileName());

                    ProgressBar progressBar = view.findViewById(R.id.progress_bar);

                    TextView buttonInstall = view.findViewById(R.id.text_button_install);
                    TextView itemAction = view.findViewById(R.id.item_action);


                    buttonInstall.setText(downl.getTitle());
                    File file = FileUtil.getFile(this, downl.getFileName());
                    // An existing file shows the row as finished: install label hidden, bar at
                    // 100, and text that depends on the ad flag; otherwise the row offers
                    // "DOWNLOAD".
                    if (file.exists()) {

                        buttonInstall.setVisibility(View.GONE);
                        progressBar.setProgress(100);
                        if (!App.getInstance().isShowAd()) {
                            itemAction.setText("Back to Menu");
                        } else {
                            itemAction.setText("DONE!");
                        }
                    } else {
                        itemAction.setText("DOWNLOAD");
                    }

                    // The loop index is copied to a final local so the listener can capture it;
                    // each row then calls install with its own index and the item field as it
                    // stands at tap time.
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            install(item, finalI);
                        }
                    });

                    // In the finished state, rows for missing files are built but never added, so
                    // the receiver cannot find them.
                    if (done) {
                        if (file.exists()) {
                            layoutDownloads.addView(view);
                        }
                    } else {
                        layoutDownloads.addView(view);
                    }


                }
            }

            if (typeNext) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.GONE);
            }
        }
        // Runs even for a null item, so the spinner always stops.
        showProgress(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity; the
        // null check covers an onCreate that ended before registering.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver receiver;


    /**
     * Only "mod" is sent, so "next" defaults to true and "done" to false: the details state.
     */
    public static void showActivity(Context context, Mod mod) {
        Intent intent = new Intent(context, ModActivity.class);
        intent.putExtra("mod", mod);
        context.startActivity(intent);
    }

    /**
     * Routes a tap on row i. An existing file with ads on and done set goes to the top mods screen
     * or the dialog with code 300 for the three custom URL prefixes, else to finish or the dialog
     * with code 200, depending on isCom; without done it reopens in the finished state; with ads
     * off it finishes. A missing file shows the link dialog with code 400 or goes straight to the
     * rating step.
     */
    public void install(Mod item, final int i) {
        // Saved so onActivityResult and the permission callback can resume with the same row.
        this.position = i;
        File file = FileUtil.getFile(this, item.getDownloads().get(i).getFileName());
        if (file.exists()) {

            if (App.getInstance().isShowAd()) {
                if (done) {
                    if (this.item.getUrl().contains("https://custom.mod1") || this.item.getUrl().contains("https://custom.mod2") || this.item.getUrl().contains("https://custom.mod3")) {
                        if (App.getInstance().isCom()) {
                            TopModsActivity.showActivity(this, this.item);
                            finish();
                        } else {
                            DialogDoneActivity.showActivity(this, 300);
                        }

                    } else {
                        if (App.getInstance().isCom()) {
                            finish();
                        } else {
                            DialogDoneActivity.showActivity(this, 200);
                        }
                    }
                } else {
                    // Reopens with done set to true and typeNext kept, and finishes this instance,
                    // so the back stack holds only the finished screen.
                    Intent intent = new Intent(this, ModActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("mod", this.item);
                    intent.putExtra("next", typeNext);
                    intent.putExtra("done", true);
                    startActivity(intent);
                    App.getInstance().showInter();
                    finish();
                }

            } else {
                finish();
            }


        } else {
            if (App.getInstance().isShowAdLink()) {
                DialogDownloadDeItActivity.showActivity(this, 400, this.item.getTitle());
            } else {
                showRateDialog(i);
            }

        }
    }

    private int position;

    private SharedPreferences preferences;

    /**
     * Only RESULT_OK counts: 300 opens the top mods screen and finishes, 200 finishes, and 400
     * continues the download for the saved row; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 300) {
                TopModsActivity.showActivity(this, item);
                finish();
            } else {
                if (requestCode == 200) {
                    finish();
                } else {
                    if (requestCode == 400) {
                        showRateDialog(position);
                    }
                }
            }


        }
    }

    /**
     * Shows the rating dialog at most once, as the key is cleared before showing. A rating of 4 or
     * more opens the store page and starts no download; a lower rating goes on to the permission
     * step. Closing without rating starts nothing for that tap.
     */
    private void showRateDialog(final int i) {
        boolean showRate = preferences.getBoolean("show_rate_key", true);
        boolean ad = App.getInstance().isShowDialogs();

        if (showRate && ad) {
            preferences.edit().putBoolean("show_rate_key", false).apply();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null, false);
            final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.rate_title)
                    .setView(view)
                    .show();
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A 3.5 rating takes the download path; 4.0 opens the store page.
                    if (rating >= 4) {
                        String appPackageName = getPackageName();
                        try {
                            // The market URI needs a store app; without one,
                            // ActivityNotFoundException falls back to the web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    } else {
                        enablePermissions(i);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            enablePermissions(i);
        }
    }

    /**
     * Returns false after requesting any missing storage permission; the download then starts from
     * onRequestPermissionsResult. With both granted it starts DownloadService with the Mod and row
     * index and returns true.
     */
    private boolean enablePermissions(int i) {
        permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Copied into an array because requestPermissions takes a String[].
        String[] permissionStrings = new String[permissionList.size()];

        for (int x = 0; x < permissionList.size(); x++) {
            permissionStrings[x] = permissionList.get(x);
        }
        if (permissionStrings.length > 0) {
            ActivityCompat.requestPermissions(this, permissionStrings, PERMISSION_KEY);
            return false;
        } else {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("mod", item);
            intent.putExtra("position", i);
            startService(intent);
            App.getInstance().showInter();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_KEY) {
            // The granted state is read again instead of from grantResults; only when both are
            // held does the retry find nothing missing and start the service, so a denial starts
            // nothing.
            boolean p1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean p2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (p1 && p2) {
                enablePermissions(position);
            }
        }
    }

    /**
     * Defers to default back handling, which finishes without the interstitial that the up button
     * shows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow shows the interstitial and finishes; other items go to the default handler.
        if (id == android.R.id.home) {
            App.getInstance().showInter();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
