/*
 * Supplies the opening slide of the onboarding pager, with a fixed layout on a red background and
 * green buttons. It sets no condition that holds the user back.
 */
package com.tallalin.taskme.Activity.OnBoarding;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallalin.taskme.R;

public class CustomSlideIntroOnBoarding extends SlideFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container only gives layout parameters; passing false lets the host attach the
        // returned view, since attaching here would add it twice.
        return inflater.inflate(R.layout.activity_custom_slide_intro_on_boarding, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.red;
    }

    @Override
    public int buttonsColor() {
        return R.color.green;
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "cannot proceeed";
    }

}
