package com.galrerel.webeditor.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.galrerel.webeditor.R;

import unnamed.ActionBar;
import unnamed.Intrinsics;
import unnamed.MessageActivity;

public final class SettingsActivity extends MessageActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_settings);

        ActionBar actionBar = A();
        // Fails here if the activity has no action bar.
        Intrinsics.c(actionBar);
        actionBar.m(true);

    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.e(menuItem, "item");
        // Any menu item closes the screen and is reported as handled without calling the
        // superclass.
        finish();
        return true;
    }
}
