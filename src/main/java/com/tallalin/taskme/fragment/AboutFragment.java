/*
 * Shows the app's version name and the device's Android ID on the About screen, and copies the ID
 * to the clipboard on a long press. onCreateView sets the host's title, which requires the host to
 * be a DrawerActivity, then inflates the layout, reads the version from the package manager and
 * fills both text views.
 */
package com.tallalin.taskme.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.R;

public class AboutFragment extends Fragment {
    TextView versionNumber;
    TextView deviceID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DrawerActivity)getActivity()).getSupportActionBar().setTitle("About");


        final View view = inflater.inflate(R.layout.fragment_about, container, false);

        Context context = getActivity().getApplicationContext();
        PackageManager manager = context.getPackageManager();
        // Replaced by the package's version name, or by "Not Available" if the package lookup
        // throws.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            version = "Not Available";
        }

        // textView12 is the label that shows the version.
        versionNumber = (TextView) view.findViewById(R.id.textView12);
        deviceID = (TextView) view.findViewById(R.id.deviceID);
        versionNumber.setText(version);

        // ANDROID_ID comes from the secure settings through the application context's content
        // resolver.
        String deviceId = Settings.Secure.getString(
                getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceID.setText(deviceId);

        deviceID.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the ID view currently shows, under an empty clip label.
                ClipData clip = ClipData.newPlainText("", deviceID.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Copied this Device ID", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        return view;
    }
}
