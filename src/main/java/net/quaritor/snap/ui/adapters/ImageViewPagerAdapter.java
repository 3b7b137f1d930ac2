package net.quaritor.snap.ui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.ui.activities.fragments.ImageViewerFragment;

import java.util.List;

/**
 * Pages of the image viewers: one ImageViewerFragment per asset. The list is the viewer's own, so
 * removeAt takes the asset out of it as well.
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<AssetExtras> assets;

    public ImageViewPagerAdapter(FragmentManager fragmentManager, List<AssetExtras> assets) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.assets = assets;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return ImageViewerFragment.newInstance(assets.get(position));
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    /** Every page is built again on a change, so an edited or removed image is not shown stale. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public void removeAt(int position) {
        if (position >= 0 && position < assets.size()) {
            assets.remove(position);
            notifyDataSetChanged();
        }
    }

    /** Shows the images again after one of them was edited on disk. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
