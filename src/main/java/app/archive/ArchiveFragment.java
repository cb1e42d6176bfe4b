/*
 * Shows stored captions as a scrolling list that loads ten rows at a time from AppDatabase.
 * onCreate opens the database, and onCreateView binds the adapter to the shared posts list and
 * installs the endless scroll listener. onResume resets the list and loads the first page. Every
 * page load appends to posts, refreshes the adapter and hides the empty message once any row
 * exists.
 */
package app.archive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import storage.db.AppDatabase;
import app.archive.adapter.ArchiveAdapter;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.utils.EndlessScrollListener;

import java.util.ArrayList;

public class ArchiveFragment extends Fragment {
    RecyclerView recyclerView;
    TextView statusView;
    AppDatabase dataSource;
    ArrayList<ModelPost> posts = new ArrayList<>();
    ArchiveAdapter adapter;
    LinearLayoutManager layoutManager;
    int offset = 0;

    /**
     * Appends rather than replaces: up to 10 rows starting at offset go to the end of posts, so a
     * caller that wants to start over clears the list first.
     */
    private void loadPage(int offset) {
        posts.addAll(dataSource.getCaptionsPage(-1, offset, 10));
        adapter.notifyDataSetChanged();
        if (posts.size() > 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the first page each time, so it and its empty message follow the
        // store, and offset goes back to 0, so the next scroll load asks for offset 10 again.
        offset = 0;
        posts.clear();
        loadPage(offset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_archive, null, false);
        recyclerView = view.findViewById(R.id.rv_archive);
        statusView = view.findViewById(R.id.tv_archive_status);

        // The adapter holds the same posts list that loadPage fills, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new ArchiveAdapter(getActivity(), posts);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The offset is raised before the query, so from offset 0 the first scroll load
                // asks for rows from 10 and the next from 20.
                loadPage(offset += 10);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new AppDatabase(getActivity());
    }
}
