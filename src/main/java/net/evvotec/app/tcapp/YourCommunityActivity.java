package net.evvotec.app.tcapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

/**
 * The communities the member joined: CommunityFragment in "your community" mode. The link under
 * the list answers RESULT_SHOW_COMMUNITY_LIST, which makes Home show the community tab.
 */
public class YourCommunityActivity extends AppCompatActivity implements CommonAppInterface {

    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_community);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR).text(R.string.title_menu_your_community);
        aq.id(R.id.text_all_community).typeface(MyApplication.FONT_MAIN_REGULAR).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Globals.RESULT_SHOW_COMMUNITY_LIST);
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CommunityFragment.newInstance(true, null))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void warningConnectionFailed() {
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void showWorkingBar() {
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void showAlertDialog(int titleResId, int msgResId) {
        Utils.showAlertDialog(this, titleResId, msgResId);
    }

    @Override
    public void showAlertDialog(int titleResId, String msg) {
        Utils.showAlertDialog(this, titleResId, msg);
    }
}
