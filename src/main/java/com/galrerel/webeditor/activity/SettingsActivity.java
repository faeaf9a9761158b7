/*
 * Shows the settings layout with an up arrow. Any selected menu item closes the screen and is
 * reported as handled by returning true.
 */
package com.galrerel.webeditor.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.galrerel.webeditor.R;

import androidx.appcompat.app.ActionBar;

import kotlin.jvm.internal.Intrinsics;
import unnamed.MessageActivity;

public final class SettingsActivity extends MessageActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        // A missing action bar fails this check before the up arrow is enabled.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        finish();
        return true;
    }
}
