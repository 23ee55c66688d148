/*
 * Backs a profile editing screen with bindable fields: it loads the signed-in member's record from
 * the web app service, loads province, city and district lists from a separate address service,
 * and sends the edited record back. Each setter stores a value and fires a property-change
 * notification so bound views refresh. The three place lists are chained: choosing a province
 * loads its cities, choosing a city loads its districts, and each list starts with a "-- select
 * --" entry at index 0. Names from the member record are kept as strings and matched to list
 * positions by the index getters once the lists arrive. init must run before setMemberInfo,
 * because a local picture is uploaded to Firebase Storage through the reference init creates, and
 * only then is the record saved.
 */
package net.evvotec.app.tcapp.Profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.databinding.Bindable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.WebAPIs.base.ThaiAddressServer;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.City;
import net.evvotec.app.tcapp.WebAPIs.datamodel.District;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Member;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Province;
import net.evvotec.app.tcapp.WebAPIs.request.GetCityRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetDistrictRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetMemberInfoRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetCityResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetDistrictResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetProvinceResponse;
import net.evvotec.app.tcapp.WebAPIs.response.SetMemberInfoResponse;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.BaseViewModel;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the date picker's listener: onCalendarClick passes itself to the dialog, and
 * onDateSet receives the chosen date.
 */
public class ProfileActivityViewModel extends BaseViewModel implements DatePickerDialog.OnDateSetListener {

    /**
     * Package-visible fields read by the bindable getters. imageUrl holds either a remote URL or a
     * local file path, and setMemberInfo tells the two apart by the "http" prefix.
     */
    String imageUrl;
    String displayName;
    String firstName;
    String lastName;
    String address;
    String postCode;
    /**
     * Holds "M" or "F" as the record sends it; any other value, including null, makes both isMale
     * and isFemale false.
     */
    String flgGender;
    /**
     * Zero means no birth date is known. month counts from 1 to 12, unlike Calendar and
     * DatePickerDialog, which count from 0.
     */
    private int year = 0;
    private int month = 0;
    private int date = 0;
    /**
     * The current selections stay null until they are set. For the province only, a name match in
     * setSelectedProvinceIndex can also set them. setMemberInfo leaves out any selection that is
     * null.
     */
    private City selectedCity;
    private District selectedDistrict;
    private Province selectedProvince;
    /**
     * Loaded with the record and sent back unchanged on save unless their setters are called.
     */
    private String idCard;
    private String phoneNo;
    /**
     * Root of Firebase Storage, set by init; uploadProfilePicture builds the picture path under
     * it.
     */
    private StorageReference mStorageRef;

    /**
     * Lets setMemberInfo continue with the save once the picture has its download URL.
     */
    private interface UploadCallback {
        void uploadCompleted(String imageUrl);
    }

    /**
     * The same Activity passed to the base class. It is used to show and hide the working bar when
     * it implements CommonAppInterface, and to finish the screen in close.
     */
    private final Activity activity;

    public ProfileActivityViewModel(Activity context) {
        super(context);
        activity = context;
    }

    /**
     * Starts both network loads and then creates the storage root. The loads are asynchronous and
     * their callbacks may arrive in either order, which is why the province name match is tried in
     * both.
     */
    public void init() {
        fetchData();
        fetchProvinceData();
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Bindable
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        notifyPropertyChanged(BR.imageUrl);
    }

    @Bindable
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;

        notifyPropertyChanged(BR.displayName);
    }

    @Bindable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {

        this.firstName = firstName;

        notifyPropertyChanged(BR.firstName);
    }

    @Bindable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;

        notifyPropertyChanged(BR.lastName);
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;

        notifyPropertyChanged(BR.address);
    }

    @Bindable
    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;

        notifyPropertyChanged(BR.postCode);
    }

    /**
     * True only for exactly "M"; null or any other code gives false. isFemale works the same way
     * with "F".
     */
    @Bindable
    public boolean isMale() {
        return "M".equals(flgGender);
    }

    @Bindable
    public boolean isFemale() {
        return "F".equals(flgGender);
    }

    /**
     * false means female here, so this setter can never clear the gender.
     */
    @Deprecated
    public void setMale(boolean male) {
        if (male)
            setMale();
        else
            setFemale();
    }

    public void setMale() {
        setFlgGender("M");
    }

    public void setFemale() {
        setFlgGender("F");
    }

    /**
     * Both flags derive from this one field, so both must be notified for the two gender controls
     * to refresh.
     */
    public void setFlgGender(String flgGender) {
        this.flgGender = flgGender;

        notifyPropertyChanged(BR.male);
        notifyPropertyChanged(BR.female);
    }

    @Bindable
    public String getFlgGender() {
        return flgGender;
    }

    /**
     * Zero means unset and gives an empty string; otherwise the day is zero-padded to two digits,
     * so 7 becomes "07". getMonth works the same way.
     */
    @Bindable
    public String getDate() {
        if (date == 0)
            return "";

        return String.format("%02d", date);
    }

    @Bindable
    public String getMonth() {
        if (month == 0)
            return "";

        return String.format("%02d", month);
    }

    /**
     * No padding here: year 1990 gives "1990", and 0 gives an empty string.
     */
    @Bindable
    public String getYear() {
        if (year == 0)
            return "";

        return String.valueOf(year);
    }

    /**
     * Matches the server's birth date text, for example "1990-03-07 00:00:00".
     */
    final SimpleDateFormat birthDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Parses the server text and splits it into the three fields. Calendar months start at 0, so
     * March comes back as 2 and is stored as 3. Any failure, such as null or text without the time
     * part, is swallowed, leaving the previous values in place with no notification.
     */
    void setBirthDate(String dateString) {
        try {
            Date origDate = birthDateFormat.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(origDate);
            this.date = cal.get(Calendar.DAY_OF_MONTH);
            this.month = cal.get(Calendar.MONTH) + 1;
            this.year = cal.get(Calendar.YEAR);

            notifyPropertyChanged(BR.date);
            notifyPropertyChanged(BR.month);
            notifyPropertyChanged(BR.year);
        } catch (Exception e) {

        }
    }

    /**
     * Asks the web app service for the member with the current Firebase UID and copies the result
     * into the bindable fields. An unsuccessful response, an empty body, a null record or a
     * network failure leaves every field as it was.
     */
    public void fetchData() {
        GetMemberInfoRequest req = new GetMemberInfoRequest(Globals.getFirebaseUID());

        Call<GetMemberInfoResponse> call = WebAppServer.INSTANCE.createService().GetMember(req);
        call.enqueue(new Callback<GetMemberInfoResponse>() {
            @Override
            public void onResponse(Call<GetMemberInfoResponse> call, Response<GetMemberInfoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Member info = response.body().getMsgDesc();
                    if (info == null)
                        return;
                    setImageUrl(info.getPhotoUri());
                    // Kept so the old picture can be deleted from storage after a new one uploads.
                    originalImageUrl = info.getPhotoUri();
                    setAddress(info.getContactAddress());
                    setDisplayName(info.getDspName());
                    setLastName(info.getLastName());
                    setFirstName(info.getFirstName());
                    setFlgGender(info.getFlgGender());
                    setPostCode(info.getZip());
                    setIdCard(info.getIdCard());
                    setPhoneNo(info.getPhoneNo());
                    setBirthDate(info.getBirthDate());

                    if (info.getProvince() != null) {
                        // Only the names are stored here. The province is resolved when the list
                        // arrives, or here if it has already loaded, and the city and district are
                        // matched later by the index getters.
                        setSelectedProvinceWithName(info.getProvince());
                        setSelectedProvinceIndex();
                        notifyPropertyChanged(BR.provinceList);
                    }
                    // City and district are stored by name only; getCitySelectIndex and
                    // getDistrictSelectIndex match them once those lists load.
                    if (info.getCity() != null) {
                        setSelectedCityWithName(info.getCity());
                    }
                    if (info.getDistrict() != null) {
                        setSelectedDistrictWithName(info.getDistrict());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMemberInfoResponse> call, Throwable t) {

            }
        });
    }

    private void setSelectedCityWithName(String city) {
        selectedCityName = city;
    }

    private void setSelectedDistrictWithName(String district) {
        selectedDistrictName = district;
    }

    public void onMaleClick() {
        setMale();
    }

    public void onFemaleClick() {
        setFemale();
    }

    /**
     * Each list is cleared and refilled in place when its load gets a response, so the getters
     * keep returning the same object. After a load, index 0 holds the "-- select --" entry; before
     * one, the list is empty.
     */
    List<District> districtList = new ArrayList<>();
    List<City> cityList = new ArrayList<>();
    List<Province> provinceList = new ArrayList<>();

    /**
     * Names from the member record. The empty default does not match the prompt entry, so the
     * index getters fall back to 0 until a record sets them.
     */
    String selectedCityName = "";
    String selectedDistrictName = "";

    /**
     * Position of selectedProvince in provinceList. 0 is the prompt, and it is kept when no name
     * matches.
     */
    int selectedProvinceIndex = 0;
    String selectedProvinceName = "";

    /**
     * Loads all provinces. Any response, even an error or an empty body, resets the list to the
     * prompt plus whatever provinces came back. It then retries the name match, because the member
     * record may already have set selectedProvinceName. A network failure leaves the list
     * untouched.
     */
    private void fetchProvinceData() {
        Call<GetProvinceResponse> call = ThaiAddressServer.INSTANCE.createThaiAddressService().getProvince();
        call.enqueue(new Callback<GetProvinceResponse>() {
            @Override
            public void onResponse(Call<GetProvinceResponse> call, Response<GetProvinceResponse> response) {
                provinceList.clear();

                Province selectPrompt = new Province();
                selectPrompt.setProvinceId("0");
                selectPrompt.setProvinceName("-- select --");
                provinceList.add(selectPrompt);
                if (response.body() != null && response.body().getProvinces() != null)
                    provinceList.addAll(response.body().getProvinces());

                setSelectedProvinceIndex();
                notifyPropertyChanged(BR.provinceList);
            }

            @Override
            public void onFailure(Call<GetProvinceResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Runs after the province list loads and after the member record arrives, and matches by name,
     * ignoring case, against the name stored from the member record. If nothing matches, the
     * previous index and selectedProvince are kept.
     */
    private void setSelectedProvinceIndex() {
        int idx = 0;
        for (Province province : provinceList) {
            if (province.getProvinceName().equalsIgnoreCase(selectedProvinceName)) {
                selectedProvince = province;
                selectedProvinceIndex = idx;
                return;
            }
            idx++;
        }
    }

    /**
     * Loads the cities of one province and is called from setSelectedProvince. As with the
     * province load, any response rebuilds the list with the prompt first, while a failure changes
     * nothing. Matching the stored city name is left to getCitySelectIndex.
     */
    private void fetchCityData(int provinceId) {
        GetCityRequest req = new GetCityRequest(provinceId);

        Call<GetCityResponse> call = ThaiAddressServer.INSTANCE.createThaiAddressService().getCity(req);
        call.enqueue(new Callback<GetCityResponse>() {
            @Override
            public void onResponse(Call<GetCityResponse> call, Response<GetCityResponse> response) {
                cityList.clear();

                City selectPrompt = new City();
                selectPrompt.setCityId("0");
                selectPrompt.setCityName("-- select --");
                cityList.add(selectPrompt);
                if (response.body() != null && response.body().getCities() != null)
                    cityList.addAll(response.body().getCities());
                notifyPropertyChanged(BR.cityList);
            }

            @Override
            public void onFailure(Call<GetCityResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the districts of one city and is called from setSelectedCity. It rebuilds the list the
     * same way, prompt first, and matching the stored district name is left to
     * getDistrictSelectIndex.
     */
    private void fetchDistrictData(int cityId) {
        GetDistrictRequest req = new GetDistrictRequest(cityId);

        Call<GetDistrictResponse> call = ThaiAddressServer.INSTANCE.createThaiAddressService().getDistrict(req);
        call.enqueue(new Callback<GetDistrictResponse>() {
            @Override
            public void onResponse(Call<GetDistrictResponse> call, Response<GetDistrictResponse> response) {
                districtList.clear();

                District selectPrompt = new District();
                selectPrompt.setDistrictId("0");
                selectPrompt.setDistrictName("-- select --");
                districtList.add(selectPrompt);
                if (response.body() != null && response.body().getDistricts() != null)
                    districtList.addAll(response.body().getDistricts());
                notifyPropertyChanged(BR.districtList);
            }

            @Override
            public void onFailure(Call<GetDistrictResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Saves the edited profile. The request is built inside a Runnable so it can run either at
     * once or after the picture upload finishes. It reads the fields only when it runs, so a
     * freshly uploaded download URL is the one sent.
     */
    public void setMemberInfo() {
        if (activity instanceof CommonAppInterface) {
            CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
            commonAppInterface.showWorkingBar();
        }
        Runnable setMemberInfoFn = new Runnable() {
            @Override
            public void run() {
                SetMemberInfoRequest req = new SetMemberInfoRequest();
                req.setFirebaseUid(Globals.getFirebaseUID());
                req.setFirstName(getFirstName());
                req.setLastName(getLastName());
                req.setDspName(getDisplayName());
                req.setPhotoUri(getImageUrl());
                req.setFlgGender(getFlgGender());

                // Builds year-month-day from the getters: 1990, 3 and 7 give "1990-03-07", while
                // an unset date gives just "--".
                req.setDteBirth(getYear() + "-" + getMonth() + "-" + getDate());
                req.setIdcard(idCard);
                req.setPhoneNo(phoneNo);
                req.setZip(getPostCode());
                // Each place field is sent only when a selection exists; a null selection leaves
                // that request field unset.
                if (selectedDistrict != null)
                    req.setDistrict(selectedDistrict.getDistrictName()); // District
                if (selectedProvince != null)
                    req.setProvince(selectedProvince.getProvinceName());
                if (selectedCity != null)
                    req.setCity(selectedCity.getCityName());
                req.setContactAddress(getAddress());

                Call<SetMemberInfoResponse> call = WebAppServer.INSTANCE.createService().SetMember(req);
                call.enqueue(new Callback<SetMemberInfoResponse>() {
                    @Override
                    public void onResponse(Call<SetMemberInfoResponse> call, Response<SetMemberInfoResponse> response) {
                        if (activity instanceof CommonAppInterface) {
                            CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
                            commonAppInterface.hideWorkingBar();
                        }

                        // An HTTP error or an empty body only hides the bar, with no message. Code
                        // 0 counts as success and copies the sent display name and photo URL into
                        // Globals. Any other code shows the server's own text.
                        if (response.isSuccessful() && response.body() != null) {
                            String message = "";
                            if (response.body().getMsgCode() == 0) {
                                message = "อัพเดตโปรไฟล์สำเร็จ";

                                Globals.setUserDSPName(req.getDspName());
                                Globals.setUserProfileImg(req.getPhotoUri());
                            } else {
                                message = response.body().getMsgText();
                            }

                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SetMemberInfoResponse> call, Throwable t) {
                        Toast.makeText(context, "อัพเดตโปรไฟล์ผิดพลาด กรุณาลองใหม่ภายหลัง", Toast.LENGTH_LONG).show();
                        if (activity instanceof CommonAppInterface) {
                            CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
                            commonAppInterface.hideWorkingBar();
                        }
                    }
                });
            }
        };

        // A value starting with "http" is taken as an already uploaded picture and saved as is.
        // Any other non-empty value is treated as a local file that must be uploaded first. If the
        // upload fails, its failure listener hides the bar and the save never runs.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
            uploadProfilePicture(new UploadCallback() {
                @Override
                public void uploadCompleted(String newImageUrl) {
                    // Assigned directly, without a change notification, so that the request built
                    // next carries the download URL.
                    imageUrl = newImageUrl;
                    setMemberInfoFn.run();
                }
            });
        } else
            setMemberInfoFn.run();
    }

    @Bindable
    public List<District> getDistrictList() {
        return districtList;
    }

    @Bindable
    public List<City> getCityList() {
        return cityList;
    }

    @Bindable
    public List<Province> getProvinceList() {
        return provinceList;
    }

    public void setSelectedCity(City city) {
        selectedCity = city;
        fetchDistrictData(Integer.parseInt(city.getCityId()));
    }

    public void setSelectedDistrict(District district) {
        selectedDistrict = district;
    }

    public void setSelectedProvince(Province province) {
        selectedProvince = province;
        fetchCityData(Integer.parseInt(province.getProvinceId()));
    }

    public void setSelectedProvinceWithName(String name) {
        selectedProvinceName = name;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * Shrinks the local picture and uploads it under the user's folder. On success it deletes the
     * previous picture, updates the Firebase account photo and hands the download URL to the
     * callback. mStorageRef must already be set by init.
     */
    private void uploadProfilePicture(UploadCallback callback) {
        if (activity instanceof CommonAppInterface) {
            CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
            commonAppInterface.showWorkingBar();
        }

        // Decodes the picture and writes the result back over the same path. If anything fails,
        // the trace is printed and the file is uploaded as it was.
        try {
            File inputFile = new File(imageUrl);
            Bitmap bitmap = Utils.decodeUri(context, Uri.fromFile(inputFile), 200);
            File outf = new File(imageUrl);
            Utils.writeBitmapToFile(bitmap, outf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 14-digit timestamp gives each upload a new object name,
        // users/<uid>/img_profiles_<timestamp>.jpg, so the old picture has to be deleted
        // explicitly after success.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US);
        StorageReference profileImageRef = mStorageRef.child("users/" + Globals.getFirebaseUID() + "/img_profiles_" + dateFormatter.format(new Date()) + ".jpg");

        UploadTask uploadTask = profileImageRef.putFile(Uri.fromFile(new File(imageUrl)));

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // delete old picture
                try {
                    // Deletion is fired without waiting for its result. An original URL that
                    // cannot be turned into a storage reference throws here and is ignored, so the
                    // upload still counts as done.
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference deleteRef = storage.getReferenceFromUrl(originalImageUrl);
                    deleteRef.delete();
                } catch (Exception ignored) {
                }

                // The snapshot's download URL is the address that is both set on the account and
                // sent in the save.
                Uri imageUri = taskSnapshot.getDownloadUrl();
                String newImageUrl = imageUri.toString();
                updatePhotoUrl(imageUri.toString());

                callback.uploadCompleted(newImageUrl);

                if (activity instanceof CommonAppInterface) {
                    CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
                    commonAppInterface.hideWorkingBar();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if (activity instanceof CommonAppInterface) {
                            CommonAppInterface commonAppInterface = (CommonAppInterface) activity;
                            commonAppInterface.hideWorkingBar();
                        }
                        Toast.makeText(context, "ไม่สามารถอัพโหลดรูปประจำตัวได้", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private FirebaseAuth mAuth = null;
    private FirebaseAuth.AuthStateListener mAuthListener = null;
    private String originalImageUrl;

    @Override
    public void onCreate() {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" +
                            "\n" + user.getUid() +
                            "\n" + user.getDisplayName() +
                            "\n" + user.getEmail());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Log tag for the auth listener's messages.
     */
    private String TAG = "ProfileViewModel";

    /**
     * Sets the photo on the signed-in Firebase account; with nobody signed in, nothing happens. On
     * failure it shows the exception message, or an empty text when there is none. On success it
     * stores the new URL in Globals.
     */
    private void updatePhotoUrl(String imgUrl) {
        // Update profile
        FirebaseUser user;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        UserProfileChangeRequest.Builder profileUpdateBuilder = new UserProfileChangeRequest.Builder();
        profileUpdateBuilder.setPhotoUri(Uri.parse(imgUrl));
        user = auth.getCurrentUser();

        if (user != null) {
            user.updateProfile(profileUpdateBuilder.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        String errorMessage = task.getException() == null ? "" : task.getException().getMessage();
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Globals.setUserProfileImg(imgUrl);
                    }
                }
            });
        }
    }

    /**
     * Returns the index found by setSelectedProvinceIndex, or 0 when nothing matched.
     */
    public int getProvinceSelectIndex() {
        return selectedProvinceIndex;
    }

    /**
     * Returns the position of the stored city name in cityList, but only while the province at
     * selectedProvinceIndex has the same id as selectedProvince. Otherwise it returns 0, the
     * prompt; that includes the case where selectedProvince is still null and the comparison
     * throws. With cityList [prompt, A, B] and a stored name "b", it returns 2.
     */
    public int getCitySelectIndex() {
        try {
            if (provinceList.get(selectedProvinceIndex).getProvinceId().equals(selectedProvince.getProvinceId())) {
                for (int idx = 0; idx < cityList.size(); idx++)
                    if (cityList.get(idx).getCityName().equalsIgnoreCase(selectedCityName))
                        return idx;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Works the same way one level down. Both the province and the city found by
     * getCitySelectIndex must match the current selections by id before the district name is
     * searched. A null selectedCity throws inside the check and gives 0.
     */
    public int getDistrictSelectIndex() {
        try {
            if (provinceList.get(getProvinceSelectIndex()).getProvinceId().equals(selectedProvince.getProvinceId()) &&
                    cityList.get(getCitySelectIndex()).getCityId().equals(selectedCity.getCityId())) {
                for (int idx = 0; idx < districtList.size(); idx++)
                    if (districtList.get(idx).getDistrictName().equalsIgnoreCase(selectedDistrictName))
                        return idx;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * A case-insensitive search by name over the loaded list. It gives the first match, or 0, the
     * prompt position, when nothing matches or an entry with a null name makes the search throw.
     */
    public int getProvinceSelectIndex(String name) {
        try {
            for (int idx = 0; idx < provinceList.size(); idx++)
                if (provinceList.get(idx).getProvinceName().equalsIgnoreCase(name)) {
                    return idx;
                }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Same search over cityList, returning 0 when the name is absent or the list is still empty.
     */
    public int getCitySelectIndex(String name) {
        try {
            for (int idx = 0; idx < cityList.size(); idx++)
                if (cityList.get(idx).getCityName().equalsIgnoreCase(name)) {
                    return idx;
                }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Same search over districtList, returning 0 when the name is absent or the list is still
     * empty.
     */
    public int getDistrictSelectIndex(String name) {
        try {
            for (int idx = 0; idx < districtList.size(); idx++)
                if (districtList.get(idx).getDistrictName().equalsIgnoreCase(name)) {
                    return idx;
                }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Opens a date picker at the stored birth date. Each getter returns an empty string when
     * unset, parseInt throws on that, and the defaults 1990, 1 and 1 remain. The month is lowered
     * by one because the dialog counts from 0, so "03" opens on March.
     */
    public void onCalendarClick() {
        int year = 1990;
        try {
            year = Integer.parseInt(getYear());
        } catch (Exception ignored) {
        }
        int month = 1;
        try {
            month = Integer.parseInt(getMonth());
        } catch (Exception ignored) {
        }
        int dayOfMonth = 1;
        try {
            dayOfMonth = Integer.parseInt(getDate());
        } catch (Exception ignored) {
        }

        DatePickerDialog dpd = new DatePickerDialog(context, this, year, month - 1, dayOfMonth);
        dpd.show();
    }

    /**
     * Receives the dialog's 0-based month and stores it 1-based, so 11 becomes 12, then notifies
     * all three fields.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.date = day;
        this.month = month + 1;
        this.year = year;

        notifyPropertyChanged(BR.date);
        notifyPropertyChanged(BR.month);
        notifyPropertyChanged(BR.year);
    }

    /**
     * Ends the screen without saving.
     */
    public void close() {
        activity.finish();
    }
}
