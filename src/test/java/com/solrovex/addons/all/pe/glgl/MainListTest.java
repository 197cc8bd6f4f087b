/*
 * Tests the main list, its ad cards, where a tap leads, the three ad dialogs and the search call,
 * all against the backend serving stubs/mods.json. openList starts MainAnimActivity and waits
 * until the first page of 10 mods is in the adapter. bind creates and binds a holder by hand, so
 * any row can be read without scrolling it into view.
 */
package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.solrovex.addons.all.pe.glgl.mod.Mod;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MainListTest extends BackendTest {

    /**
     * setup runs create, start and resume, which queues the first page; waitFor idles the main
     * looper until the answer is shown.
     */
    private RecyclerView openList() throws Exception {
        Activity main = Robolectric.buildActivity(MainAnimActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void listShowsFirstPageThenAppendsTheNextWhenScrolledToTheEnd() throws Exception {
        RecyclerView list = openList();
        TextView title = bind(list, 0).itemView.findViewById(R.id.item_title);
        assertEquals("Dragon Mounts", title.getText().toString());
        // Row titles use the m23 font from resources.
        assertEquals(ResourcesCompat.getFont(list.getContext(), R.font.m23), title.getTypeface());
        // Showing row 9 of 10 leaves nothing below, so the listener asks for page 2, which adds 3
        // mods.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        TextView rates = bind(list, 12).itemView.findViewById(R.id.item_rating_count);
        assertEquals("4.9", rates.getText().toString());
    }

    @Test
    public void adCardsShowOnEveryThirdRowOnlyWithAdsOnAndNeitherDeNorEs() throws Exception {
        RecyclerView list = openList();
        // Set after loading; the adapter reads it when a row is bound, so rebinding shows the
        // change.
        App.getInstance().setShowAdLink(true);
        List<Integer> adRows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            if (bind(list, i).itemView.findViewById(R.id.item_native).getVisibility() == View.VISIBLE) {
                adRows.add(i);
            }
        }
        // Positions divisible by 3 among the ten rows.
        assertEquals(List.of(0, 3, 6, 9), adRows);
        App.getInstance().setEs(true);
        // Es being on hides the card even on row 0.
        assertEquals(View.GONE, bind(list, 0).itemView.findViewById(R.id.item_native).getVisibility());
    }

    @Test
    public void tapOpensDialogWithLinkAdsElseTheModScreen() throws Exception {
        RecyclerView list = openList();
        Activity main = (Activity) list.getContext();
        // Ad link off: the tap goes straight to ModActivity with the mod under "mod".
        bind(list, 1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Furniture Pack", ((Mod) next.getSerializableExtra("mod")).getTitle());

        App.getInstance().setShowAdLink(true);
        bind(list, 1).itemView.performClick();
        next = shadowOf(main).getNextStartedActivity();
        // Ad link on: the tap opens DialogActivityStas instead, and the mod travels under "item",
        // not "mod".
        assertEquals(DialogActivityStas.class.getName(), next.getComponent().getClassName());
        assertEquals("Furniture Pack", ((Mod) next.getSerializableExtra("item")).getTitle());
    }

    @Test
    public void adDialogsShowTheCachedNativeAdAndOpenTheMod() throws Exception {
        // A synchronous call; mod 2 of page 1 is Sky Islands, which the DeIt dialog shows.
        Mod mod = App.getRetrofitApi().getAllAddons("new", 1).execute().body().get(2);
        MobileAds.setFill(true);
        App.getInstance().loadNative();
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<? extends Activity> dialog : List.of(DialogActivity.class, DialogActivityStas.class, DialogDeItActivity.class)) {
            // Read anew each round, since each done tap leads to a new ad being loaded.
            UnifiedNativeAd cached = App.getInstance().unifiedNativeAd;
            Activity activity = Robolectric.buildActivity(dialog, new Intent().putExtra("item", mod)).setup().get();
            assertEquals(cached.getHeadline(), ((TextView) activity.findViewById(R.id.my_template)).getText().toString());
            if (dialog == DialogDeItActivity.class) {
                assertEquals("Sky Islands", ((TextView) activity.findViewById(R.id.itemTitle)).getText().toString());
            }
            // Done opens ModActivity with the same mod, matched by url, and finishes the dialog;
            // after idling, a new ad is cached.
            activity.findViewById(R.id.item_done).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ModActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(mod.getUrl(), ((Mod) next.getSerializableExtra("mod")).getUrl());
            assertTrue(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(cached, App.getInstance().unifiedNativeAd);
        }
        MobileAds.setFill(false);
    }

    @Test
    public void searchAnswersTheModsWhoseTitleHoldsTheText() throws Exception {
        List<String> titles = new ArrayList<>();
        // Lowercase "skins" matches the capitalised titles, so the match ignores case; the order
        // is the backend's.
        for (Mod mod : App.getRetrofitApi().getSearch("skins", 1, 0).execute().body()) {
            titles.add(mod.getTitle());
        }
        assertEquals(List.of("Knight Skins", "Zombie Skins", "Ninja Skins"), titles);
        // A text found in no title gives an empty list rather than a null body.
        assertTrue(App.getRetrofitApi().getSearch("castle of glass", 1, 0).execute().body().isEmpty());
    }
}
