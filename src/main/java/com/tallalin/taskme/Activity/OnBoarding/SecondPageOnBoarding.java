/*
 * Supplies a white onboarding slide with green buttons that only inflates its layout and places no
 * condition on moving on.
 */
package com.tallalin.taskme.Activity.OnBoarding;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallalin.taskme.R;

public class SecondPageOnBoarding extends SlideFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host attaches the returned view, so it is inflated unattached; true here would add
        // it to the container twice.
        return inflater.inflate(R.layout.activity_second_page_on_boarding, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.white;
    }

    @Override
    public int buttonsColor() {
        return R.color.green;
    }

    @Override
    public boolean canMoveFurther() {
        // Always true, so the error message returned below never applies to this slide.
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "cannot proceeed";
    }

}
