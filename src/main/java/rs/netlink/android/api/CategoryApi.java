/*
 * Loads the product category list. It serves the list from ObjectCache when present; otherwise it
 * fetches it from the public categories endpoint and caches the raw JSON for later calls. Results
 * and errors reach the CategoryCallback on the main thread through a Handler, and findCategory
 * looks up one category by id in a loaded list.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Category;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.ObjectCache;

public class CategoryApi {
    public interface CategoryCallback {
        public void onCategoriesLoaded(ArrayList<Category> categories);

        public void onCategoriesError(String error);
    }

    /**
     * Even a cache hit is delivered by posting to the main looper, so onCategoriesLoaded never
     * runs inside this call, and callers see the same asynchronous order either way.
     */
    public static void loadCategories(final Context context, final CategoryCallback callback) {
        final Handler handler = new Handler(context.getMainLooper());

        // Only null counts as a miss; a non-null empty list is treated as a hit, and no request is
        // made.
        final ArrayList<Category> cachedCategories = ObjectCache.getInstance(context).getList(Category.class);

        if(cachedCategories != null){
            Logger.logMessage("got categories from cache");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCategoriesLoaded(cachedCategories);
                }
            });
        }else{
            Logger.logMessage("categories NOT in cache");
            Request.Builder builder = new Request.Builder();

            // The URL is fixed here rather than built with AppHelper.apiUrlBuilder, and no device
            // or user headers are sent.
            String URL = "https://www.shop.example/rest/public/categories";

            builder.url(URL);
            final Request request = builder.build();

            HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    /** METHOD THAT WILL BE CALLED WHEN FINISHED ON THE MAIN THREAD */
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCategoriesError("What a terrible failure has just happened?");
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Logger.logMessage("GetCategories error response code: " + response.code());
                        response.close();
                        // Non-2xx replies are closed unread and routed to onFailure, so the caller
                        // gets the same error as for a network failure.
                        onFailure(call, new IOException("Unexpected code " + response));
                        return;
                    }

                    Logger.logMessage("GetCategories response code: " + response.code());


                    try {
                        String content = response.body().string();
                        JSONObject jsonContent = new JSONObject(content);
                        JSONObject responseObject = jsonContent.getJSONObject("responseData");
                        int status = (responseObject.getInt("status"));
                        JSONArray categoriesObjects = responseObject.getJSONArray("categories");
                        Gson gson = AppHelper.buildGson();

                        String categoriesJson = categoriesObjects.toString();
                        // Gson parses before the cache write, so a JsonParseException leaves the
                        // cache untouched. Only JSON that parsed is stored, as the raw categories
                        // string keyed by Category.class.
                        Category[] itemsObjects = gson.fromJson(categoriesJson, Category[].class);
                        ObjectCache.getInstance(context).put(categoriesJson, Category.class);

                        final ArrayList<Category> categories = new ArrayList<>(Arrays.asList(itemsObjects));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCategoriesLoaded(categories);
                            }
                        });

                    } catch (NullPointerException e) {
                        Logger.logMessage("NullPointerException: " + e.toString());
                        // Each parse failure is wrapped in an IOException and sent through
                        // onFailure, so the callback still receives onCategoriesError.
                        onFailure(call, new IOException(e));
                    } catch (JSONException e) {
                        Logger.logMessage("JSONException: " + e.toString());
                        onFailure(call, new IOException(e));
                    } catch (JsonParseException e) {
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }
    }

    /**
     * Scans the list in order and returns the first category whose id matches, or null when none
     * does. categories must not be null.
     */
    public static Category findCategory(ArrayList<Category> categories, int id) {
        for (Category c : categories) {
            if (c.getCategoryId() == id)
                return c;
        }
        return null;
    }
}
