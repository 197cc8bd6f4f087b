/*
 * Lists the backend's top add-ons for one mod, reusing the main screen's layout and adapter. The
 * mod comes in the "mod" extra that showActivity sets, and only its title goes to the backend. The
 * answer replaces the list once; a failure or a null body leaves the list empty, with no retry.
 */
package com.solrovex.addons.all.pe.glgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
 * The backend's top mods for the finished mod, in the main screen's list.
 */
public class TopModsActivity extends AppCompatActivity {

    /**
     * Not started for a result; the Mod travels as a Serializable extra.
     */
    public static void showActivity(Context context, Mod mod) {
        Intent intent = new Intent(context, TopModsActivity.class);
        intent.putExtra("mod", mod);
        context.startActivity(intent);
    }

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_anim);
        ButterKnife.bind(this);

        final ModAdapter adapter = new ModAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The "mod" extra is required: without it, getTitle throws on null.
        Mod item = (Mod) getIntent().getSerializableExtra("mod");
        App.getRetrofitApi().getTopAddons(item.getTitle()).enqueue(new Callback<List<Mod>>() {
            @Override
            public void onResponse(Call<List<Mod>> call, Response<List<Mod>> response) {
                if (response.body() != null) {
                    // Set once, not appended, since the call is made only in onCreate.
                    adapter.setList(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Mod>> call, Throwable t) {
            }
        });
    }
}
