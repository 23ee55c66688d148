/*
 * Hosts a MultiChannelTimeFragment with a fixed data source of fifteen rows that supplies no
 * logos, and asks the grid to reload its menu three seconds after creation.
 */
package net.evvotec.app.jarvis;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import net.evvotec.app.jarvis.fragments.MultiChannelTimeFragment;

public class TestActivity extends AppCompatActivity implements MultiChannelTimeFragment.MultiChannelTimeDataSource {
    MultiChannelTimeFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        setUpUI();

        Runnable reload = new Runnable() {
            @Override
            public void run() {
                fragment.reloadMenuItem();
            }
        };

        // The Handler is bound to the main looper, so the reload runs on the UI thread after 3000
        // ms.
        new Handler().postDelayed(reload, 3000);
    }

    private void setUpUI() {
        // After a configuration change, the fragment manager restores the grid itself, so it is
        // reused and not added again. The data source is set on it again in either case.
        fragment = (MultiChannelTimeFragment) getSupportFragmentManager().findFragmentById(R.id.contentView);
        if (fragment != null) {
            fragment.setDataSource(this);
            return;
        }
        fragment = new MultiChannelTimeFragment();
        fragment.setDataSource(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contentView, fragment);
        transaction.commit();
    }

    @Override
    public int numberOfChannel() {
        // A fixed row count; menuImageViewForChannelIndex below leaves each image view unchanged.
        return 15;
    }

    @Override
    public void menuImageViewForChannelIndex(int row, ImageView imageView) {

    }
}
