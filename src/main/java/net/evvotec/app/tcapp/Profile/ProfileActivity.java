/*
 * Runs the profile editing screen: it binds a ProfileActivityViewModel to the layout and rebuilds
 * the province, district or city spinner each time the view model reports that list changed. Each
 * spinner choice is written back to the view model. Tapping the profile image opens the camera
 * through CameraController. The picked photo comes back in onActivityResult, where it is rotated
 * from its EXIF data and its path is stored in the view model. Both the gender buttons and each
 * spinner are set once more 500 ms later, from the view model's state at that moment.
 */
package net.evvotec.app.tcapp.Profile;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.List;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.CameraController;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.TCAnalytic;
import net.evvotec.app.tcapp.WebAPIs.datamodel.City;
import net.evvotec.app.tcapp.WebAPIs.datamodel.District;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Province;
import net.evvotec.app.tcapp.databinding.ActivityProfileEditBinding;
import net.evvotec.util.BaseActivity;
import net.evvotec.util.BaseViewModel;
import net.evvotec.util.Utils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ProfileActivity extends BaseActivity {
    private ActivityProfileEditBinding binding;
    private ProfileActivityViewModel viewModel;
    private TCAnalytic mTCAnalytic;

    @Override
    public BaseViewModel initViewModel() {
        // The view model gets this activity as its context; onCreate uses the field after
        // super.onCreate, so it must already have been assigned through this method by then.
        viewModel = new ProfileActivityViewModel(this);
        return viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked on every device except large tablets, which can still rotate.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit);
        binding.setViewModel(viewModel);
        // The binding field is assigned and holds the view model before init runs.
        // onViewModelPropertyChanged dereferences binding, so any list-change notification raised
        // by init needs this order.
        viewModel.init();
        binding.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraController.launchCamera(ProfileActivity.this);
            }
        });

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        mTCAnalytic.sendScreens(getString(R.string.screen_edit_profile));

        // Apply the gender selection once the view model has been populated
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the lookup or button update throws, the fallback checks male and unchecks
                // female, so one of the two buttons always ends up checked.
                try {
                    if (viewModel.isMale()) {
                        binding.femaleButton.setChecked(false);
                        binding.maleButton.setChecked(true);
                    } else {
                        binding.femaleButton.setChecked(true);
                        binding.maleButton.setChecked(false);
                    }
                } catch (Exception e) {
                    binding.femaleButton.setChecked(false);
                    binding.maleButton.setChecked(true);
                }
            }
        }, 500);

    }

    /**
     * Builds a label array that runs in step with the view model's city list, so spinner position
     * i stands for cityList index i. The selection listener indexes getCityList() again at
     * selection time. A new adapter and listener replace the old ones on each call.
     */
    private void initCitySpinner() {
        List<City> cityList = this.viewModel.getCityList();
        String[] cityLabel = new String[cityList.size()];
        for (int i = 0; i < cityList.size(); i++) {
            cityLabel[i] = cityList.get(i).getCityName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, cityLabel);
        binding.citySpinner.setAdapter(adapter);
        binding.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setSelectedCity(viewModel.getCityList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no row selected, the view model's selected city is cleared to null.
                viewModel.setSelectedCity(null);
            }
        });
        // setSelection also fires onItemSelected, which writes that city back through
        // setSelectedCity. The delayed call then reselects by selectedCityName, so the choice read
        // 500 ms later wins over this immediate one.
        binding.citySpinner.setSelection(viewModel.getCitySelectIndex(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = viewModel.getCitySelectIndex(viewModel.selectedCityName);
                binding.citySpinner.setSelection(selectedIndex, true);
            }
        }, 500);
    }

    /**
     * Follows the same pattern as the city spinner for districts: a parallel label array, a
     * listener that writes the chosen District or null, and an immediate selection followed by one
     * 500 ms later by selectedDistrictName.
     */
    private void initDistrictSpinner() {
        List<District> districtList = this.viewModel.getDistrictList();
        String[] districtLabel = new String[districtList.size()];
        for (int i = 0; i < districtList.size(); i++) {
            districtLabel[i] = districtList.get(i).getDistrictName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, districtLabel);
        binding.districtSpinner.setAdapter(adapter);
        binding.districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setSelectedDistrict(viewModel.getDistrictList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                viewModel.setSelectedDistrict(null);
            }
        });

        binding.districtSpinner.setSelection(viewModel.getDistrictSelectIndex(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = viewModel.getDistrictSelectIndex(viewModel.selectedDistrictName);
                binding.districtSpinner.setSelection(selectedIndex, true);
            }
        }, 500);
    }

    /**
     * Follows the same pattern for provinces. Province, district and city are rebuilt
     * independently, each only when its own list property changes.
     */
    private void initProvinceSpinner() {
        List<Province> provinceList = this.viewModel.getProvinceList();
        String[] provinceLabel = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            provinceLabel[i] = provinceList.get(i).getProvinceName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, provinceLabel);
        binding.provinceSpinner.setAdapter(adapter);
        binding.provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setSelectedProvince(viewModel.getProvinceList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                viewModel.setSelectedProvince(null);
            }
        });

        binding.provinceSpinner.setSelection(viewModel.getProvinceSelectIndex(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = viewModel.getProvinceSelectIndex(viewModel.selectedProvinceName);
                binding.provinceSpinner.setSelection(selectedIndex, true);
            }
        }, 500);
    }

    @Override
    protected void onViewModelPropertyChanged(int propertyId) {
        super.onViewModelPropertyChanged(propertyId);
        // Binding property ids of the province, district and city lists
        switch (propertyId) {
            // A notification for any other property id only reaches the base class handler, called
            // above, and changes no spinner here.
            case BR.provinceList:
                initProvinceSpinner();
                break;

            case BR.districtList:
                initDistrictSpinner();
                break;

            case BR.cityList:
                initCitySpinner();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage turns the raw activity result into these callbacks. Picker errors are ignored,
        // so the current image stays unchanged.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is used. It is rotated by its EXIF orientation before
                // its path is handed to the view model, so the stored image shows upright.
                Utils.rotateImageExif(imageFiles.get(0));
                viewModel.setImageUrl(imageFiles.get(0).getPath());
            }
        });
    }

}
