/*
 * Lists the .jpg and .mp4 files saved under the InstaCaption folder on external storage in a
 * three-column grid, newest first. onCreate makes the item list and its adapter, and onCreateView
 * attaches them to the grid. onResume goes through AndPermission before loadGallery scans the
 * folder. scanFiles walks the tree, sorts by modification time and wraps each file in a
 * GalleryModel, and loadGallery swaps the result into the shared list and sets the empty message.
 */
package app.gallery2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.GalleryAdapter;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.gallery.GalleryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GalleryFragment extends Fragment {
    TextView statusView;
    RecyclerView recyclerView;
    List<GalleryModel> items;
    GalleryAdapter adapter;

    /**
     * Walks the folder breadth-first with filesDir as a queue instead of recursing, and keeps each
     * file whose name ends in .jpg or .mp4 with exactly that case.
     */
    private List<GalleryModel> scanFiles(File file) {
        List<File> files = new ArrayList<>();
        LinkedList<File> filesDir = new LinkedList<>();
        // listFiles gives null for a folder that cannot be listed; that folder adds nothing.
        File[] listed = file.listFiles();
        if (listed != null) {
            Collections.addAll(filesDir, listed);
        }
        while (!filesDir.isEmpty()) {
            File currentFile = filesDir.remove();
            // Names starting with a dot are skipped for files and folders alike, so a hidden
            // folder such as .InstaCaption cache and everything under it is never scanned.
            if (!currentFile.getName().startsWith(".")) {
                if (currentFile.isDirectory()) {
                    File[] children = currentFile.listFiles();
                    if (children != null) {
                        Collections.addAll(filesDir, children);
                    }
                } else {
                    if (currentFile.getName().endsWith(".jpg") || currentFile.getName().endsWith(".mp4")) {
                        files.add(currentFile);
                    }
                }
            }
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Only the sign of the long difference is returned, since casting it to int could
                // flip the sign for large gaps; the result orders files oldest first.
                long diff = o1.lastModified() - o2.lastModified();
                return diff > 0 ? 1 : diff == 0 ? 0 : -1;
            }
        });

        List<GalleryModel> galleryModels = new ArrayList<>();
        for (File f : files) {
            GalleryModel galleryModel = new GalleryModel();
            galleryModel.setPath(f.getPath());
            // The video flag comes from the .mp4 ending, the only other extension the scan keeps.
            galleryModel.setVideo(f.getPath().endsWith(".mp4"));
            galleryModels.add(galleryModel);
        }
        return galleryModels;
    }

    private void loadGallery() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/InstaCaption");

        if (folder.exists()) {
            // Cleared and refilled in place because the adapter holds this same list object.
            items.clear();
            items.addAll(scanFiles(folder));
            if (items.size() > 0) {
                // Reverses the oldest-first order from scanFiles: files modified at 100, 300 and
                // 200 end up as 300, 200, 100.
                Collections.reverse(items);
                adapter.notifyDataSetChanged();
                statusView.setVisibility(View.GONE);
            } else {
                adapter.notifyDataSetChanged();
                statusView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no folder, items and the adapter are left as they are and only the empty
            // message is shown.
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Rationale rationaleListener = (context, permissions, executor) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("اینستاکپشن برای دانلود و ذخیره عکس ها و ویدیو ها به دسترسی حافظه نیاز داره، برای ادامه باید دسترسی رو تایید کنید.").setCancelable(false)
                    .setPositiveButton("دسترسی میدم", (dialog, id) -> executor.execute());
            AlertDialog alert = builder.create();
            alert.show();
        };
        // The AndPermission request, and with it loadGallery, runs only when the storage
        // permission already reads as granted; its rationale dialog cannot be cancelled and its
        // one button resumes the request through executor.execute().
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(rationaleListener)
                    .onGranted(permissions -> loadGallery())
                    .start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, null, false);
        recyclerView = view.findViewById(R.id.rv_gallery);
        statusView = view.findViewById(R.id.tv_gallery_status);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        adapter = new GalleryAdapter(getActivity(), items);
    }
}
