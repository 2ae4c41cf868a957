/*
 * Shows a form for adding a car or editing one, checks it and sends it to a server with AQuery,
 * and can follow a new car with a photo upload. newInstance stores the model strings in the
 * arguments, and onCreate turns them into VehicleHelper entries. onCreateView builds the brand,
 * engine size and drivetrain choice lists, binds the widgets and, when setVehicle was called
 * first, fills the form in edit mode. onClick sends the add button to the create or update request
 * depending on whether vehicle is null, and sends the other fields to pick dialogs that write the
 * chosen label into the field. A camera or gallery picture is kept in vehicleImage and, after a
 * successful create, posted to the image URL for the id in the reply before the screen closes or
 * the tutorial opens.
 */
package com.draranor.app.vehicle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.apimanager.VehicleManager;
import com.draranor.app.helper.ImageHelper;
import com.draranor.app.helper.MiscData;
import com.draranor.app.model.Vehicle;
import com.draranor.app.vehicle.helper.VehicleHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCarFragment extends Fragment implements View.OnClickListener {
    /**
     * Used both as the startActivityForResult code for the camera and as the permission request
     * code, so onActivityResult and onRequestPermissionsResult each match on it.
     */
    final static int  REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery chooser; it must differ from the camera code so
     * onActivityResult can tell the two results apart.
     */
    final static int REQUEST_IMAGE_GALLERY = 2;
    /**
     * Bundle key under which newInstance stores the model strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "carModel";
    /**
     * Set in onAttach to the host activity and cleared in onDetach, so it is null whenever the
     * fragment is detached; onButtonPressed checks for that.
     */
    private OnFragmentInteractionListener mListener;
    private String[] carModel;
    /**
     * Built from carModel in onCreate; both the brand list and the model suggestions in the form
     * are taken from it.
     */
    private VehicleHelper[] carModels;

    /**
     * Null means the form creates a new car; a value set through setVehicle puts the form in edit
     * mode, which fills the fields and makes the add button send an update.
     */
    Vehicle vehicle;
    ImageView ivVehicle;
    Button btAdd;
    EditText etName;
    EditText etBrand;
    AutoCompleteTextView etModel;
    EditText etYearOfManufacture;
    EditText etEngineSize;
    EditText etHorsePower;
    EditText etDriveTrain;
    /**
     * Brand labels shown by pickBrand; the tapped entry is copied into etBrand by its index.
     */
    private String[] brands;
    /**
     * Labels for engine size ids 7 to 12, stored in that order in onCreateView, so dialog index 0
     * holds the label of id 7.
     */
    private String[] carEngineSizes;
    /**
     * Labels for drivetrain ids 1 to 5, with index 0 holding the label of id 1.
     */
    private String[] driveTrainCategory;

    /**
     * Stays null until a camera or gallery picture is chosen; after a successful create, a
     * non-null value starts the image upload instead of ending the flow.
     */
    Bitmap vehicleImage;
    ProgressBar progressBar;
    AQuery aQuery;


    public NewCarFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments survive recreation of the fragment by the framework, so onCreate can read the
     * array back each time.
     */
    public static NewCarFragment newInstance(String[] carModel) {
        NewCarFragment fragment = new NewCarFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PARAM1, carModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, carModel and carModels both stay null.
        if (getArguments() != null) {
            carModel = getArguments().getStringArray(ARG_PARAM1);
            carModels = VehicleHelper.getInstance(carModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_car, container, false);

        // The choice lists are built here, before the click listeners are attached below, so each
        // pick dialog has its items ready.
        brands = VehicleHelper.getBrands(carModels);
        // The six labels come from MiscData for the fixed ids 7 to 12; when the form is sent,
        // MiscData.getEngineSizeID turns the chosen label back into an id.
        carEngineSizes=new String[6];
        carEngineSizes[0]=MiscData.engineSizeNameById(getActivity(),7);
        carEngineSizes[1]=MiscData.engineSizeNameById(getActivity(),8);
        carEngineSizes[2]=MiscData.engineSizeNameById(getActivity(),9);
        carEngineSizes[3]=MiscData.engineSizeNameById(getActivity(),10);
        carEngineSizes[4]=MiscData.engineSizeNameById(getActivity(),11);
        carEngineSizes[5]=MiscData.engineSizeNameById(getActivity(),12);

        // Drivetrain labels for ids 1 to 5; getDriveTrainCategoryID turns the chosen label back
        // into an id when the form is sent.
        driveTrainCategory=new String[5];

        driveTrainCategory[0]=MiscData.driveTrainCategoryById(getActivity(),1);
        driveTrainCategory[1]=MiscData.driveTrainCategoryById(getActivity(),2);
        driveTrainCategory[2]=MiscData.driveTrainCategoryById(getActivity(),3);
        driveTrainCategory[3]=MiscData.driveTrainCategoryById(getActivity(),4);
        driveTrainCategory[4]=MiscData.driveTrainCategoryById(getActivity(),5);


        aQuery = new AQuery(getActivity());
        // bindWidget must run before bindClickWidget and the prefill below, since both use the
        // views it looks up.
        bindWidget(view);
        bindClickWidget();

        // Edit mode only takes effect if setVehicle was called before the view is created. Numbers
        // become text, so a horse power of 150 shows as "150", and the engine size and drivetrain
        // ids are shown as their labels. The image view is hidden, so no photo can be picked while
        // editing.
        if(vehicle!=null){
            etName.setText(vehicle.getName());
            etBrand.setText(vehicle.getBrand());
            etModel.setText(vehicle.getModel());
            etYearOfManufacture.setText(String.valueOf(vehicle.getYear()));
            etEngineSize.setText(MiscData.engineSizeNameById(getActivity(),vehicle.getEngineSizeID()));
            etHorsePower.setText(String.valueOf(vehicle.getHorsePower()));
            etDriveTrain.setText(MiscData.driveTrainCategoryById(getActivity(),vehicle.getDriveTrainCategory()));
            ivVehicle.setVisibility(View.GONE);
            btAdd.setText(getString(R.string.txt_save));
        }
        return view;
    }


    private void bindWidget(View view){
        btAdd = (Button)view.findViewById(R.id.bt_add);
        ivVehicle=(ImageView)view.findViewById(R.id.iv_vehicle);
        etName = (EditText)view.findViewById(R.id.et_name);
        etBrand = (EditText)view.findViewById(R.id.et_brand);
        VehicleHelper.getBrands(carModels);
        etModel = (AutoCompleteTextView) view.findViewById(R.id.et_model);
        // The model field suggests the models from carModels as the user types, but it still
        // accepts any text.
        String[] models=VehicleHelper.getModels(carModels);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,models);
        etModel.setAdapter(adapter);

        etYearOfManufacture = (EditText)view.findViewById(R.id.et_year_of_menufacture);
        etEngineSize = (EditText)view.findViewById(R.id.et_engine_size);
        etHorsePower = (EditText)view.findViewById(R.id.et_horse_power);
        etDriveTrain=(EditText)view.findViewById(R.id.et_drive_train_category);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
    }

    /**
     * Only these five views react to clicks; name, model, year and horse power are typed in
     * directly.
     */
    private void bindClickWidget(){
        btAdd.setOnClickListener(this);
        ivVehicle.setOnClickListener(this);
        etBrand.setOnClickListener(this);
        etEngineSize.setOnClickListener(this);
        etDriveTrain.setOnClickListener(this);
    }

    /**
     * The brand, engine size and drivetrain fields open a choice dialog instead of being typed
     * into; the add button updates when vehicle was set and creates otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_add:
                if(vehicle==null) {
                    sendRequestToCreateCar();
                }
                else {
                    sendRequestToUpdate();
                }
                break;
            case R.id.iv_vehicle:
                imageMethod();
                break;
            case R.id.et_brand:
                pickBrand();
                break;
            case R.id.et_engine_size:
                pickEngineSize();
                break;
            case R.id.et_drive_train_category:
                pickDriveTrainCategory();
                break;
        }
    }

    /**
     * Sends the edited fields to the update URL for the current vehicle id. Only the five fields
     * below are checked for being empty; engine size and drivetrain are not.
     */
    private void sendRequestToUpdate() {
        boolean isValid = true;
        String message = "";

        // Every check runs and each failing one overwrites message, so the toast names only the
        // last empty field: with both name and horse power empty it shows the horse power message.
        if(etName.getText().toString().length() == 0){
            message = getString(R.string.message_require_name);
            isValid = false;
        }
        if(etBrand.getText().toString().length() == 0){
            message = getString(R.string.message_require_brand);
            isValid = false;
        }
        if(etModel.getText().toString().length() == 0){
            message = getString(R.string.message_require_model);
            isValid = false;
        }
        if(etYearOfManufacture.getText().toString().length() == 0){
            message = getString(R.string.message_require_year_of_manufacture);
            isValid = false;
        }
        if(etHorsePower.getText().toString().length() == 0){
            message = getString(R.string.message_require_horse_power);
            isValid = false;
        }
        if(isValid) {
            // The button stays unclickable and the progress bar visible until the callback runs,
            // so repeated taps cannot send the request again.
            btAdd.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            String url = new VehicleManager(getActivity().getBaseContext()).getUpdateUrl(vehicle.getVehicleID());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", etName.getText().toString());
            // The type sent is always the car value of VehicleType.
            params.put("type", String.valueOf(Vehicle.VehicleType.VehicleTypeCar.getType()));
            params.put("brand", etBrand.getText().toString());
            params.put("model", etModel.getText().toString());
            params.put("year", etYearOfManufacture.getText().toString());
            // The label shown in the field is turned back into an id by MiscData before it is
            // sent.
            params.put("engine_size_id", String.valueOf(MiscData.getEngineSizeID(getActivity(),etEngineSize.getText().toString())));
            params.put("horse_power", etHorsePower.getText().toString());
            params.put("drivetrain_category_id",String.valueOf(MiscData.getDriveTrainCategoryID(getActivity(),etDriveTrain.getText().toString())));

            // AQuery sends the params and parses the reply as JSON; a null json means the call
            // failed, and the status code goes into the error toast.
            aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // On failure the status code is shown and the form can be sent again.
                    if (json != null) {
                        // On success the hosting activity is closed, which returns the user to the
                        // screen before it.
                        progressBar.setVisibility(View.GONE);
                        // successful ajax call
                        getActivity().finish();
                    } else {
                        // ajax error, show error code
                        Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                        // The form can be sent again
                        btAdd.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        else {
            Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The same checks as the update run first, then a request goes to the create URL. The callback
     * either closes the screen, opens the tutorial, or goes on to upload the picture.
     */
    private void sendRequestToCreateCar() {
        boolean isValid = true;
        String message = "";
        if(etName.getText().toString().length() == 0){
            message = getString(R.string.message_require_name);
            isValid = false;
        }
        if(etBrand.getText().toString().length() == 0){
            message = getString(R.string.message_require_brand);
            isValid = false;
        }
        if(etModel.getText().toString().length() == 0){
            message = getString(R.string.message_require_model);
            isValid = false;
        }
        if(etYearOfManufacture.getText().toString().length() == 0){
            message = getString(R.string.message_require_year_of_manufacture);
            isValid = false;
        }
        if(etHorsePower.getText().toString().length() == 0){
            message = getString(R.string.message_require_horse_power);
            isValid = false;
        }
        if(isValid){
            btAdd.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            String url = new VehicleManager(getActivity().getBaseContext()).getCreateUrl();
            Map<String, Object> params = new HashMap<>();
            params.put("name", etName.getText().toString());
            params.put("type", String.valueOf(Vehicle.VehicleType.VehicleTypeCar.getType()));
            params.put("brand", etBrand.getText().toString());
            params.put("model", etModel.getText().toString());
            params.put("year", etYearOfManufacture.getText().toString());
            params.put("engine_size_id", String.valueOf(MiscData.getEngineSizeID(getActivity(),etEngineSize.getText().toString())));
            params.put("horse_power", etHorsePower.getText().toString());
            params.put("drivetrain_category_id", String.valueOf(MiscData.getDriveTrainCategoryID(getActivity(),etDriveTrain.getText().toString())));

            aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // When a picture follows, the progress bar stays visible and the button
                    // unclickable here, because the upload callback hides the bar or makes the
                    // button clickable again.
                    if (json != null) {
                        // successful ajax call
                        if(vehicleImage==null) {
                            progressBar.setVisibility(View.GONE);
                            Intent intent=getActivity().getIntent();
                            // Only a true extra goes on to the tutorial; otherwise the form closes.
                            if(intent.getBooleanExtra("commandOpenTutorial",false)){
                                boolean openTutorial=intent.getBooleanExtra("commandOpenTutorial",false);
                                if(openTutorial){
                                    Intent rootIntent=new Intent(getActivity(),RootActivity.class);
                                    // CLEAR_TASK together with NEW_TASK starts RootActivity in a
                                    // fresh task, which removes this screen and everything below
                                    // it from the back stack.
                                    rootIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    rootIntent.putExtra("commandOpenTutorial",true);
                                    startActivity(rootIntent);
                                }
                            }
                            else {
                                getActivity().finish();
                            }
                        }
                        else {
                            // The new car's id is read from the "response" object of the reply and
                            // used to build the image upload URL.
                            int vehicleId=0;
                            try {
                                vehicleId=json.getJSONObject("response").getInt("id");
                                uploadVehicleImage(vehicleId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // ajax error, show error code
                        Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                        // The form can be sent again
                        btAdd.setClickable(true);
                        progressBar.setVisibility(View.GONE);

                    }
                }
            });
        }
        else{
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of a create, reached only when vehicleImage is set: the picture is sent under
     * the "image" key to the image URL of the given id. Its callback ends the flow in the same way
     * as a create without a picture.
     */
    private void uploadVehicleImage(int vehicleId) {
        String url = new VehicleManager(getActivity().getBaseContext()).getUpdateImageUrl(vehicleId);
        Map<String, Object> params = new HashMap<>();
        params.put("image", ImageHelper.getFile(vehicleImage,getActivity()));

        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("url",url);
                if (json != null) {
                    Log.d("json",json.toString());
                    progressBar.setVisibility(View.GONE);
                    // successful ajax call

                    Intent intent=getActivity().getIntent();
                    // Same choice as in the create callback: a true extra opens the tutorial in a
                    // fresh task, and otherwise the screen closes.
                    if(intent.getBooleanExtra("commandOpenTutorial",false)){
                        boolean openTutorial=intent.getBooleanExtra("commandOpenTutorial",false);
                        if(openTutorial){
                            Intent rootIntent=new Intent(getActivity(),RootActivity.class);
                            rootIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            rootIntent.putExtra("commandOpenTutorial",true);
                            startActivity(rootIntent);
                        }
                    }
                    else {
                       getActivity().finish();
                    }
                } else {
                    // ajax error, show error code
                    Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    // The form can be sent again
                    btAdd.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows the brands as a list dialog; which is the tapped index into the same array, so the
     * field gets exactly the brand that was shown.
     */
    private void pickBrand() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_brand)
                .setItems(brands, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        etBrand.setText(brands[which]);

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The field holds the engine size label; its id is looked up only when the form is sent.
     */
    private void pickEngineSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_engine_size)
                .setItems(carEngineSizes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        etEngineSize.setText(carEngineSizes[which]);

                    }
                });
        builder.create();
        builder.show();
    }
    /**
     * Works like pickEngineSize: the label is kept in the field and mapped to its drivetrain id
     * only when the form is sent.
     */
    private void pickDriveTrainCategory() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_drive_train_category)
                .setItems(driveTrainCategory, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        etDriveTrain.setText(driveTrainCategory[which]);
                        Log.d("param",etDriveTrain.getText().toString());
                    }
                });
        builder.create();
        builder.show();

    }
    /**
     * The items come from the image_method array; index 0 starts the camera and index 1 the
     * gallery, so the array order must match these cases.
     */
    private void imageMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_bike_image)
                .setItems(getResources().getStringArray(R.array.image_method), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                dispatchGalleryIntent();
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }
    private void dispatchGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,  getString(R.string.label_bike_image)), REQUEST_IMAGE_GALLERY);

    }

    /**
     * With camera permission the capture intent starts at once; otherwise the permission is
     * requested, and onRequestPermissionsResult calls this method again once it is granted.
     */
    private void dispatchTakePictureIntent() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
        }
    }


    /**
     * Both branches need RESULT_OK, so a cancelled camera or gallery leaves vehicleImage as it
     * was. The camera result carries a small bitmap in the "data" extra and is only cropped
     * square; the gallery result is loaded from its content URI, cropped square and then made
     * smaller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            vehicleImage=ImageHelper.cropImageToSquare(imageBitmap);
            ivVehicle.setImageBitmap(vehicleImage);
        }
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == Activity.RESULT_OK){
            //data.getData return the content URI for the selected Image
            Uri selectedImage = data.getData();
            Bitmap bitmap=null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            vehicleImage=ImageHelper.resizeImageToSmaller(ImageHelper.cropImageToSquare(bitmap));
            ivVehicle.setImageBitmap(vehicleImage);
        }
    }

    /**
     * Only the camera request code is handled; a denial shows a short toast and leaves the form
     * unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_IMAGE_CAPTURE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_camera_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Passes a URI to the host activity while attached; after onDetach nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a ClassCastException naming the activity when the host does not implement
     * OnFragmentInteractionListener, so the error shows as soon as the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Must be called before onCreateView for the form to open filled in; a later call still makes
     * the add button send an update but leaves the fields as they are.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }


    /**
     * The host activity must implement this interface; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
