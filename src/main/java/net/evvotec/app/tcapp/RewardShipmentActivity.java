/*
 * Collects a delivery address for redeeming one reward, or, when started in profile-only mode,
 * edits the member's own profile. The form can be filled from either of two sources: the member
 * profile fetched through AppDataModel, or a separate shipment address held by ActDataModel. Each
 * fetch callback clicks the active source's button to refill the form. Filling the form loads
 * provinces, and each province or city selection loads the next list, restoring earlier choices by
 * name. Send validates the form, may update the profile, stores the shipment address, and only
 * after that succeeds submits the redemption.
 */
package net.evvotec.app.tcapp;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.ThaiAddressServer;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.City;
import net.evvotec.app.tcapp.WebAPIs.datamodel.District;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Member;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Province;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.WebAPIs.request.GetCityRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetDistrictRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetMemberInfoRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetRedeemRewardRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetCityResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetDistrictResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetProvinceResponse;
import net.evvotec.app.tcapp.WebAPIs.response.SetMemberInfoResponse;
import net.evvotec.app.tcapp.WebAPIs.response.SetRedeemRewardResponse;
import net.evvotec.app.tcapp.adapter.BasicSpinnerAdapter;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardShipmentActivity extends AppCompatActivity implements View.OnClickListener, CommonAppInterface {
	/**
	 * Carries the Reward as JSON. onCreate parses it with dates in "yyyy-MM-dd HH:mm:ss" form.
	 */
	public static final String EXTRA_REWARD_JSON = "EXTRA_REWARD_JSON";
	/**
	 * When true, setupProfileMode hides the shipment controls and Send, and shows Save instead.
	 */
	public static final String EXTRA_PROFILE_ONLY = "EXTRA_PROFILE_ONLY";

	private static final String TAG = "RewardShipment";
	/**
	 * Values of mShipmentAddressType. They pick which source the form shows and which address
	 * checkAndSubmitRedeemRequest stores.
	 */
	private static final int SELECT_ADDRESS_TYPE_PROFILE = 0;
	private static final int SELECT_ADDRESS_TYPE_SHIPMENT = 1;

	/**
	 * Stays null if the extra is missing or fails to parse, and checkAndSubmitRedeemRequest then
	 * refuses to redeem.
	 */
	private Reward mCurrentRewardItem;

	private int mShipmentAddressType = SELECT_ADDRESS_TYPE_PROFILE;
	private AQuery aq;

	/**
	 * Null until its fetch succeeds. onResume and the source buttons retry while it is null.
	 */
	private Member mMemberProfile;
	/**
	 * Comes from ActDataModel, or is replaced by a snapshot of the form whenever the user leaves
	 * or submits the shipment source.
	 */
	private Member mShipmentProfile;

	/**
	 * Spinner positions, where 0 is the hint row, so position p refers to list entry p - 1.
	 */
	private int selectedCityIndex = 0;
	private int selectedDistrictIndex = 0;
	private int selectedProvinceIndex = 0;

	private BasicSpinnerAdapter mSpinnerAdapterCity;
	private BasicSpinnerAdapter mSpinnerAdapterDistrict;
	private BasicSpinnerAdapter mSpinnerAdapterProvince;
	private Spinner mSpinnerCity;
	private Spinner mSpinnerDistrict;
	private Spinner mSpinnerProvince;

	/**
	 * Trimmed form values refreshed by isRequireShipmentFieldsOK and isProfileInfoChanged.
	 * storeProfileInfoToWs sends them, so one of those must run first.
	 */
	private String firstName = "";
	private String lastName = "";
	private String contactAddress = "";
	private String postCode = "";
	private String phoneNumber = "";
	/**
	 * Names chosen in the spinners or taken from a loaded Member. The find methods match on them
	 * after each list loads, and they are what requests send.
	 */
	private String selectedCityName = "";
	private String selectedDistrictName = "";
	private String selectedProvinceName = "";

	/**
	 * Mirror the spinner items without the hint row. Each is rebuilt whenever its fetch responds.
	 */
	private List<City> cityList = new ArrayList<>();
	private List<District> districtList = new ArrayList<>();
	private List<Province> provinceList = new ArrayList<>();

	private City selectedCity = new City();
	private District selectedDistrict = new District();
	private Province selectedProvince = new Province();

	private Boolean isProfileOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is locked on every device except large tablets.
		if (!Utils.isTabletLarge(this)) {
			Utils.lockDeviceOrientation(this);
		}
		setContentView(R.layout.activity_reward_shipment);

		Utils.hideSoftKeyboard(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra is read in its own try, so a bad reward JSON still lets the profile-only
			// flag be read.
			try {
				String jsonString = extras.getString(EXTRA_REWARD_JSON);
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				mCurrentRewardItem = gson.fromJson(jsonString, Reward.class);
			} catch (Exception ex) {
				Utils.logError(TAG, ex);
			}
			try {
				isProfileOnly = extras.getBoolean(EXTRA_PROFILE_ONLY);
			} catch (Exception ex) {
				Utils.logError(TAG, ex);
			}
		}
		aq = new AQuery(this);

		aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
			}
		});

		MyApplication.applyViewGroupFont((RelativeLayout) findViewById(R.id.container), MyApplication.FONT_FAMILY_MAIN);
		aq.id(R.id.button_close).clicked(this);
		aq.id(R.id.button_send).clicked(this);
		aq.id(R.id.button_reward_profile_address).clicked(this);
		aq.id(R.id.button_reward_shipment_address).clicked(this);

		// Spinners must exist before any fetch callback reaches updateUiAddressForm.
		// setupProfileMode runs last so its Save listener is added after the other buttons.
		setupSpinners();
		setupDefaultRewardAddressButton();
		setupProfileMode();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only missing data is fetched, so returning to the screen keeps what the form already
		// shows. Each fetch's callback re-clicks the active source button to fill the form.
		if (mMemberProfile == null) {
			fetchProfileData();
		}
		if (mShipmentProfile == null) {
			fetchShipmentData();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action dismisses the warning bar, and Home behaves like Back.
		hideWarning();
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_reward_profile_address: {
				// Leaving the shipment source snapshots the form into mShipmentProfile, so
				// switching back restores those edits.
				if (mShipmentAddressType == SELECT_ADDRESS_TYPE_SHIPMENT) {
					rememberShipmentAddress();
				}
				mShipmentAddressType = SELECT_ADDRESS_TYPE_PROFILE;
				aq.id(R.id.button_reward_profile_address).getButton().setActivated(true);
				aq.id(R.id.button_reward_shipment_address).getButton().setActivated(false);
				// If the profile is not loaded yet, the form is cleared now. The fetch callback
				// clicks this button again to fill it.
				if (mMemberProfile == null) {
					fetchProfileData();
				}
				updateUiAddressForm(mMemberProfile);
				break;
			}
			// The profile form is not snapshotted here. Switching back refills from
			// mMemberProfile.
			case R.id.button_reward_shipment_address: {
				mShipmentAddressType = SELECT_ADDRESS_TYPE_SHIPMENT;
				aq.id(R.id.button_reward_profile_address).getButton().setActivated(false);
				aq.id(R.id.button_reward_shipment_address).getButton().setActivated(true);
				if (mShipmentProfile == null) {
					fetchShipmentData();
				}
				updateUiAddressForm(mShipmentProfile);
				break;
			}
			// Only shown and wired in profile-only mode. Validation also refreshes the snapshot
			// fields that storeProfileInfoToWs sends.
			case R.id.button_save: {
				if (!isRequireShipmentFieldsOK()) {
					showAlertDialog(R.string.title_reward_redeem_required_fields,
						R.string.msg_reward_redeem_required_fields);
					return;
				}
				storeProfileInfoToWs();

				break;
			}
			case R.id.button_send: {
				if (!isRequireShipmentFieldsOK()) {
					showAlertDialog(R.string.title_reward_redeem_required_fields,
						R.string.msg_reward_redeem_required_fields);
					return;
				}
				// The shipment snapshot is taken after validation, so it holds exactly the checked
				// form.
				if (mShipmentAddressType == SELECT_ADDRESS_TYPE_SHIPMENT) {
					rememberShipmentAddress();
				}
				// The profile update is enqueued and not awaited. The redemption below starts
				// right away, whatever its result.
				if (mShipmentAddressType == SELECT_ADDRESS_TYPE_PROFILE && isProfileInfoChanged()) {
					storeProfileInfoToWs();
				}
				checkAndSubmitRedeemRequest();
				break;
			}
			case R.id.button_close: {
				finish();
				break;
			}
		}
	}

	/**
	 * The Save listener is attached only here, so Save does nothing outside profile-only mode.
	 */
	private void setupProfileMode() {
		if (!isProfileOnly) {
			return;
		}

		aq.id(R.id.title_reward_shipment).gone();
		aq.id(R.id.button_reward_profile_address).gone();
		aq.id(R.id.button_reward_shipment_address).gone();
		aq.id(R.id.button_send).gone();

		aq.id(R.id.button_save).visible();
		aq.id(R.id.button_save).clicked(this);
	}

	/**
	 * Syncs the two toggle buttons' activated state with mShipmentAddressType, which starts as the
	 * profile source.
	 */
	private void setupDefaultRewardAddressButton() {
		if (mShipmentAddressType == SELECT_ADDRESS_TYPE_PROFILE) {
			aq.id(R.id.button_reward_profile_address).getButton().setActivated(true);
			aq.id(R.id.button_reward_shipment_address).getButton().setActivated(false);
		} else if (mShipmentAddressType == SELECT_ADDRESS_TYPE_SHIPMENT) {
			aq.id(R.id.button_reward_profile_address).getButton().setActivated(false);
			aq.id(R.id.button_reward_shipment_address).getButton().setActivated(true);
		}
	}

	private void setupSpinners() {
		mSpinnerAdapterCity = new BasicSpinnerAdapter(this);
		mSpinnerAdapterDistrict = new BasicSpinnerAdapter(this);
		mSpinnerAdapterProvince = new BasicSpinnerAdapter(this);
		mSpinnerCity = aq.id(R.id.spinner_shipment_city).getSpinner();
		mSpinnerDistrict = aq.id(R.id.spinner_shipment_district).getSpinner();
		mSpinnerProvince = aq.id(R.id.spinner_shipment_province).getSpinner();
		mSpinnerCity.setAdapter(mSpinnerAdapterCity);
		mSpinnerDistrict.setAdapter(mSpinnerAdapterDistrict);
		mSpinnerProvince.setAdapter(mSpinnerAdapterProvince);

		// Picking a province loads that province's cities. Picking the hint clears the city
		// spinner.
		aq.id(R.id.spinner_shipment_province).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Selection events that fire before provinces arrive, such as the setSelection(0)
				// in updateUiAddressForm, are ignored.
				if (provinceList.isEmpty()) {
					return;
				}
				// Position 3, for example, selects provinceList.get(2), because the adapter's
				// first row is the hint.
				if (position > 0) {
					selectedProvinceIndex = position;
					selectedProvince = position > 0 ? provinceList.get(position - 1) : new Province();
					selectedProvinceName = selectedProvince.getProvinceName();
					if (selectedProvince.getProvinceId() != null) {
						// The id is a string parsed to int. A non-numeric id throws
						// NumberFormatException here.
						fetchCityData(Integer.parseInt(selectedProvince.getProvinceId()));
					}
				}
				if (position == 0) {
					mSpinnerAdapterCity.setData(null);
					mSpinnerCity.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The same cascade one level down: a city loads its districts, and the hint clears the
		// district spinner.
		aq.id(R.id.spinner_shipment_city).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (cityList.isEmpty()) {
					return;
				}
				if (position > 0) {
					selectedCityIndex = position;
					selectedCity = position > 0 ? cityList.get(position - 1) : new City();
					selectedCityName = selectedCity.getCityName();
					if (selectedCity.getCityId() != null) {
						fetchDistrictData(Integer.parseInt(selectedCity.getCityId()));
					}
				}
				if (position == 0) {
					mSpinnerAdapterDistrict.setData(null);
					mSpinnerDistrict.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Districts are the last level, so a choice is only recorded and nothing more is loaded.
		aq.id(R.id.spinner_shipment_district).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (districtList.isEmpty()) {
					return;
				}
				if (position > 0) {
					selectedDistrictIndex = position;
					selectedDistrict = position > 0 ? districtList.get(position - 1) : new District();
					selectedDistrictName = selectedDistrict.getDistrictName();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Shows the working bar and hands the GetMember call and callback to AppDataModel rather than
	 * enqueuing it here.
	 */
	private void fetchProfileData() {
		showWorkingBar();

		GetMemberInfoRequest requestBody = new GetMemberInfoRequest(Globals.getFirebaseUID());
		Call<GetMemberInfoResponse> webCall = WebAppServer.INSTANCE.createService().GetMember(requestBody);

		Callback<GetMemberInfoResponse> callback = new Callback<GetMemberInfoResponse>() {
			@Override
			public void onResponse(@NonNull Call<GetMemberInfoResponse> call,
				@NonNull Response<GetMemberInfoResponse> response) {
				hideWorkingBar();
				// An HTTP error or empty body leaves mMemberProfile null with no warning, so a
				// later resume or button tap retries.
				if (!response.isSuccessful() || response.body() == null) {
					return;
				}
				mMemberProfile = response.body().getMsgDesc();
				// The simulated click refills the form through the normal onClick path, but only
				// while the profile source is still active.
				if (mShipmentAddressType == SELECT_ADDRESS_TYPE_PROFILE) {
					aq.id(R.id.button_reward_profile_address).click();
				}
			}

			@Override
			public void onFailure(@NonNull Call<GetMemberInfoResponse> call, @NonNull Throwable t) {
				hideWorkingBar();
				warningConnectionFailed();
			}
		};
		AppDataModel.Companion.getInstance().getMember(webCall, callback);
	}

	/**
	 * Clears the member data AppDataModel holds, then requests it again with a callback that does
	 * nothing. This activity's mMemberProfile is not updated.
	 */
	private void clearAndFetchProfileData() {
		GetMemberInfoRequest requestBody = new GetMemberInfoRequest(Globals.getFirebaseUID());
		Call<GetMemberInfoResponse> webCall = WebAppServer.INSTANCE.createService().GetMember(requestBody);

		Callback<GetMemberInfoResponse> callback = new Callback<GetMemberInfoResponse>() {
			@Override
			public void onResponse(@NonNull Call<GetMemberInfoResponse> call,
				@NonNull Response<GetMemberInfoResponse> response) {
			}

			@Override
			public void onFailure(@NonNull Call<GetMemberInfoResponse> call, @NonNull Throwable t) {
			}
		};
		AppDataModel.Companion.getInstance().clearGetMember();
		AppDataModel.Companion.getInstance().getMember(webCall, callback);
	}

	/**
	 * On failure mShipmentProfile stays null, so the next resume or shipment-button tap tries
	 * again.
	 */
	private void fetchShipmentData() {
		ActDataModel.Companion.getInstance().getShipmentAddress(new ActDataModel.ShipmentAddressCallback() {
			@Override
			public void onSuccess(@NotNull Member member) {
				mShipmentProfile = member;
				if (mShipmentAddressType == SELECT_ADDRESS_TYPE_SHIPMENT) {
					aq.id(R.id.button_reward_shipment_address).click();
				}
			}

			@Override
			public void onFailed(@NotNull Member member) {

			}
		});
	}

	/**
	 * Takes no request body. A response without provinces clears the list and spinner, and a
	 * transport failure leaves both unchanged.
	 */
	private void fetchProvinceData() {
		ThaiAddressServer.INSTANCE.createThaiAddressService().getProvince().enqueue(new Callback<GetProvinceResponse>() {
			@Override
			public void onResponse(@NonNull Call<GetProvinceResponse> call,
				@NonNull Response<GetProvinceResponse> response) {
				provinceList.clear();
				if ((response.body() != null) && (response.body().getProvinces() != null)) {
					provinceList.addAll(response.body().getProvinces());
				}
				List<String> provinceItems = new ArrayList<>();
				for (Province province : provinceList) {
					provinceItems.add(province.getProvinceName());
				}

				mSpinnerAdapterProvince.setData(provinceItems);
				// Runs after the list is rebuilt. setSelection then fires the province listener,
				// which loads cities and keeps the cascade going.
				findSelectedProvinceInfo();
				mSpinnerProvince.setSelection(selectedProvinceIndex);
			}

			@Override
			public void onFailure(@NonNull Call<GetProvinceResponse> call, @NonNull Throwable t) {
			}
		});
	}

	/**
	 * Same pattern as provinces. findSelectedCityInfo decides whether the stored city survives for
	 * this province.
	 */
	private void fetchCityData(int provinceId) {
		GetCityRequest requestBody = new GetCityRequest(provinceId);

		ThaiAddressServer.INSTANCE.createThaiAddressService().getCity(requestBody).
			enqueue(new Callback<GetCityResponse>() {
				@Override
				public void onResponse(@NonNull Call<GetCityResponse> call, @NonNull Response<GetCityResponse> response) {
					cityList.clear();
					if ((response.body() != null) && (response.body().getCities() != null)) {
						cityList.addAll(response.body().getCities());
					}
					List<String> cityItems = new ArrayList<>();
					for (City city : cityList) {
						cityItems.add(city.getCityName());
					}

					mSpinnerAdapterCity.setData(cityItems);
					findSelectedCityInfo();
					mSpinnerCity.setSelection(selectedCityIndex);
				}

				@Override
				public void onFailure(@NonNull Call<GetCityResponse> call, @NonNull Throwable t) {
				}
			});
	}

	/**
	 * Last step of the cascade. The selection restores the stored district if its name is in the
	 * new list.
	 */
	private void fetchDistrictData(int cityId) {
		GetDistrictRequest requestBody = new GetDistrictRequest(cityId);

		ThaiAddressServer.INSTANCE.createThaiAddressService().getDistrict(requestBody).
			enqueue(new Callback<GetDistrictResponse>() {
				@Override
				public void onResponse(@NonNull Call<GetDistrictResponse> call,
					@NonNull Response<GetDistrictResponse> response) {
					districtList.clear();
					if ((response.body() != null) && (response.body().getDistricts() != null)) {
						districtList.addAll(response.body().getDistricts());
					}
					List<String> districtItems = new ArrayList<>();
					for (District district : districtList) {
						districtItems.add(district.getDistrictName());
					}

					mSpinnerAdapterDistrict.setData(districtItems);
					findSelectedDistrictInfo();
					mSpinnerDistrict.setSelection(selectedDistrictIndex);
				}

				@Override
				public void onFailure(@NonNull Call<GetDistrictResponse> call, @NonNull Throwable t) {
				}
			});
	}

	/**
	 * Case-insensitive name match. A match on the third province gives index 3, because the hint
	 * is at 0. With no match the index is 0 and selectedProvince keeps its old value.
	 */
	private void findSelectedProvinceInfo() {
		selectedProvinceIndex = 0;
		int index = 1; //index zero is a default hint
		for (Province fetchedProvince : provinceList) {
			if (fetchedProvince.getProvinceName().equalsIgnoreCase(selectedProvinceName)) {
				selectedProvince = fetchedProvince;
				selectedProvinceIndex = index;
				break;
			}
			index++;
		}
	}

	private void findSelectedCityInfo() {
		selectedCityIndex = 0;
		int index = 1; //index zero is a default hint
		for (City fetchedCity : cityList) {
			if (fetchedCity.getCityName().equalsIgnoreCase(selectedCityName)) {
				selectedCity = fetchedCity;
				selectedCityIndex = index;
				break;
			}
			index++;
		}
		// Without a match the stored city and district names belong to another province. They are
		// cleared so they are neither submitted nor matched against the new district list.
		if (selectedCityIndex == 0) {
			selectedCityName = "";
			selectedDistrictName = "";
		}
	}

	private void findSelectedDistrictInfo() {
		selectedDistrictIndex = 0;
		int index = 1; //index zero is a default hint
		for (District fetchedDistrict : districtList) {
			if (fetchedDistrict.getDistrictName().equalsIgnoreCase(selectedDistrictName)) {
				selectedDistrict = fetchedDistrict;
				selectedDistrictIndex = index;
				break;
			}
			index++;
		}
	}

	private void rememberShipmentAddress() {
		mShipmentProfile = buildFormAddress();
	}

	/**
	 * Uses the raw, untrimmed field text plus the spinner names. The five empty strings fill
	 * fields this form does not collect, and the last argument stamps the current date via
	 * Utils.formatXmlDate.
	 */
	private Member buildFormAddress() {
		return new Member(Globals.getFirebaseUID(),
			aq.id(R.id.text_shipment_first_name).getText().toString(),
			aq.id(R.id.text_shipment_last_name).getText().toString(),
			Globals.getUserDSPName(),
			"",
			"",
			"",
			"",
			"",
			aq.id(R.id.text_shipment_phone).getText().toString(),
			aq.id(R.id.text_shipment_post_code).getText().toString(),
			selectedDistrictName,
			selectedCityName,
			selectedProvinceName,
			aq.id(R.id.text_shipment_address).getText().toString(),
			Utils.formatXmlDate(new Date()));
	}

	/**
	 * Resets every spinner to the hint first. Null clears the text fields and spinner data.
	 * Otherwise the text is filled and the names are stored so the province reload can restore the
	 * selections.
	 */
	private void updateUiAddressForm(Member memberInfo) {
		mSpinnerProvince.setSelection(0);
		mSpinnerCity.setSelection(0);
		mSpinnerDistrict.setSelection(0);

		if (memberInfo == null) {
			aq.id(R.id.text_shipment_first_name).text("");
			aq.id(R.id.text_shipment_last_name).text("");
			aq.id(R.id.text_shipment_address).text("");
			aq.id(R.id.text_shipment_post_code).text("");
			aq.id(R.id.text_shipment_phone).text("");
			mSpinnerAdapterProvince.setData(null);
			mSpinnerAdapterCity.setData(null);
			mSpinnerAdapterDistrict.setData(null);
		} else {
			aq.id(R.id.text_shipment_first_name).text(memberInfo.getFirstName());
			aq.id(R.id.text_shipment_last_name).text(memberInfo.getLastName());
			aq.id(R.id.text_shipment_address).text(memberInfo.getContactAddress());
			aq.id(R.id.text_shipment_post_code).text(memberInfo.getZip());
			aq.id(R.id.text_shipment_phone).text(memberInfo.getPhoneNo());

			selectedProvinceName = memberInfo.getProvince();
			selectedCityName = memberInfo.getCity();
			selectedDistrictName = memberInfo.getDistrict();
		}

		// Always reloads provinces, which starts the province, city and district cascade whether
		// or not a member was given.
		fetchProvinceData();
	}

	/**
	 * Returns false when no profile is loaded, so Send then skips the profile update. It also
	 * refreshes the snapshot fields storeProfileInfoToWs reads.
	 */
	private boolean isProfileInfoChanged() {
		if (mMemberProfile == null) {
			return false;
		}
		firstName = aq.id(R.id.text_shipment_first_name).getText().toString().trim();
		lastName = aq.id(R.id.text_shipment_last_name).getText().toString().trim();
		contactAddress = aq.id(R.id.text_shipment_address).getText().toString().trim();
		postCode = aq.id(R.id.text_shipment_post_code).getText().toString().trim();
		phoneNumber = aq.id(R.id.text_shipment_phone).getText().toString().trim();

		// The form is trimmed but stored values are not. A stored name with a trailing space
		// therefore counts as a change.
		return !firstName.equals(mMemberProfile.getFirstName()) ||
			!lastName.equals(mMemberProfile.getLastName()) ||
			!contactAddress.equals(mMemberProfile.getContactAddress()) ||
			!postCode.equals(mMemberProfile.getZip()) ||
			!phoneNumber.equals(mMemberProfile.getPhoneNo()) ||
			!selectedProvinceName.equals(mMemberProfile.getProvince()) ||
			!selectedCityName.equals(mMemberProfile.getCity()) ||
			!selectedDistrictName.equals(mMemberProfile.getDistrict());
	}

	/**
	 * "+66" becomes "0" before every "+" is removed. The reverse order would leave "66…" behind.
	 * Spaces are kept. "081-234-5678" gives "0812345678", which is valid at length 10.
	 * "081-234-567" gives 9 digits starting "08", which fails. "02-123-4567" gives 9 digits, which
	 * passes.
	 */
	private boolean isValidPhoneNumber(String phone) {
		String resultPhone = phone.trim().replace("-", "")
			.replace("+66", "0")
			.replace("+", "")
			.replace("(", "")
			.replace(")", "");
		if (resultPhone.startsWith("08")) {
			if (resultPhone.length() < 10) {
				return false;
			}
		}
		return resultPhone.length() >= 9;
	}

	/**
	 * Refreshes the snapshot fields and marks empty or invalid fields with "required". Only four
	 * fields get an error mark, and the returned result comes from
	 * Member.Companion.isRequireShipmentOK over all eight values, not from those marks.
	 */
	private boolean isRequireShipmentFieldsOK() {
		//remember profile temporarily
		firstName = aq.id(R.id.text_shipment_first_name).getText().toString().trim();
		lastName = aq.id(R.id.text_shipment_last_name).getText().toString().trim();
		contactAddress = aq.id(R.id.text_shipment_address).getText().toString().trim();
		postCode = aq.id(R.id.text_shipment_post_code).getText().toString().trim();
		phoneNumber = aq.id(R.id.text_shipment_phone).getText().toString().trim();

		// Post code and the spinner names get no error mark, even though they are part of the
		// returned check.
		aq.id(R.id.text_shipment_first_name).getEditText().setError(TextUtils.isEmpty(firstName) ? "required" : null);
		aq.id(R.id.text_shipment_last_name).getEditText().setError(TextUtils.isEmpty(lastName) ? "required" : null);
		aq.id(R.id.text_shipment_address).getEditText().setError(TextUtils.isEmpty(contactAddress) ? "required" : null);
		aq.id(R.id.text_shipment_phone).getEditText()
			.setError(!isValidPhoneNumber(phoneNumber) ? "required" : null);

		return Member.Companion.isRequireShipmentOK(firstName, lastName, contactAddress,
			selectedProvinceName, selectedCityName, selectedDistrictName, postCode, phoneNumber);
	}

	/**
	 * Outside profile-only mode it does nothing, so during redemption the profile update's outcome
	 * is never shown.
	 */
	private void setMemberInfoProfileOnly(boolean success) {
		if (!isProfileOnly) {
			return;
		}
		if (success) {
			Globals.showMessageOK(RewardShipmentActivity.this,
				R.string.msg_update_profile_success,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
		} else {
			showAlertDialog(R.string.title_reward_redeem_failed,
				R.string.msg_reward_redeem_connection_failed_try_again);
		}
	}

	/**
	 * Returns silently when no profile is loaded, so in profile-only mode Save then shows no
	 * dialog.
	 */
	private void storeProfileInfoToWs() {
		if (mMemberProfile == null) {
			return;
		}
		ServiceInterface serviceInterface = WebAppServer.INSTANCE.createService();
		SetMemberInfoRequest requestBody = new SetMemberInfoRequest();

		requestBody.setFirebaseUid(Globals.getFirebaseUID());
		requestBody.setFirstName(firstName);
		requestBody.setLastName(lastName);
		requestBody.setContactAddress(contactAddress);
		requestBody.setProvince(selectedProvinceName);
		requestBody.setCity(selectedCityName);
		requestBody.setDistrict(selectedDistrictName);
		requestBody.setZip(postCode);
		requestBody.setPhoneNo(phoneNumber);

		// Fields the form does not edit are copied from the loaded profile so the update keeps
		// them.
		requestBody.setDspName(mMemberProfile.getDspName());
		requestBody.setPhotoUri(mMemberProfile.getPhotoUri());
		requestBody.setFlgGender(mMemberProfile.getFlgGender());
		requestBody.setIdcard(mMemberProfile.getIdCard());
		if (mMemberProfile.getBirthDate() != null) {
			// Only the first 10 characters of the birth date are sent. A shorter string throws
			// StringIndexOutOfBoundsException.
			requestBody.setDteBirth(mMemberProfile.getBirthDate().substring(0, 10));
		}

		showWorkingBar();
		serviceInterface.SetMember(requestBody).enqueue(new Callback<SetMemberInfoResponse>() {
			@Override
			public void onResponse(@NonNull Call<SetMemberInfoResponse> call,
				@NonNull Response<SetMemberInfoResponse> response) {
				hideWorkingBar();
				// An HTTP error status reports an error, like a transport failure.
				if (!response.isSuccessful()) {
					setMemberInfoProfileOnly(false);
					return;
				}
				// Refreshes AppDataModel's member data after a successful save. mMemberProfile
				// here keeps the old values.
				clearAndFetchProfileData();
				setMemberInfoProfileOnly(true);
			}

			@Override
			public void onFailure(@NonNull Call<SetMemberInfoResponse> call, @NonNull Throwable t) {
				hideWorkingBar();
				setMemberInfoProfileOnly(false);
			}
		});
	}

	/**
	 * Redemption runs in two stages. The chosen address is stored through ActDataModel, and only
	 * its onSuccess sends the redeem request.
	 */
	private void checkAndSubmitRedeemRequest() {

		if (mCurrentRewardItem == null) {
			showAlertDialog(R.string.title_reward_redeem_failed,
				R.string.msg_reward_invalid_info_try_again);
			return;
		}

		// Ensures the active source has data. The earlier guard on mCurrentRewardItem also covers
		// sendSubmitRedeemRequest, which reads it without checking.
		if (((mShipmentAddressType == SELECT_ADDRESS_TYPE_PROFILE) && (mMemberProfile == null)) ||
			((mShipmentAddressType == SELECT_ADDRESS_TYPE_SHIPMENT) && (mShipmentProfile == null))) {
			showAlertDialog(R.string.title_reward_redeem_failed,
				R.string.msg_update_shipment_invalid_info);
			return;
		}

		ActDataModel.ShipmentAddressCallback callback = new ActDataModel.ShipmentAddressCallback() {
			@Override
			public void onSuccess(@NotNull Member member) {
				hideWorkingBar();
				sendSubmitRedeemRequest();
			}

			@Override
			public void onFailed(@NotNull Member member) {
				hideWorkingBar();
				showAlertDialog(R.string.title_reward_redeem_failed,
					R.string.msg_update_shipment_address_failed);
			}
		};

		showWorkingBar();
		// For the profile source the address is rebuilt from the form, so edits since loading are
		// included. The shipment source uses the snapshot taken in onClick.
		if ((mShipmentAddressType == SELECT_ADDRESS_TYPE_PROFILE) && (mMemberProfile != null)) {
			ActDataModel.Companion.getInstance().storeShipmentAddress(buildFormAddress(), callback);
		} else if (mShipmentProfile != null) {
			ActDataModel.Companion.getInstance().storeShipmentAddress(mShipmentProfile, callback);
		} else {
			showAlertDialog(R.string.title_reward_redeem_failed,
				R.string.msg_update_shipment_invalid_info);
		}
	}

	/**
	 * Sends the member's UID with the reward's id and point value, as read from the parsed reward.
	 */
	private void sendSubmitRedeemRequest() {
		SetRedeemRewardRequest requestBody = new SetRedeemRewardRequest(
			Globals.getFirebaseUID(),
			mCurrentRewardItem.getRewardId(),
			mCurrentRewardItem.getPoint());

		Call<SetRedeemRewardResponse> webCall =
			WebAppServer.INSTANCE.createService().redeemForReward(requestBody);

		showWorkingBar();
		webCall.enqueue(new Callback<SetRedeemRewardResponse>() {
			@Override
			public void onResponse(@NonNull Call<SetRedeemRewardResponse> call,
				@NonNull Response<SetRedeemRewardResponse> response) {
				hideWorkingBar();
				// An HTTP error or empty body only hides the bar, with no dialog. A body code of 0
				// means success and any other code shows the failure dialog.
				if (!response.isSuccessful() || response.body() == null) {
					return;
				}
				if (response.body().getCode() != 0) {
					showAlertDialog(R.string.title_reward_redeem_failed,
						R.string.msg_reward_redeem_failed_try_again);
					return;
				}

				Globals.showMessageOK(RewardShipmentActivity.this,
					R.string.msg_reward_redeem_success,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// This result code signals a completed redemption to the calling
							// activity.
							setResult(Globals.RESULT_CODE_REWARD_REDEEM_SUCCESS);
							finish();
						}
					});
			}

			@Override
			public void onFailure(@NonNull Call<SetRedeemRewardResponse> call, @NonNull Throwable t) {
				hideWorkingBar();
				showAlertDialog(R.string.title_reward_redeem_failed,
					R.string.msg_reward_redeem_connection_failed_try_again);
			}
		});
	}

	/**
	 * Tints the spinner orange each time it is shown. The null check covers a layout without that
	 * progress bar.
	 */
	public void showWorkingBarIndeterminate() {
		aq.id(R.id.progressbar_indeterminate).visible();
		if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
			aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().
				setColorFilter(getResources().getColor(R.color.color_orange),
					PorterDuff.Mode.SRC_IN);
		}
	}

	public void hideWorkingBarIndeterminate() {
		aq.id(R.id.progressbar_indeterminate).gone();
	}

	@Override
	public void warningNoConnection() {
		aq.id(R.id.text_warning).text(R.string.title_device_offline);
		aq.id(R.id.warning_bar).visible();
	}

	@Override
	public void warningConnectionFailed() {
		// Reports the offline message when the device has no network, and a generic connection
		// failure otherwise.
		if (!Utils.isNetworkOnline(this)) {
			warningNoConnection();
		} else {
			aq.id(R.id.text_warning).text(R.string.title_connection_failed);
			aq.id(R.id.warning_bar).visible();
		}
	}

	@Override
	public void hideWarning() {
		// Uses invisible rather than gone, so the bar keeps its space in the layout.
		aq.id(R.id.warning_bar).invisible();
	}

	@Override
	public void showWorkingBar() {
		// Shows both the indeterminate spinner and the loading bar. hideWorkingBar removes both.
		showWorkingBarIndeterminate();
		aq.id(R.id.progressbar_loading).visible();
	}

	@Override
	public void hideWorkingBar() {
		hideWorkingBarIndeterminate();
		aq.id(R.id.progressbar_loading).gone();
	}

	@Override
	public void showAlertDialog(int titleResId, int titleMsgId) {
		Utils.showAlertDialog(this, titleResId, titleMsgId);
	}

	@Override
	public void showAlertDialog(int titleResId, String titleMsg) {
		Utils.showAlertDialog(this, titleResId, titleMsg);
	}
}
