package net.quaritor.snap.module.cordova.imageannotation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page of the photo editor's sliding panel: a grid of images to add on top of the picture. Its
 * list is the panel's scrollable view.
 */
public class ImageFragment extends Fragment {

    public RecyclerView imageRecyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageRecyclerView = new RecyclerView(inflater.getContext());
        imageRecyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        return imageRecyclerView;
    }
}
