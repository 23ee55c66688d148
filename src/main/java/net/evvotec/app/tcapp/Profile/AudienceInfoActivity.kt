/*
 * Runs three fragments in login_container: equipment, then dishes, then interests. The callbacks
 * copy each step's choices into the fields and fix up the defaults, and the last step sends
 * SetMemberEquipment and then AddMemberInterested. showFirstStep, onAudienceInfoClose and
 * onAudienceInfoSaved are open, so LoginActivity can change where the flow starts and how it ends.
 */
package net.evvotec.app.tcapp.Profile

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.Login.LoginDishFragment
import net.evvotec.app.tcapp.Login.LoginEquipment2Fragment
import net.evvotec.app.tcapp.Login.LoginInterestedFragment
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.Dish
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberInterestedRequest
import net.evvotec.app.tcapp.WebAPIs.request.SetMemberEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.response.AddMemberInterestedResponse
import net.evvotec.app.tcapp.WebAPIs.response.SetMemberEquipmentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The member's audience info (request 1003, extra AUDIENCE_INFO): the Login equipment, dish and
 * interest screens in edit mode, saved with SetMemberEquipment and AddMemberInterested. LoginActivity
 * runs the same steps in login mode for a new member.
 */
open class AudienceInfoActivity : AppCompatActivity(),
        LoginEquipment2Fragment.OnEquipment2FragmentInteractionListener,
        LoginDishFragment.OnLoginDishFragmentInteractionListener,
        LoginInterestedFragment.OnInterestedFragmentInteractionListener {

    /**
     * These hold the ids chosen in earlier steps until the final save.
     */
    private var brands = ArrayList<Int>()
    private var stbs = ArrayList<Int>()
    private var stbDefault = 0
    private var dishs = ArrayList<Int>()
    private var dishDefault = 0

    /**
     * Passed to every step's fragment; LoginActivity overrides it with true.
     */
    protected open val loginMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A restored activity gets its fragments back from the FragmentManager, so the first step
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showFirstStep()
        }
    }

    protected open fun showFirstStep() = showEquipment()

    protected fun showEquipment() {
        val equipment = LoginEquipment2Fragment.newInstance()
        equipment.isLoginMode = loginMode
        // The equipment step has no back stack entry, so Back from the dish step returns to it,
        // and Back from here leaves the activity.
        supportFragmentManager.beginTransaction().replace(R.id.login_container, equipment).commitAllowingStateLoss()
    }

    protected open fun onAudienceInfoClose() = finish()

    protected open fun onAudienceInfoSaved() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onEquipment2FragmentClose() = onAudienceInfoClose()

    override fun onEquipment2FragmentNext(brands: ArrayList<Int>, stbs: ArrayList<Int>, stbNames: ArrayList<String>, stbDefaultID: Int, dishs: ArrayList<Dish>, dishDefaultID: Int) {
        // The lists are copied, so later changes to the fragment's lists don't reach the saved
        // choices.
        this.brands = ArrayList(brands)
        this.stbs = ArrayList(stbs)
        // A default outside the chosen boxes becomes the first chosen one: boxes [5, 7] with
        // default 9 give 5; with no boxes the given default is kept.
        this.stbDefault = if (!stbs.contains(stbDefaultID) && stbs.isNotEmpty()) stbs[0] else stbDefaultID
        // The dish default is checked against the chosen dishes only in the next step, once they
        // are known.
        this.dishDefault = dishDefaultID
        val dish = LoginDishFragment.newInstance(dishs)
        dish.isLoginMode = loginMode
        supportFragmentManager.beginTransaction().replace(R.id.login_container, dish).addToBackStack(null).commit()
    }

    override fun onDishFragmentClose() = onAudienceInfoClose()

    override fun onDishFragmentNext(dishs: ArrayList<Int>, dishNames: ArrayList<String>) {
        this.dishs = ArrayList(dishs)
        // Dishes [3] with default 4 make the default 3; with no dishes the default stays.
        if (!dishs.contains(dishDefault) && dishs.isNotEmpty()) dishDefault = dishs[0]
        val interested = LoginInterestedFragment.newInstance()
        interested.isLoginMode = loginMode
        supportFragmentManager.beginTransaction().replace(R.id.login_container, interested).addToBackStack(null).commit()
    }

    override fun onInterestedFragmentClose() = onAudienceInfoClose()

    override fun onInterestedFragmentNext(dataArray: ArrayList<ProgramType>) {
        findViewById<View>(R.id.progressbar_loading).visibility = View.VISIBLE
        val uid = Globals.getFirebaseUID()
        // Only types whose selected is "1" are sent, and null ids are dropped.
        val interests = ArrayList(dataArray.filter { it.selected == "1" }.mapNotNull { it.program_type_id })
        val service = WebAppServer.createService()
        // Equipment is saved first, and the interests call starts only after it succeeds.
        service.SetMemberEquipment(SetMemberEquipmentRequest(uid, brands, stbs, stbDefault, dishs, dishDefault)).enqueue(object : Callback<SetMemberEquipmentResponse> {
            override fun onResponse(call: Call<SetMemberEquipmentResponse>, response: Response<SetMemberEquipmentResponse>) {
                // An HTTP error status, a missing body or a non-zero msgCode all count as failure.
                if (!response.isSuccessful || response.body()?.msgCode != 0) {
                    failed()
                    return
                }
                service.AddMemberInterested(AddMemberInterestedRequest(uid, interests)).enqueue(object : Callback<AddMemberInterestedResponse> {
                    // RESULT_OK, or the override, follows only when both calls succeeded.
                    override fun onResponse(call: Call<AddMemberInterestedResponse>, response: Response<AddMemberInterestedResponse>) = if (response.isSuccessful && response.body()?.msgCode == 0) onAudienceInfoSaved() else failed()

                    override fun onFailure(call: Call<AddMemberInterestedResponse>, t: Throwable) = failed()
                })
            }

            override fun onFailure(call: Call<SetMemberEquipmentResponse>, t: Throwable) = failed()
        })
    }

    /**
     * The interests screen stays open, so pressing next again sends both calls once more;
     * equipment may already have been saved.
     */
    protected fun failed() {
        findViewById<View>(R.id.progressbar_loading).visibility = View.GONE
        Toast.makeText(this, R.string.title_connection_failed, Toast.LENGTH_LONG).show()
    }
}
