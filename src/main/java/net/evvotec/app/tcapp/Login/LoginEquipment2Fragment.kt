/*
 * Shows a screen where the user picks equipment brands and set-top-box models, filled from the
 * member-equipment web service. The fragment hands the chosen IDs, names, defaults and dishes to
 * its host activity. Views are bound in onActivityCreated, and only then does loadEquipment start
 * its asynchronous request. The response callback fills the shared lists (brands, BrandIDList, STB
 * lists, dishs) and builds both adapters. After that, clicks in either adapter replace those
 * lists, and the next button reports their current contents. The host activity must implement
 * OnEquipment2FragmentInteractionListener, or attaching fails.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.Brand
import net.evvotec.app.tcapp.WebAPIs.datamodel.Dish
import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment
import net.evvotec.app.tcapp.WebAPIs.datamodel.STB
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberEquipmentResponse
import net.evvotec.lib.CommonAppInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginEquipment2Fragment : Fragment(), View.OnClickListener
{
    private val TAG = "LoginEquipment2Fragment"

    internal var mEquipmentTextView: TextView? = null
    internal var mTitle1TextView: TextView? = null
    internal var mTitle2TextView: TextView? = null
    internal var mCloseBtn: ImageButton? = null
    internal var mNextButton: Button? = null
    // Must be set before onActivityCreated runs. It decides the title, whether the close button
    // shows, and whether an empty UID is sent. The response callback also reads it to decide
    // whether every brand is forced to checked.
    var isLoginMode = true

    internal var mBrandRecyclerView: RecyclerView? = null
    internal var mModelRecyclerView: RecyclerView? = null

    internal var brandAdapter: BrandListAdapter? = null
    internal var stbAdapter: STBList2Adapter? = null


    // IDs of the selected brands. The response fills it from each brand's is_checked, and a brand
    // click replaces the whole list with the adapter's list. GetMySTBList filters by it.
    var BrandIDList = ArrayList<Int>( )

    // Kept parallel with STBNameList, so the name at index i belongs to the ID at index i. Both
    // are refilled from checked STBs on load and replaced together on an STB click.
    var STBIDList = ArrayList<Int>( )
    var STBNameList = ArrayList<String>( )
    // Taken from the last STB with flg_default == 1 among brands the server marked checked. It
    // stays 0 when none matches.
    var STBDefaultID = 0

    // Index 0 always holds a placeholder Brand with id 0 and null stbs. The server's brands follow
    // it.
    val brands = ArrayList<Brand>( )
    internal var mEquipmentData: Equipment? = null

    // Copy of the server's dish list. dishDefaultID is the last dish whose flg_default is 1, or 0
    // if none is.
    var dishs = ArrayList<Dish>( )
    var dishDefaultID = 0

    // Host activity, set in onAttach and cleared in onDetach. onClick does nothing while it is
    // null.
    private var mListener: OnEquipment2FragmentInteractionListener? = null


    private var mTCAnalytic: TCAnalytic? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    // Only inflates the layout. The child views are looked up later in onActivityCreated, once the
    // fragment's view is available.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_login_equipment2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // +++++++++++++++++++++++++++++++++++++++++
        // initialize UI Component
        // +++++++++++++++++++++++++++++++++++++++++
        mCloseBtn = this.view!!.findViewById<View>(R.id.closeBtn) as ImageButton
        mEquipmentTextView = this.view!!.findViewById<View>(R.id.equipmentTextView) as TextView
        mTitle1TextView = this.view!!.findViewById<View>(R.id.title1TextView) as TextView
        mTitle2TextView = this.view!!.findViewById<View>(R.id.title2TextView) as TextView

        mBrandRecyclerView = this.view!!.findViewById<View>(R.id.recycler1View) as RecyclerView
        mModelRecyclerView = this.view!!.findViewById<View>(R.id.recycler2View) as RecyclerView

        mNextButton = this.view!!.findViewById<View>(R.id.nextButton) as Button


        // Stays empty in login mode. In edit mode it becomes the signed-in user's Firebase UID,
        // which is then sent in the equipment request.
        var uid = ""

        if (this.isLoginMode)
        {
            mEquipmentTextView!!.text = "CHOOSE EQUIPMENT"
            mCloseBtn!!.visibility = View.GONE
        }
        else
        {
            mEquipmentTextView!!.text = "EDIT EQUIPMENT"
            mCloseBtn!!.visibility = View.VISIBLE

            uid = Globals.getFirebaseUID( )

        }



        mEquipmentTextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM, Typeface.NORMAL)
        mTitle1TextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM, Typeface.ITALIC)
        mTitle2TextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD, Typeface.NORMAL)
        mNextButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT, Typeface.NORMAL)

        // Brands scroll in one horizontal row, and models show as a vertical grid of three
        // columns.
        mBrandRecyclerView!!.layoutManager = GridLayoutManager(this.activity, 1, GridLayoutManager.HORIZONTAL, false)
        mModelRecyclerView!!.layoutManager = GridLayoutManager(this.activity, 3, GridLayoutManager.VERTICAL, false)


        // +++++++++++++++++++++++++++++++++++++++++
        // initialize Items
        // +++++++++++++++++++++++++++++++++++++++++
        loadEquipment(uid)



        // +++++++++++++++++++++++++++++++++++++++++
        // assign listener
        // +++++++++++++++++++++++++++++++++++++++++
        mCloseBtn!!.setOnClickListener(this)
        mNextButton!!.setOnClickListener(this)



        // +++++++++++++++++++++++++++++++++++++++++
        // Screen tracking
        // +++++++++++++++++++++++++++++++++++++++++
        mTCAnalytic = this.activity?.let { TCAnalytic.getInstant(it) }

        // The screen is only tracked when the fragment has an activity, because mTCAnalytic stays
        // null otherwise.
        mTCAnalytic?.sendScreens(getString(R.string.screen_stb))

    }


    override fun onClick(v: View?) {
        if (v == null) return

        when (v.id) {
            R.id.closeBtn -> if (mListener != null) {
                mListener!!.onEquipment2FragmentClose( )
            }

            R.id.nextButton ->
                if (mListener != null)
                {
                    // With no brand selected, any leftover STB selection is dropped, so the
                    // listener gets empty STB lists and default 0. Dishes are still passed
                    // unchanged.
                    if( BrandIDList.size  == 0 )
                    {
                        STBIDList.clear( )
                        STBNameList.clear( )
                        STBDefaultID = 0
                    }

                    mListener!!.onEquipment2FragmentNext( BrandIDList , STBIDList , STBNameList , STBDefaultID , dishs , dishDefaultID )
                }
        }

    }


    // Runs asynchronously. The working bar is shown if the activity implements CommonAppInterface,
    // and both callbacks hide it again before doing anything else.
    fun loadEquipment(fUID:String )
    {
        val request = GetMemberEquipmentRequest(fUID)
        val call: Call<GetMemberEquipmentResponse> = WebAppServer.createService( ).GetMemberEquipment(request)

        if (this.activity is CommonAppInterface) {
            (this.activity as CommonAppInterface).showWorkingBar( )
        }

        call.enqueue(object : Callback<GetMemberEquipmentResponse> {
            override fun onResponse(call: Call<GetMemberEquipmentResponse>?, response: Response<GetMemberEquipmentResponse>?) {
                if (this@LoginEquipment2Fragment.activity is CommonAppInterface) {
                    (this@LoginEquipment2Fragment.activity as CommonAppInterface).hideWorkingBar( )
                }

                // Success needs an HTTP success, msgCode 0 and a fragment that still has a
                // context. Any other case falls through to the error toast at the end of
                // onResponse.
                if (response!!.isSuccessful( ) && response.body( )?.msgCode == 0 && this@LoginEquipment2Fragment.context != null)
                {
                    // Throws if the body or msgDesc is null, even though msgCode was 0.
                    mEquipmentData = response.body( )?.msgDesc!!


                    // Only brands the server marks checked can supply the default STB. A later
                    // default overwrites an earlier one.
                    for (brand in mEquipmentData!!.brands!!)
                    {
                        if( brand.is_checked == 1)
                        {
                            for (stb in brand.stbs!!)
                            {
                                if (stb.flg_default == 1)
                                {
                                    STBDefaultID = stb.stb_id!!
                                }

                            }
                        }

                    }


                    dishs.clear()
                    for (dish in mEquipmentData!!.dishs!!)
                    {
                        dishs.add(dish)

                        if (dish.flg_default == 1)
                        {
                            dishDefaultID = dish.dish_id!!
                        }
                    }

                    brands.clear()
                    // The placeholder brand is checked in login mode and unchecked in edit mode.
                    // In edit mode the server brands keep their own is_checked values.
                    if( isLoginMode )
                    {
                        // in login mode every brand starts out checked
                        brands.add(Brand(0, "", null, "", 1))
                        for ((brand_id , brand_name , stbs , brand_image_url) in mEquipmentData!!.brands!! )
                        {
                            brands.add(Brand(brand_id , brand_name , stbs , brand_image_url , 1 ) )
                        }
                    }
                    else
                    {
                        brands.add(Brand(0, "", null, "", 0))
                        // Appends the server's Brand objects themselves after the placeholder,
                        // without rebuilding them.
                        mEquipmentData!!.brands!!.toCollection(brands)
                    }





                    if (this@LoginEquipment2Fragment.context != null)
                    {
                        brandAdapter = BrandListAdapter(this@LoginEquipment2Fragment.context!!, brands, object : BrandListAdapter.OnClickCallback {
                            override fun onItemClick(brand_id_list: ArrayList<Int>, position: Int) {

                                // Replaces the list reference rather than copying it, then
                                // rebuilds the model grid from the new brand set. This cast relies
                                // on the model adapter, which is set later in this same callback.
                                // Only an empty selection changes the button here.
                                BrandIDList = brand_id_list

                                (mModelRecyclerView!!.adapter as STBList2Adapter).setSTBList(GetMySTBList( ))

                                if( BrandIDList.size == 0 )
                                {
                                    mNextButton!!.text = "ไม่ทราบ >>"
                                    mNextButton!!.setBackgroundColor(Color.BLACK)
                                }
                            }
                        })

                        mBrandRecyclerView!!.adapter = brandAdapter

                    }

                    // Seeds BrandIDList from the checked flags. For example, in login mode with
                    // server brands 5 and 7, it becomes [0, 5, 7], since the placeholder is
                    // checked too.
                    for ((brand_id , brand_name , stbs , brand_image_url , is_checked) in brands )
                    {
                        if( is_checked == 1 )
                            BrandIDList.add(brand_id!!)
                    }


                    // Initial STB selection comes from each STB's own is_checked flag, limited to
                    // STBs of the selected brands.
                    val stbs = GetMySTBList( )
                    STBIDList.clear()
                    STBNameList.clear()
                    for (stb in stbs)
                    {
                        if( stb.is_checked == 1 )
                        {
                            STBIDList.add(stb.stb_id!!)
                            STBNameList.add(stb.stb_name!!)
                        }

                    }

                    // The button shows the black fallback label when no STB is checked. Otherwise
                    // it shows NEXT on the green background.
                    if( STBIDList.size == 0 )
                    {
                        mNextButton!!.text = "ไม่ทราบ >>"
                        mNextButton!!.setBackgroundColor(Color.BLACK)
                    }
                    else
                    {
                        mNextButton!!.text = "NEXT >>"
                        if ( context != null)
                            mNextButton!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_button_green_bg))
                    }

                    // Captured once as a non-null value, so the click callback below can resolve
                    // the green colour without rechecking the context.
                    val stbContext = this@LoginEquipment2Fragment.context
                    if (stbContext != null)
                    {
                        stbAdapter = STBList2Adapter(stbContext, stbs, object : STBList2Adapter.OnClickCallback {
                            override fun onItemClick(stb_id_list: ArrayList<Int>, stb_name_list: ArrayList<String>) {

                                // Both list references are swapped for the adapter's lists,
                                // keeping them parallel. The button label follows whether any STB
                                // remains selected.
                                STBIDList = stb_id_list
                                STBNameList = stb_name_list

                                if( STBIDList.size == 0 )
                                {
                                    mNextButton!!.text = "ไม่ทราบ >>"
                                    mNextButton!!.setBackgroundColor(Color.BLACK)
                                }
                                else
                                {
                                    mNextButton!!.text = "NEXT >>"
                                    mNextButton!!.setBackgroundColor(ContextCompat.getColor(stbContext, R.color.color_button_green_bg))
                                }
                            }
                        })

                        mModelRecyclerView!!.adapter = stbAdapter
                    }
                    // Returning here keeps a successful load from reaching the error toast below.
                    return
                }


                // The error toast appears only when a Firebase UID exists and the fragment still
                // has a context.
                if (Globals.getFirebaseUID( ).isNotEmpty() && this@LoginEquipment2Fragment.context != null)
                {
                    Toast.makeText(this@LoginEquipment2Fragment.context, R.string.msg_cannot_load_equipment, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GetMemberEquipmentResponse>?, t: Throwable?) {
                if (this@LoginEquipment2Fragment.activity is CommonAppInterface) {
                    (this@LoginEquipment2Fragment.activity as CommonAppInterface).hideWorkingBar( )
                }

                if (Globals.getFirebaseUID( ).isNotEmpty() && this@LoginEquipment2Fragment.context != null)
                {
                    Toast.makeText(this@LoginEquipment2Fragment.context, R.string.msg_cannot_load_equipment, Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    // Concatenates the STBs of every brand whose ID is in BrandIDList, in the order of brands,
    // into a new list. The placeholder's null stbs are skipped. For example, with brands [0: null,
    // 5: [a, b], 7: [c]] and BrandIDList [7, 5], the result is [a, b, c].
    fun GetMySTBList( ) : ArrayList<STB>
    {
        val mystbList = ArrayList<STB>( )
        for (( brand_id, _, stbs, _ ) in brands )
        {
            if ( BrandIDList.contains(brand_id) && stbs != null )
            {
                stbs.toCollection(mystbList)
            }
        }

        return mystbList
    }


    // Throws when the host does not implement the listener. If the context is null, the !! throws
    // a NullPointerException instead.
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is OnEquipment2FragmentInteractionListener)
        {
            mListener = context
        }
        else
        {
            throw RuntimeException(context!!.toString( ) + " must implement OnEquipment2FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        mListener = null
    }




    // Implemented by the host activity to receive the close and next actions from this screen.
    interface OnEquipment2FragmentInteractionListener
    {
        fun onEquipment2FragmentClose( )

        // Receives the fragment's own list objects, not copies.
        fun onEquipment2FragmentNext(brands: ArrayList<Int> , stbs: ArrayList<Int> , stbNames: ArrayList<String> , stbDefaultID:Int , dishs: ArrayList<Dish> , dishDefaultID:Int )
    }

    companion object
    {

        // Returns a fragment with isLoginMode left at true. Callers that want edit mode must set
        // it before the view is created.
        fun newInstance(): LoginEquipment2Fragment {
            return LoginEquipment2Fragment( )
        }
    }

}
