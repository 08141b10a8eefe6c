/*
 * Shows one news tab as a list of titles. onCreateView builds a RecyclerView, initRecyclerView
 * sets its columns and top padding, and loadData fetches a JSON array from the tab's url on a
 * worker thread, then hands the titles to the adapter on the main thread. Every step reads the tab
 * from the "NewsTab" argument, so arguments must be set first.
 */
package com.pribevan.xsb_news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.view.xrecyclerview.LoadType;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.bean.NewsTab;

import org.json.JSONArray;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class NewsTabFragment extends Fragment {

    /**
     * Set by loadData before the fetch starts, so a recreated view does not fetch again.
     */
    public boolean hasLoad;
    private RecyclerView recyclerView;
    private List<String> titles = new ArrayList<>();
    /**
     * Reads the titles field at bind time, so swapping that list and notifying is enough to
     * refresh rows.
     */
    private final RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; each row is a bare
            // TextView that onBindViewHolder casts back.
            return new ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    };

    public NewsTab getTab() {
        return requireArguments().getParcelable("NewsTab");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        initRecyclerView();
        if (!hasLoad) {
            loadData(LoadType.LOAD);
        }
        return recyclerView;
    }

    public void initRecyclerView() {
        // Returns quietly before onCreateView has made the view, so the layout can be reapplied
        // only once a view exists.
        if (recyclerView == null) {
            return;
        }
        // A "grid" nav_type gives two columns; any other value, including null, gives one.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), "grid".equals(getTab().nav_type) ? 2 : 1));
        // A missing flag reads as false, so the margin dimension is used unless the argument is
        // explicitly true.
        int top = requireArguments().getBoolean("isRecycleViewMarginTop_0")
                ? 0 : getResources().getDimensionPixelOffset(R.dimen.xsb_news_recycler_margin_top);
        recyclerView.setPadding(0, top, 0, 0);
        recyclerView.setAdapter(adapter);
    }

    public void loadData(LoadType type) {
        hasLoad = true;
        // The tab is read on the calling thread, because requireArguments belongs to the fragment
        // and the worker should only touch its own copy.
        NewsTab tab = getTab();
        new Thread(() -> {
            List<String> list = new ArrayList<>();
            // A disabled tab skips the fetch and posts an empty list, which clears rows shown
            // earlier.
            if (tab.enabled) {
                try (Scanner in = new Scanner(new URL(NewsJumpUtils.getJumpTarget(tab)).openStream(), "UTF-8")) {
                    // The "\A" delimiter makes the whole body one token; an empty body makes
                    // next() throw, which lands in the catch.
                    JSONArray array = new JSONArray(in.useDelimiter("\\A").next());
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getJSONObject(i).getString("title"));
                    }
                } catch (Exception e) {
                    // Any failure (network, truncated JSON, a missing "title") discards titles
                    // already parsed, so a half-read array is never shown.
                    list.clear();
                }
            }
            // The list is built fully before posting, and the swap and notify run on the main
            // thread where RecyclerView must be updated.
            new Handler(Looper.getMainLooper()).post(() -> {
                titles = list;
                adapter.notifyDataSetChanged();
            });
        }).start();
    }
}
