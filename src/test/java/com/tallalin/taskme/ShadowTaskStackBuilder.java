/*
 * Reroutes TaskStackBuilder.startActivities(Bundle) under Robolectric so the builder's intents
 * reach its source context's startActivities, where they get recorded.
 */
package com.tallalin.taskme;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric records the activities an app starts as a stack only when they pass through
 * Context.startActivities; the framework's TaskStackBuilder goes through startActivitiesAsUser,
 * which it drops. This shadow (named in robolectric.properties) hands the stack to
 * Context.startActivities, so tests see the screens the app opens with TaskStackBuilder.
 */
@Implements(TaskStackBuilder.class)
public class ShadowTaskStackBuilder {

    @RealObject
    private TaskStackBuilder realObject;

    @Implementation
    protected void startActivities(Bundle options) {
        // The context the builder was created with sits in the framework's private mSourceContext
        // field, so it is read by reflection.
        Context context = ReflectionHelpers.getField(realObject, "mSourceContext");
        // getIntents returns the whole stack in the order it was added, and startActivities shows
        // the last intent on top.
        context.startActivities(realObject.getIntents(), options);
    }
}
