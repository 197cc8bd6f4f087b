/*
 * Binds a list of Mod items to RecyclerView rows and opens a detail screen when a row is tapped,
 * choosing between two activities by an App flag. Some rows also carry a native ad. Each
 * ViewHolder owns its own AdLoader and the ad it last received, so ads live and die with recycled
 * holders. onBindViewHolder decides per position whether the holder shows its ad, reuses an ad it
 * already has, requests a new one, or destroys it.
 */
package com.solrovex.addons.all.pe.glgl.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solrovex.addons.all.pe.glgl.App;
import com.solrovex.addons.all.pe.glgl.DialogActivityStas;
import com.solrovex.addons.all.pe.glgl.ModActivity;
import com.solrovex.addons.all.pe.glgl.R;
import com.solrovex.addons.all.pe.glgl.TemplateView;
import com.solrovex.addons.all.pe.glgl.mod.Mod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;

public class ModAdapter extends RecyclerView.Adapter<ModAdapter.ViewHolder> {
    private Context context;
    private List<Mod> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Loaded once in the constructor and applied to every title on bind, so fonts are not looked
     * up per row.
     */
    Typeface typeface;

    public ModAdapter(Context context) {
        this.context = context;
        typeface = ResourcesCompat.getFont(context, R.font.m23);
        list = new ArrayList<>();
        App.getInstance().loadNative();
    }

    public List<Mod> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setList(List<Mod> list) {
        // The caller's list is stored, not copied, so later clearList and addList calls change
        // that same list.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addList(List<Mod> list) {
        // The first new item lands at the old size. With 10 items and 5 added, this is 9, so rows
        // 10 to 14 are reported; on an empty list it is -1 and the range starts at 0.
        int lastIndex = this.list.size() - 1;
        this.list.addAll(list);
        notifyItemRangeInserted(lastIndex + 1, list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mod, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Mod item = list.get(position);
        Log.e("tr", "mod " + item.getTitle());
        holder.textTitle.setTypeface(typeface);
        holder.textTitle.setText(item.getTitle());
        holder.textType.setText(item.getCategory());
        holder.textRating.setText(item.getRates());
        holder.textDownloads.setText(item.getViews());
        imageLoader.displayImage(item.getImage(), holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadDialog(item);
            }
        });

        // Ads appear only when isShowAd is true and isDe and isEs both return false; otherwise
        // every holder drops its ad.
        if (App.getInstance().isShowAd() && !App.getInstance().isDe() && !App.getInstance().isEs()) {
            // Because 0 % 3 is also 0, the ad slot falls on every multiple of 3: rows 0, 3, 6, 9
            // show it, and rows 1, 2, 4, 5 do not.
            if (position == 0 || (position >= 3 && position % 3 == 0)) {
                holder.layoutNative.setVisibility(View.VISIBLE);
                // A holder that already got an ad shows it again instead of issuing another
                // request; the loader's callback fills the template later when a request is made.
                if (holder.nativeAd != null) {
                    holder.templateView.setNativeAd(holder.nativeAd);
                } else {
                    holder.adLoader.loadAd(new AdRequest.Builder().build());
                }
            } else {
                // Recycled holders keep their last ad, so it is destroyed here; otherwise a row that
                // no longer shows ads would still carry one into a later ad slot.
                if (holder.nativeAd != null)
                    holder.nativeAd.destroy();
                holder.nativeAd = null;
                holder.layoutNative.setVisibility(View.GONE);
            }
        } else {
            // Same cleanup as for non-ad rows, so a holder recycled while ads are off keeps no ad.
            if (holder.nativeAd != null)
                holder.nativeAd.destroy();
            holder.nativeAd = null;
            holder.layoutNative.setVisibility(View.GONE);
        }
    }

    /**
     * isShowAdLink picks which activity opens for the tapped mod; both receive the same context
     * and mod.
     */
    private void showDownloadDialog(Mod mod) {
        if (App.getInstance().isShowAdLink()) {
            DialogActivityStas.showActivity(context, mod);
        } else
            ModActivity.showActivity(context, mod);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner, not static, so the adLoader field initializer can read the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_image)
        ImageView imageView;
        @BindView(R.id.item_title)
        TextView textTitle;
        @BindView(R.id.item_type)
        TextView textType;
        @BindView(R.id.item_rating_count)
        TextView textRating;
        @BindView(R.id.item_downloads)
        TextView textDownloads;
        @BindView(R.id.item_more)
        Button more;
        @BindView(R.id.my_template)
        TemplateView templateView;
        @BindView(R.id.item_native)
        LinearLayout layoutNative;

        /**
         * The ad this holder currently owns, or null when it has none; whoever replaces or drops
         * it destroys the old one first.
         */
        UnifiedNativeAd nativeAd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Field initializers run before the constructor body, so this loader is built before
         * ButterKnife binds the views. The callback only touches templateView once an ad arrives,
         * after binding.
         */
        public AdLoader adLoader = new AdLoader.Builder(context,
                context.getResources().getString(R.string.nativ))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                        // A second load for the same holder would otherwise leave the previous ad
                        // alive and unreferenced.
                        if (nativeAd != null)
                            nativeAd.destroy();
                        nativeAd = unifiedNativeAd;
                        templateView.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Only the error code is logged.
                        Log.e("tr", "error " + i);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A click on the native ad is reported as an analytics event.
                        YandexMetrica.reportEvent("Натив в основном меню");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();


    }
}
