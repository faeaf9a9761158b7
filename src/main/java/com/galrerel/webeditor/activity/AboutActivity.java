package com.galrerel.webeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galrerel.webeditor.R;

import unnamed.ActionBar;
import unnamed.AppCompatActivity;
import unnamed.DataBinderMapper;
import unnamed.DataBindingUtil;
import unnamed.Intrinsics;

public final class AboutActivity extends AppCompatActivity {
    public final void googlePlay(View view) {
        Intrinsics.e(view, "view");
        // startActivity throws ActivityNotFoundException if no installed app handles market:
        // links.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.webeditor")));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DataBinderMapper mapper = DataBindingUtil.a;
        setContentView((int) R.layout.activity_about);

        // Must follow setContentView so the about layout is already under android.R.id.content.
        DataBindingUtil.bindToAddedViews(null, (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), 0, R.layout.activity_about);

        ActionBar actionBar = A();
        // A missing action bar fails here, before m(true) is called.
        Intrinsics.c(actionBar);
        actionBar.m(true);
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.e(menuItem, "item");
        // Every menu item closes the screen.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    public final void privacy(View view) {
        Intrinsics.e(view, "view");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://webeditor.example/privacy.html")));
    }
}
