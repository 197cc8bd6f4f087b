/*
 * Fetches the backend's "new" add-ons one page at a time into a list; page 1 sets the list, and
 * later pages are appended. The loading flag is the only guard against duplicate requests: the
 * scroll listener calls loadPage only when no request is out and the list cannot scroll further
 * down. A failure or a null body clears the flag, so the next scroll asks for the same page again.
 */
package com.solrovex.addons.all.pe.glgl;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrovex.addons.all.pe.glgl.adapters.ModAdapter;
import com.solrovex.addons.all.pe.glgl.mod.Mod;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: the backend's mods, one page at a time; the next page is asked for when the
 * list is scrolled to its end.
 */
public class MainAnimActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private ModAdapter adapter;
    /**
     * Next page to request, starting at 1; it grows only after a page with mods arrives.
     */
    private int page = 1;
    /**
     * True while a page is on its way, and for good once a page comes back empty.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_anim);
        ButterKnife.bind(this);

        adapter = new ModAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the last row is fully shown.
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        loading = true;
        App.getRetrofitApi().getAllAddons("new", page).enqueue(new Callback<List<Mod>>() {
            @Override
            public void onResponse(Call<List<Mod>> call, Response<List<Mod>> response) {
                List<Mod> mods = response.body();
                // Null on a non-2xx answer; an empty list matches neither branch and leaves the
                // flag set.
                if (mods == null) {
                    loading = false;
                } else if (!mods.isEmpty()) {
                    // E.g. a first page of 10 sets the list, and a second page of 3 brings it to
                    // 13.
                    if (page == 1) {
                        adapter.setList(mods);
                    } else {
                        adapter.addList(mods);
                    }
                    page++;
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<List<Mod>> call, Throwable t) {
                loading = false;
            }
        });
    }
}
