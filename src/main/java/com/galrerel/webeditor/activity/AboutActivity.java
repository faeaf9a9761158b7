/*
 * Shows the about screen through data binding with an up arrow in the action bar. Two view
 * callbacks each open an external page through an ACTION_VIEW intent.
 */
package com.galrerel.webeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.galrerel.webeditor.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import kotlin.jvm.internal.Intrinsics;

public final class AboutActivity extends AppCompatActivity {
    public final void googlePlay(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.webeditor")));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DataBindingUtil.setContentView(this, R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        // A missing action bar fails here, before setDisplayHomeAsUpEnabled(true) is called.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every selected item closes the screen, not only the home arrow, and the result from super is
     * still returned.
     */
    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    public final void privacy(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://webeditor.example/privacy.html")));
    }
}
