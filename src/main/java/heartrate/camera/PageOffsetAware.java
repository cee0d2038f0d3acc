package heartrate.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerex.heartar.R;

/**
 * A page of the permissions onboarding: shows the permission's icon and explanation and a grant
 * button that asks for it; a grant is broadcast locally as "PERMISSION_GRANTED_BROADCAST".
 */
public abstract class PageOffsetAware extends Fragment {

    /**
     * Icon and explanation are resource ids, passed to setImageResource and setText.
     */
    public abstract int getIcon();

    public abstract String getPermission();

    public abstract int getExplanation();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.permission_page, container, false);
        ((ImageView) root.findViewById(R.id.permission_icon)).setImageResource(getIcon());
        ((TextView) root.findViewById(R.id.permission_explanation)).setText(getExplanation());
        // Request code 1; the answer arrives in this fragment's onRequestPermissionsResult.
        root.findViewById(R.id.permission_grant).setOnClickListener(v -> requestPermissions(new String[]{getPermission()}, 1));
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is empty when the request is interrupted. Only one permission is asked, so
        // index 0 is its result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is broadcast; a denial sends nothing.
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("PERMISSION_GRANTED_BROADCAST"));
        }
    }

    /**
     * Fades the page with the pager: 1 shows it whole, 0 hides it.
     */
    public void setPageOffset(float offset) {
        // getView() is null before onCreateView and after the view is destroyed, and the pager may
        // call in either state.
        if (getView() != null) {
            getView().setAlpha(offset);
        }
    }
}
