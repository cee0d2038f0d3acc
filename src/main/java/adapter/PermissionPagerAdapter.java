package adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import permissions.CameraPermission;
import permissions.StoragePermission;
import util.RequiredPermissions;

/**
 * One page a permission key, in the order of the keys.
 */
public class PermissionPagerAdapter extends FragmentPagerAdapter {

    /**
     * The page of each position that the pager holds; a position without one, such as -1 or past
     * the last page, gives null.
     */
    public final SparseArray<Fragment> fragments = new SparseArray<>();

    private final ArrayList<String> keys;

    public PermissionPagerAdapter(ArrayList<String> keys, FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the pages beside it stop at started, so resume-time
        // work runs only for the visible page.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.keys = keys;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any key other than CAMERA gets the storage page.
        return RequiredPermissions.CAMERA.equals(keys.get(position)) ? new CameraPermission() : new StoragePermission();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The manager may hand back a fragment it already holds or restored, not one fresh from
        // getItem. Recording it here keeps fragments matching what the pager shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    /**
     * Shows the pages of keys added to the list since.
     */
    public void refresh() {
        // The adapter keeps the caller's list itself, so keys added to that list count once this
        // runs.
        notifyDataSetChanged();
    }
}
