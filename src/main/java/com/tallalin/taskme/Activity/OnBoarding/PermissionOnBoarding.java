/*
 * Shows the last onboarding slide, where three buttons report and request camera, storage-read and
 * fine-location permissions. When the view is built, each button is coloured green or orange from
 * the current permission state. A tap on a denied one asks the system, and the answer arrives in
 * onRequestPermissionsResult, which recolours the matching button by request code. The buttons are
 * held in fields so the click handlers and the result handler share them. canMoveFurther re-reads
 * all three permissions and lets the user past this slide only when every one is granted.
 */
package com.tallalin.taskme.Activity.OnBoarding;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.R;

public class PermissionOnBoarding extends SlideFragment {

    /**
     * Set only in onCreateView; the result handler writes to them too, so it relies on the view
     * having been built first.
     */
    Button btnPermissionCamera;
    Button btnPermissionGallery;
    Button btnPermissionLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False leaves attaching to the host; the buttons are looked up in this inflated view, not
        // in the activity.
        View view = inflater.inflate(R.layout.activity_permission_on_boarding, container, false);

        //bind view button
        btnPermissionCamera = view.findViewById(R.id.btnPermissionCamera);
        btnPermissionGallery = view.findViewById(R.id.btnPermissionGallery);
        btnPermissionLocation = view.findViewById(R.id.btnPermissionLocation);

        //set button background colour based on permission
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            btnPermissionCamera.setBackgroundColor(getResources().getColor(R.color.green));
            btnPermissionCamera.setText("ALLOWED CAMERA ACCESS");
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            btnPermissionCamera.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
            btnPermissionCamera.setText("DENIED CAMERA ACCESS");
        }

        // Same pattern for storage reads, which the buttons label as gallery access.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            btnPermissionGallery.setBackgroundColor(getResources().getColor(R.color.green));
            btnPermissionGallery.setText("ALLOWED GALLERY ACCESS");
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            btnPermissionGallery.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
            btnPermissionGallery.setText("DENIED GALLERY ACCESS");
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            btnPermissionLocation.setBackgroundColor(getResources().getColor(R.color.green));
            btnPermissionLocation.setText("ALLOWED LOCATION SERVICES");
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
        {
            btnPermissionLocation.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
            btnPermissionLocation.setText("DENIED LOCATION SERVICES");
        }

        //alert user permission box
        //camera permission
        btnPermissionCamera.setOnClickListener(new View.OnClickListener() {
            // Asks only while the permission is denied; otherwise it just repaints the button
            // green and confirms with a toast, which also covers a grant made elsewhere after the
            // view was built.
            @Override
            public void onClick(View v) {
                //permission not granted, ask for permission
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                    String[] permissionRequested = {Manifest.permission.CAMERA};
                    // Requesting through the fragment routes the answer to this fragment's
                    // onRequestPermissionsResult; 123 is the code that method matches to the
                    // camera button.
                    requestPermissions(permissionRequested, 123);
                } else {
                    btnPermissionCamera.setBackgroundColor(getResources().getColor(R.color.green));
                    btnPermissionCamera.setText("ALLOWED CAMERA ACCESS");
                    Toast.makeText(getContext(), "Permission Camera granted.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //gallery permission
        btnPermissionGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //permission not granted, ask for permission
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                    String[] permissionRequested = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    // 456 pairs this request with the gallery branch of the result handler.
                    requestPermissions(permissionRequested, 456);
                } else {
                    btnPermissionGallery.setBackgroundColor(getResources().getColor(R.color.green));
                    btnPermissionGallery.setText("ALLOWED GALLERY ACCESS");
                    Toast.makeText(getContext(), "Permission Gallery granted.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //location permission
        btnPermissionLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //permission not granted, ask for permission
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                    String[] permissionRequested = {Manifest.permission.ACCESS_FINE_LOCATION};
                    // 789 pairs this request with the location branch of the result handler.
                    requestPermissions(permissionRequested, 789);
                } else {
                    btnPermissionLocation.setBackgroundColor(getResources().getColor(R.color.green));
                    btnPermissionLocation.setText("ALLOWED LOCATION SERVICES");
                    Toast.makeText(getContext(), "Permission Location Services granted.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    /**
     * Receives the answer to one of the three single-permission requests above and repaints only
     * the button whose request code matches; an unknown code changes nothing. Because each request
     * names one permission, the first entry of grantResults is the whole answer: a camera request
     * the user allows arrives as code 123 with grantResults[0] equal to PERMISSION_GRANTED, and
     * the camera button turns green.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogCustom.i("permission", "resultCode"+ requestCode);
        //an interrupted request delivers no results; treat it as denied
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        //camera permission
        if (requestCode == 123) {
            if (granted) {
                btnPermissionCamera.setBackgroundColor(getResources().getColor(R.color.green));
                btnPermissionCamera.setText("ALLOWED CAMERA ACCESS");
            } else {
                btnPermissionCamera.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
                btnPermissionCamera.setText("DENIED CAMERA ACCESS");
            }
        }
        //gallery permission
        else if (requestCode == 456) {
            // A result labels this button with PHOTOS wording, while the initial view and the
            // click handler use GALLERY wording for the same state.
            if (granted) {
                btnPermissionGallery.setBackgroundColor(getResources().getColor(R.color.green));
                btnPermissionGallery.setText("ALLOWED PHOTOS ACCESS");
            } else {
                btnPermissionGallery.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
                btnPermissionGallery.setText("DENIED PHOTOS ACCESS");
            }
        }
        //location permission
        else if (requestCode == 789) {
            if (granted) {
                btnPermissionLocation.setBackgroundColor(getResources().getColor(R.color.green));
                btnPermissionLocation.setText("ALLOWED LOCATION SERVICES");
            } else {
                btnPermissionLocation.setBackgroundColor(getResources().getColor(R.color.incompleteOrange));
                btnPermissionLocation.setText("DENIED LOCATION SERVICES");
            }
        }

    }

    /**
     * R.color values are resource ids, not ARGB colour values.
     */
    @Override
    public int backgroundColor() {
        return R.color.white;
    }

    @Override
    public int buttonsColor() {
        return R.color.green;
    }

    /**
     * Re-reads each permission when the library asks rather than trusting the button state, so a
     * grant made in system settings also counts. For example, with camera and location granted but
     * storage denied the result is false, and the slide reports that it cannot move further.
     */
    @Override
    public boolean canMoveFurther() {
        boolean accessCamera, accessGallery, accessLocations;
        //check pemission
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            accessCamera =true;
        else
            accessCamera =false;
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            accessGallery =true;
        else
            accessGallery =false;
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            accessLocations =true;
        else
            accessLocations =false;



        // Any single missing permission is enough to block; true needs all three.
        if (!accessCamera || !accessGallery || !accessLocations) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Text for the blocked case reported by canMoveFurther.
     */
    @Override
    public String cantMoveFurtherErrorMessage() {
        return "You must allow all permission before you use TaskkMe";
    }

}
