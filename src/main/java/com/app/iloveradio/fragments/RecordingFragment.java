/*
 * Lists the files saved in the app's recording folder, which is Constant.DOWNLOAD_PATH followed by
 * the app name, as playable entries. SetList runs once per view creation. It turns each regular
 * file into a Muse_Model, with the file's absolute path as the stream and its name as the title,
 * and shows them through CategoriesListAdapter.
 */
package com.app.iloveradio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.R;
import com.app.iloveradio.adapter.CategoriesListAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Muse_Model;

import java.io.File;
import java.util.ArrayList;

public class RecordingFragment extends Fragment {

    View view;
    private ArrayList<Muse_Model> list1 = new ArrayList<>();

    public RecyclerView lv_recording;
    private File directory;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recording, container, false);

        lv_recording = view.findViewById(R.id.mList);
        lv_recording.setLayoutManager(new LinearLayoutManager(getActivity()));

        list1.clear();
        SetList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void SetList() {
        list1 = new ArrayList<>();
        directory = new File(Constant.DOWNLOAD_PATH + getResources().getString(R.string.app_name));
        Log.d("directory", directory.getName());
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty; subfolders are skipped below.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    Muse_Model recording = new Muse_Model();
                    recording.setStream(file.getAbsolutePath());
                    recording.setTitle(file.getName());
                    recording.setThumbnailImage("tyr.png");
                    // Inserting at index 0 reverses the order that listFiles returns, an order
                    // File does not define.
                    list1.add(0, recording);
                }
            }
        }
        // With no files, no adapter is set, so the RecyclerView shows nothing.
        if (list1 != null && !list1.isEmpty()) {
            CategoriesListAdapter adapter = new CategoriesListAdapter(getActivity(), list1);
            lv_recording.setAdapter(adapter);
        }
    }

}
