/*
 * Declares the backend calls as Retrofit endpoints, each returning a Call that the caller
 * enqueues; getPage posts a Mod and gets the full Mod back.
 */
package com.solrovex.addons.all.pe.glgl;

import com.solrovex.addons.all.pe.glgl.mod.Mod;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitApi {

    @POST("/pageMermaid")
    Call<Mod> getPage(@Body Mod mod);

    @GET("/modsMermaid")
    Call<List<Mod>> getAllAddons(@Query("sort") String sort, @Query("page") int page);

    @GET("/modsMermaidTop")
    Call<List<Mod>> getTopAddons(@Query("title") String title);

    @GET("/search")
    Call<List<Mod>> getSearch(@Query("s") String text, @Query("page") int page, @Query("offset") int offset);


    @GET
    Call<String> getLocation(@Url String url);

}
