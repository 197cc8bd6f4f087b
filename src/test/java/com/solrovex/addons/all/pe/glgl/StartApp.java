/*
 * Starts SplashActivity with a launcher intent under Robolectric and polls until the splash starts
 * its next activity. It then builds MainAnimActivity from that intent and waits for the list to
 * have rows. Finally it binds each row into a fresh view holder and prints four of its text
 * fields, separated by " | ".
 */
package com.solrovex.addons.all.pe.glgl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command: launches SplashActivity as the launcher does, against the backend
 * stand-in, and prints the rows that the main list then shows.
 */
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        installPlayServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.getInstance().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(() -> {
            // Each poll advances looper time by 100 ms, since the splash moves on only when that
            // time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity main = Robolectric.buildActivity(MainAnimActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A new holder per position reads every row, including rows the RecyclerView has not
            // laid out; view type 0 is passed for all of them.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println(text(holder, R.id.item_title) + " | " + text(holder, R.id.item_type)
                    + " | " + text(holder, R.id.item_rating_count) + " | " + text(holder, R.id.item_downloads));
        }
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
