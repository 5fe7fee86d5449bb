/*
 * Shows the galleries as a plain text list and opens one on tap. Two parallel arrays drive it:
 * onCreate turns the title resources into strings for an ArrayAdapter, and onItemClick uses the
 * tapped row's position to index the gallery classes, so both arrays must keep the same order. The
 * base class calls setContentView() from its own onCreate, which is why the list can be looked up
 * right after super.onCreate.
 */
package com.mivorio.dev741887.app948285;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen named by R.array.activity_000_classes: lists the galleries by their titles and
 * opens the chosen gallery's grid.
 */
public class HomeActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    /**
     * Row i of the list opens GALLERIES[i]; the home test expects row 2 to open Gallery197358.
     */
    static final Class<?>[] GALLERIES = {
            Gallery197351.class, Gallery197352.class, Gallery197358.class, Gallery197470.class,
            Gallery197471.class, Gallery197472.class, Gallery197518.class };
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery197351_activity_title, R.string.Gallery197352_activity_title,
            R.string.Gallery197358_activity_title, R.string.Gallery197470_activity_title,
            R.string.Gallery197471_activity_title, R.string.Gallery197472_activity_title,
            R.string.Gallery197518_activity_title };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.galleries);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from an adapter built over GALLERY_TITLES, so GALLERIES needs at
        // least as many entries as there are titles.
        startActivity(new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }

    @Override
    protected boolean isParentReachable() {
        // The base onCreate passes this value to setDisplayHomeAsUpEnabled, so the home screen
        // shows no Up arrow.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
