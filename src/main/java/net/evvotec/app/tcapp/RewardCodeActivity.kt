/*
 * Fills the name and phone from the intent, looks the reward code up by id in the ActDataModel
 * singleton, and shows its code with the time left. It then registers itself as that code's timer
 * listener, so each tick redraws the countdown, and in onDestroy it gives up the listener slot
 * only if it still holds it.
 */
package net.evvotec.app.tcapp

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

/**
 * Shows a redeemed coupon code with the member's name and phone, and counts down the seconds the
 * code stays valid (the RewardCode timer kept by ActDataModel).
 */
class RewardCodeActivity : AppCompatActivity(), ActDataModel.RewardCodeTimerListener {

    companion object {
        val EXTRA_NAME = "EXTRA_NAME"
        val EXTRA_PHONE = "EXTRA_PHONE"
        val EXTRA_REWARD_ID = "EXTRA_REWARD_ID"
        val EXTRA_SEC = "EXTRA_SEC"
    }

    private var rewardCode: ActDataModel.RewardCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_code)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_up)
        (findViewById(R.id.text_app_bar_title) as TextView).setText(R.string.title_reward_code)

        (findViewById(R.id.text_reward_name) as TextView).text = intent.getStringExtra(EXTRA_NAME)
        (findViewById(R.id.text_reward_phone) as TextView).text = intent.getStringExtra(EXTRA_PHONE)

        // A missing id extra falls back to 0; if no code is found, the code text is left empty and
        // the countdown shows the expired text.
        rewardCode = ActDataModel.instance.getRewardCode(intent.getIntExtra(EXTRA_REWARD_ID, 0))
        (findViewById(R.id.text_reward_code) as TextView).text = rewardCode?.code
        showCountdown(rewardCode?.expire_sec ?: 0)
        rewardCode?.timerListener = this
    }

    override fun onTimerChange(sec: Int) {
        // Each tick is posted to the UI thread before the TextView is touched, whatever thread the
        // timer calls from.
        runOnUiThread { showCountdown(sec) }
    }

    private fun showCountdown(sec: Int) {
        val countdown = findViewById(R.id.text_reward_countdown) as TextView
        if (sec > 0) {
            // Splits the seconds into minutes and seconds, so 125 gives 2 and 5; zero or less
            // shows the expired text instead.
            countdown.text = getString(R.string.msg_reward_code_countdown, sec / 60, sec % 60)
        } else {
            countdown.setText(R.string.title_reward_redeem_expired)
        }
    }

    override fun onDestroy() {
        // The check keeps a later screen that took over the same code's listener from being
        // unhooked.
        if (rewardCode?.timerListener == this) rewardCode?.timerListener = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
