/*
 * Sets up the toolbar with the up arrow and no built-in title, then writes the screen title into
 * its own text view in the app's main font.
 */
package net.evvotec.app.tcapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.androidquery.AQuery;

/**
 * "How to earn points": hosts ActFragment, the list of acts and their progress.
 */
public class ActActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }
        // The action bar title is hidden, so the title is shown in the layout's text view through
        // AQuery, using MyApplication.FONT_MAIN_REGULAR.
        new AQuery(this).id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR).text(R.string.title_act);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, which returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
