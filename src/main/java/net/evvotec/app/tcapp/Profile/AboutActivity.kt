/*
 * Fills the profile screen from Globals and the server. Name and photo come from Globals, and the
 * equipment list comes from GetMemberEquipment; both are refreshed on every onResume, so edits
 * made on other screens show on return. models is the adapter's backing list, cleared and refilled
 * on each reply. Password change runs in a fragment added over the page; its save callback
 * reauthenticates with the stored email, then updates the password in Firebase and in Globals.
 */
package net.evvotec.app.tcapp.Profile

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.Login.AboutEquipmentAdapter
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberEquipmentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The signed-in member's page (drawer "profile"): name and photo, the equipment chosen (brands,
 * set-top boxes, dishes), and the ways to edit the profile, the audience info and the password.
 */
class AboutActivity : AppCompatActivity(), ProfileChangePasswordFragment.OnChangePasswordFragmentInteractionListener {

    /**
     * The adapter holds this same list, so refilling it and calling notifyDataSetChanged updates
     * the view.
     */
    private val models = ArrayList<AboutEquipmentModel>()
    private lateinit var adapter: AboutEquipmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_up)

        adapter = AboutEquipmentAdapter(this, models)
        val recyclerView = findViewById(R.id.recycler_view_equipment) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<View>(R.id.button_edit_profile).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        findViewById<View>(R.id.button_edit_equipment).setOnClickListener { Globals.startAudienceInfoActivity(this) }
        val changePassword = findViewById<View>(R.id.button_change_password)
        // Only email-and-password members can change the password, since reauthentication uses an
        // email credential.
        changePassword.visibility = if (Globals.getSignInProviderID() == Globals.PROVIDER_PASSWORD) View.VISIBLE else View.GONE
        changePassword.setOnClickListener {
            // add, not replace, keeps the profile beneath; the back stack entry lets popBackStack
            // or Back remove the fragment.
            supportFragmentManager.beginTransaction()
                    .add(R.id.about_container, ProfileChangePasswordFragment.newInstance()).addToBackStack(null).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        (findViewById(R.id.text_profile_name) as TextView).text = Globals.getUserDSPName()
        // With no stored photo URL nothing is loaded, and the layout's own image stays.
        if (Globals.getUserProfileImg().isNotEmpty()) {
            PicassoCache().getSharedInstance(this).load(Globals.getUserProfileImg()).into(findViewById(R.id.image_profile) as ImageView)
        }
        // The list is reloaded on every resume, so changes saved in the audience info screen
        // appear on return.
        loadEquipment()
    }

    /** Lists the brands, set-top boxes and dishes the member has checked. */
    private fun loadEquipment() {
        WebAppServer.createService().GetMemberEquipment(GetMemberEquipmentRequest(Globals.getFirebaseUID())).enqueue(object : Callback<GetMemberEquipmentResponse> {
            override fun onResponse(call: Call<GetMemberEquipmentResponse>, response: Response<GetMemberEquipmentResponse>) {
                // A missing body or msgDesc keeps the previous list.
                val equipment = response.body()?.msgDesc ?: return
                models.clear()
                // Order: each checked brand followed by its checked set-top boxes, then the
                // checked dishes. Brand A with box x checked and y not, brand B unchecked, and
                // dish D checked give A, x, D.
                equipment.brands?.filter { it.is_checked == 1 }?.forEach { brand ->
                    models.add(AboutEquipmentModel(brand.brand_name, brand.url_image, brand.brand_name))
                    // Boxes under an unchecked brand are never listed, even when they are checked.
                    brand.stbs?.filter { it.is_checked == 1 }?.forEach { models.add(AboutEquipmentModel(it.stb_name, it.url_image, it.stb_name)) }
                }
                equipment.dishs?.filter { it.is_checked == 1 }?.forEach { models.add(AboutEquipmentModel(it.dish_name, it.url_image, it.dish_name)) }
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<GetMemberEquipmentResponse>, t: Throwable) {
                Toast.makeText(this@AboutActivity, R.string.title_connection_failed, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onChangePasswordFragmentClose() {
        supportFragmentManager.popBackStack()
    }

    override fun onChangePasswordFragmentSave(currentPassord: String, newPassword: String) {
        // With no signed-in Firebase user nothing happens, and the fragment stays open.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        user.reauthenticate(EmailAuthProvider.getCredential(Globals.getEmail(), currentPassord)).continueWithTask { task ->
            if (!task.isSuccessful) throw task.exception!!
            user.updatePassword(newPassword)
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The stored password is kept in step with the one Firebase now holds.
                Globals.setPassword(newPassword)
                Toast.makeText(this, R.string.msg_password_changed, Toast.LENGTH_LONG).show()
                supportFragmentManager.popBackStack()
            } else {
                // Either failure, a wrong current password or a rejected new one, is shown as
                // Firebase's message, and the fragment stays open.
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
