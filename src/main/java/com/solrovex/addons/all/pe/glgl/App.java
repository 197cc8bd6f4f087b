/*
 * Application subclass that builds process-wide services once in onCreate and hands them out
 * through static getters and the singleton from getInstance. onCreate restores the open counter
 * from default preferences and starts AppMetrica. It then builds the HTTP cache, the OkHttp
 * client, Retrofit and its RetrofitApi in that order, sets up the image loader, opens the Room
 * database and prepares the interstitial ad. Boolean flags set from outside through setters gate
 * the interstitial: loadInter and showInter read them, and the interstitial listener counts each
 * opening and reloads after each close. loadNative fills the public native-ad slot that the dialog
 * activities display.
 */
package com.solrovex.addons.all.pe.glgl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solrovex.addons.all.pe.glgl.database.AppDatabase;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App extends Application {

    /**
     * Set at the start of onCreate and never cleared; until then getInstance returns null.
     */
    private static App mInstance;
    /**
     * Created in onCreate with the inter_1 unit and the adListener field, so loadInter and
     * showInter must not run before onCreate.
     */
    private InterstitialAd interstitialAd;
    /**
     * Built once in onCreate; getDatabase returns null before that.
     */
    private AppDatabase database;

    /**
     * Filled by provideRetrofitApi, the last of the four provide steps, so getRetrofitApi returns
     * null until onCreate has run.
     */
    private static RetrofitApi mRetrofitApi;
    private static Cache mCache;
    private static OkHttpClient mOkHttpClient;
    private static Retrofit mRetrofit;

    private SharedPreferences preferences;
    /**
     * All flags start false and change only through their setters; loadInter needs showAdLink true
     * and com, ru, es and de all false, while showInter checks only showAdLink.
     */
    private boolean showAdLink = false;
    private boolean com = false;
    private boolean ru = false;
    private boolean es = false;
    private boolean de = false;
    private boolean it = false;
    private boolean showDialogs = false;
    private boolean pay = false;
    /**
     * Running total of interstitial openings, restored from the "open_count" preference in
     * onCreate and written back on each change.
     */
    private int openCount;

    /**
     * Holds the most recently loaded native ad. The dialog activities read it in onCreate, and
     * loadNative destroys and replaces it. It stays null until the first load succeeds.
     */
    public UnifiedNativeAd unifiedNativeAd;

    /**
     * The request is asynchronous, so callers see the new ad only on a later read of
     * unifiedNativeAd.
     */
    public void loadNative(){

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nativ));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The previous ad is destroyed before the reference is replaced, so at most one
                // loaded native ad is held at a time.
                if (App.getInstance().unifiedNativeAd != null)
                    App.getInstance().unifiedNativeAd.destroy();
                App.getInstance().unifiedNativeAd = nativeAd;
            }
        });

        AdListener adListener = new AdListener() {
            // A failed load leaves the current ad in unifiedNativeAd untouched.
            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                YandexMetrica.reportEvent("Натив на первом диалоге или во втором :)");
            }
        };

        builder.withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder().build());

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    /**
     * Reads the same field as isShowAdLink.
     */
    public boolean isShowAd() {
        return showAdLink;
    }

    public boolean isShowAdLink() {
        return showAdLink;
    }

    public void setShowAdLink(boolean showAdLink) {
        this.showAdLink = showAdLink;
    }

    public boolean isCom() {
        return com;
    }

    public void setCom(boolean com) {
        this.com = com;
    }

    public boolean isRu() {
        return ru;
    }

    public void setRu(boolean ru) {
        this.ru = ru;
    }

    public boolean isEs() {
        return es;
    }

    public void setEs(boolean es) {
        this.es = es;
    }

    public boolean isDe() {
        return de;
    }

    public void setDe(boolean de) {
        this.de = de;
    }

    public boolean isIt() {
        return it;
    }

    public void setIt(boolean it) {
        this.it = it;
    }

    public boolean isShowDialogs() {
        return showDialogs;
    }

    public void setShowDialogs(boolean showDialogs) {
        this.showDialogs = showDialogs;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public int getOpenCount() {
        return openCount;
    }

    /**
     * Adds i to the count instead of replacing it, then persists the total. Example: count 2,
     * setOpenCount(1) gives 3, stores 3 under "open_count" and reports "openAd-3"; a total of 2,
     * or of 5 and above, is stored but not reported.
     */
    public void setOpenCount(int i) {

        openCount+=i;

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not block.
        preferences.edit().putInt("open_count", openCount).apply();

        if (openCount == 1 || openCount == 3 || openCount == 4) {
            YandexMetrica.reportEvent("openAd-" + openCount);
        }
    }

    public void loadInter() {

        // Example: showAdLink true with only the it flag set still loads an ad, while showAdLink
        // true with ru set returns without a request.
        if (!isShowAd() || isRu() || isCom() || isDe() || isEs()) {
            return;
        }

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code reaching getInstance from here on finds this object.
        mInstance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to 0 on first launch, so the first opening brings the total to 1.
        openCount = preferences.getInt("open_count", 0);

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Order matters: each provide call reads the static field set by the one before it, so the
        // cache must exist before the client, the client before Retrofit, and Retrofit before the
        // API.
        provideHttpCache();
        provideOkhttpClient();
        provideRetrofit();
        provideRetrofitApi();

        initImageLoader(this);

        // Queries may run on the main thread, and on a schema version change with no migration
        // Room drops and recreates the tables, losing stored rows.
        database = Room.databaseBuilder(this, AppDatabase.class, "database")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_1));
        // adListener is a field initialiser, which runs during construction before onCreate, so it
        // is already non-null here even though it is declared further down.
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Shows only an interstitial that has finished loading; when none is ready the call does
     * nothing and starts no load.
     */
    public void showInter(){
        if (!isShowAd()) {
            return;
        }

        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Configures the process-wide ImageLoader singleton; onCreate calls it once.
     */
    public static void initImageLoader(Context context) {

        // Images are cached in memory and on disk, the target view is cleared before each load,
        // EXIF rotation is honoured, and decoding uses RGB_565 at two bytes per pixel instead of
        // four for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). Only one size per image is
        // kept in memory, disk files are named by the MD5 of the URI, the disk cache is capped at
        // 52,428,800 bytes (50 MiB), and queued tasks run newest first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Each opening adds one to the persisted open count, and each close requests the next ad
     * through loadInter, which still applies its flag checks.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e("tr", "open add");
            App.getInstance().setOpenCount(1);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadInter();
        }
    };

    private void provideHttpCache() {
        // Response cache in the app cache directory, capped at 10,485,760 bytes (10 MiB).
        mCache = new Cache(getApplicationContext().getCacheDir(), 10 * 1024 * 1024);
    }

    private void provideOkhttpClient() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and full bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(mCache);
        // Redirects are not followed, so a 3xx response reaches the caller unchanged.
        builder.followRedirects(false);
        builder.addInterceptor(interceptor);

        mOkHttpClient = builder.build();
    }

    private void provideRetrofit() {

        // The scalars converter is registered before Gson, so String bodies are read as raw text
        // and other types go to Gson. The system property "backend.url" can point it elsewhere.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://backend.example"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(mOkHttpClient)
                .build();
    }

    /**
     * Reads mRetrofit, so it must run after provideRetrofit.
     */
    private static void provideRetrofitApi() {
        mRetrofitApi = mRetrofit.create(RetrofitApi.class);
    }

    public static RetrofitApi getRetrofitApi() {
        return mRetrofitApi;
    }
}
