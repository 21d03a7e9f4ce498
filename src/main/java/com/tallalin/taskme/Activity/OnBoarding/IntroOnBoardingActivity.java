/*
 * Runs the first-run introduction as a pager of six slides, fading the back button in as a slide
 * enters and leaving the app on the back key. When the library reports the intro finished, it
 * records in the default preferences that onboarding is done and opens the login screen.
 */
package com.tallalin.taskme.Activity.OnBoarding;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;

public class IntroOnBoardingActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //create backbutton for on required pages
        enableLastSlideAlphaExitTransition(true);
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, @FloatRange(from = 0, to = 1.0) float percentage) {
                        // percentage runs from 0 to 1, so half way into the slide the button has
                        // alpha 0.5.
                        view.setAlpha(percentage);
                    }
                });

        addSlide(new CustomSlideIntroOnBoarding());
        addSlide(new SecondPageOnBoarding());
        addSlide(new ThreePageOnBoarding());
        addSlide(new FourPageOnBoarding());
        addSlide(new FivePageOnBoarding());
        addSlide(new PermissionOnBoarding());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            LogCustom.i("back press","yes");
            // Closes this activity and any below it in its task, so back exits rather than
            // returning to an earlier screen; the key still reaches the superclass afterwards.
            finishAffinity();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFinish() {

       super.onFinish();

        //mark onboarding as done
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("firstTimeUserOnBoarding", false).commit();
        editor.apply();

        //startactivity
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);

    }


}
