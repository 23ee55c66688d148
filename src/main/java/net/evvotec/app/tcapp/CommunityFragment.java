/*
 * Shows a grid of communities fetched through FirebaseCloudServer and opens a community page when
 * one is tapped. onCreate builds the list and adapter, onActivityCreated attaches them to the
 * RecyclerView, and every onResume or onResumeFragment calls ReloadCommunityList. Its callback
 * routes to getProgramTypeOnResponse or getProgramTypeOnFailure. A good response rebuilds
 * mCommunityList in place, optionally keeping only joined communities, and hands it to the
 * adapter. The column count is set from orientation and tablet size at setup and again on each
 * configuration change.
 */
package net.evvotec.app.tcapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterfaceFirebase;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramTypeRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramTypeResponse;
import net.evvotec.app.tcapp.adapter.CommunityAdapter;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityFragment extends TabFragment implements View.OnClickListener, CommunityAdapter.OnCommunityItemClickListener, FragmentLifecycle {

    /**
     * Argument key under which newInstance stores the flag that onCreate reads back into
     * bShowYourCommunity.
     */
    private static final String ARG_PARAM_YOUR_COMMUNITY = "param1";

    private static final String TAG = "CommunityFragment";

    /**
     * When true, only items with a nonzero joined_flag are listed; it stays false if the fragment
     * has no arguments.
     */
    private boolean bShowYourCommunity;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private AQuery aq;

    private ImageView mImageAddCommunity;
    private TextView mTextAddCommunity;

    /**
     * Created once in onCreate and reused: each reload clears and refills this same list before
     * passing it to the adapter.
     */
    private List<CommunityItem> mCommunityList;
    private CommunityAdapter mAdapter;

    private static ServiceInterface service;

    static {
        service =  WebAppServer.INSTANCE.createService();
    }
    public CommunityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CommunityFragment.
     */
    public static CommunityFragment newInstance(boolean bYourCommunity, String param2) {
        CommunityFragment fragment = new CommunityFragment();
        // Only the boolean goes into the arguments; param2 is not stored.
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_YOUR_COMMUNITY, bYourCommunity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bShowYourCommunity = getArguments().getBoolean(ARG_PARAM_YOUR_COMMUNITY);
        }

        // The list and adapter exist before any view, so onActivityCreated can attach the adapter
        // and a response arriving early still finds a list to fill.
        mCommunityList = new ArrayList<>();
        mAdapter = new CommunityAdapter(getContext());
        mAdapter.setOnItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // getView() is the layout returned by onCreateView, so AQuery lookups below resolve inside
        // this fragment.
        aq = new AQuery(getView());

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_community);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);


        // Starts with 2 spans; updateGridLayoutColumn below replaces this with the value for the
        // current configuration.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        aq.id(R.id.textview_add_community).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The label and the icon both lead to onClick, which shows the same coming-soon snackbar.
        aq.id(R.id.textview_add_community).clicked(this);
        aq.id(R.id.icon_add_community).clicked(this);

        aq.id(R.id.panel_add_community).gone();

        updateGridLayoutColumn(getResources().getConfiguration());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the grid after returning from CommunityPageActivity.
        ReloadCommunityList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateGridLayoutColumn(newConfig);


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.icon_add_community:
            case R.id.textview_add_community:
                Utils.getSnackbar(getActivity(), R.string.title_coming_soon, 0, Snackbar.LENGTH_SHORT, null).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
        // Without an attached activity there is nothing to update, so no request is sent.
        if (getActivity() == null)
            return;
        ReloadCommunityList();

    }

    @Override
    public void onReSelected() {
        // Null until onActivityCreated runs, so a reselect before then does nothing.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onCommunityItemClick(View view, int position) {

        // Unboxes the Integer tag set on the item view; a missing or non-Integer tag throws here.
        int programTypeId = (int) view.getTag();
        String strCommunityName = getString(R.string.title_activity_community);
        int member_count = 0;
        // If this keyed tag is absent, the page opens with the generic title string, a member
        // count of 0 and a null CommunityItem extra.
        CommunityItem msg_desc = (CommunityItem) view.getTag(R.string.tag_id_community_item);
        if (msg_desc != null) {
            strCommunityName = msg_desc.community_name;
            member_count = msg_desc.member_count;
        }

        Intent intent = new Intent(getActivity(),CommunityPageActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE_ID", programTypeId);
        intent.putExtra("CommunityItem", msg_desc);
        intent.putExtra("EXTRA_COMMUNITY_NAME", strCommunityName);
        intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", member_count);
        startActivity(intent);
    }

    private void updateGridLayoutColumn(Configuration config) {
        // Guards calls from onConfigurationChanged that arrive before onActivityCreated created
        // the layout manager.
        if (getActivity() == null || mGridLayoutManager == null) return;

        // Portrait phone gives 2 and landscape phone gives 3; a large tablet adds one, so 3 in
        // portrait and 4 in landscape.
        int column = 2;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column = 3;
        }

        if (Utils.isTabletLarge(getActivity())) {
            column ++;
        }

        mGridLayoutManager.setSpanCount(column);
    }

    public void ReloadCommunityList() {

        Callback<GetProgramTypeResponse> callback =  new Callback<GetProgramTypeResponse>() {

            @Override
            public void onResponse(Call<GetProgramTypeResponse> call, Response<GetProgramTypeResponse> response) {
                getProgramTypeOnResponse ( call, response);

            }

            @Override
            public void onFailure(Call<GetProgramTypeResponse> call, Throwable t) {
                getProgramTypeOnFailure (call, t);
            }
        };

        // A fresh service and a request carrying the current Firebase UID are built on each
        // reload; AppDataModel receives the call and reports through the callback.
        ServiceInterfaceFirebase serviceFire = FirebaseCloudServer.INSTANCE.createService();
        GetProgramTypeRequest requestBody = new GetProgramTypeRequest(Globals.getFirebaseUID());
        Call<GetProgramTypeResponse> call = serviceFire.getCommunity(requestBody);
        AppDataModel.Companion.getInstance().getProgramType(requestBody, call, callback);

    }

    void getProgramTypeOnResponse ( Call<GetProgramTypeResponse> call, Response<GetProgramTypeResponse> response) {
        // The working bar is hidden whatever the outcome of the HTTP response.
        if (getActivity() instanceof  CommonAppInterface) {
            ((CommonAppInterface)getActivity()).hideWorkingBar();
        }

        if (response.isSuccessful() && response.body() != null) {
            if (getActivity() instanceof  CommonAppInterface) {
                ((CommonAppInterface)getActivity()).hideWarning();
            }

            try {
                // A nonzero message code returns early and leaves the previous list and visibility
                // as they were.
                if ((response.body().getMsgCode()) != 0)
                    return;

                List<ProgramType> msg_desc = response.body().getMsgDesc();
                // A null or empty list also keeps the old content instead of blanking the grid.
                if (msg_desc == null || msg_desc.size() == 0)
                    return;

                // The list is cleared only after the response has passed the checks above.
                mCommunityList.clear();

                CommunityItem mComItem;
                for (ProgramType it : msg_desc) {
                    // Entries without a program type id are skipped.
                    if (it.getProgram_type_id() ==null)
                        continue;

                    // Each conversion has its own try, so a bad entry is dropped and logged while
                    // the rest still load.
                    try {
                        mComItem = new CommunityItem(it);
                        // With bShowYourCommunity true, an item with joined_flag 0 is dropped and
                        // one with 1 is kept; with it false, every converted item is kept.
                        if (bShowYourCommunity == false || mComItem.joined_flag != 0) {
                            mCommunityList.add(mComItem);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "mCommunityList " + e.getMessage());
                    }
                }

                mAdapter.setData(mCommunityList);
                // An empty result after filtering hides the whole fragment view; a later reload
                // that returns items makes it visible again.
                if (getView() != null)
                    getView().setVisibility(mCommunityList.size() == 0 ? View.GONE : View.VISIBLE);

            }catch (Exception e) {
                // Any other exception is logged, and the adapter may then keep its old data.
                Utils.logError(TAG, e);
            }

        }
        else {
            // An unsuccessful status or empty body warns and empties the grid, but unlike the
            // filtered-empty case it leaves the view's visibility unchanged.
            if (getActivity() instanceof CommonAppInterface) {
                ((CommonAppInterface) getActivity()).warningConnectionFailed();
            }

            mCommunityList.clear();
            mAdapter.setData(mCommunityList);
        }

    }

    void getProgramTypeOnFailure(Call<GetProgramTypeResponse> call, Throwable t) {
        // A transport failure warns but keeps the current list, whereas an unsuccessful HTTP
        // response above clears it.
        if (getActivity() instanceof  CommonAppInterface) {
            ((CommonAppInterface)getActivity()).hideWorkingBar();
            ((CommonAppInterface)getActivity()).warningConnectionFailed();
        }

        t.printStackTrace();
    }


}
