/*
 * Shows a form for entering a bike's details and either creates a new vehicle or updates the one
 * handed in through setVehicle. newInstance stores model strings in the arguments, and onCreate
 * turns them into helper objects. onCreateView builds the option lists, binds the widgets and, in
 * edit mode, prefills the fields. Clicks then route through onClick to picker dialogs, the image
 * chooser or one of the two send methods. A create with a photo makes a second request to upload
 * the image, using the id returned by the first. The shared fields vehicle, vehicleImage and
 * bikeTypeSelectedIndex carry state between these steps, and setVehicle must run before the view
 * is created for the form to be prefilled.
 */
package com.draranor.app.vehicle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

/**
 * The fragment itself is the click listener for the button, the image and the picker fields, and
 * onClick tells them apart by view id.
 */
public class NewBikeFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key shared by newInstance, which writes the model strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "bikeModel";

    private String[] bikeModel;
    ImageView ivVehicle;
    Button btAdd;
    EditText etName;
    EditText etBrand;
    AutoCompleteTextView etModel;
    EditText etBikeType;
    EditText etEngineSize;
    EditText etYearOfManufacture;
    EditText etTyreBrand;
    ProgressBar progressBar;

    /**
     * Built in onCreateView from bikeModels and shown by pickBrand.
     */
    private String[] brands;
    private String[] bikeEngineSizes;
    private String[] bikeTypes;
    /**
     * Index shared by bikeTypes (display labels) and MiscData.getBikeType() (values sent to the
     * server). It stays 0 on a new form until pickBikeType sets it. In edit mode it is taken from
     * the vehicle's bike type.
     */
    private int bikeTypeSelectedIndex;
    private String[] tyreBrands;
    private VehicleHelper[] bikeModels;
    AQuery aQuery;

    /**
     * Used both as the camera activity request code and as the camera permission request code, so
     * onRequestPermissionsResult can recognise its own request.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;

    /**
     * Set only in onActivityResult. When it is still null after a successful create, no image
     * upload request is made.
     */
    Bitmap vehicleImage;
    private int drivetrain = 1;

    private OnFragmentInteractionListener mListener;

    /**
     * A non-null value puts the form in edit mode: fields are prefilled, the image picker is
     * hidden, the button reads save, and submit calls sendRequestToUpdate instead of
     * sendRequestToCreateBike.
     */
    Vehicle vehicle;

    public NewBikeFragment() {

    }

    /**
     * Factory that stores the model strings in the arguments, so onCreate can rebuild bikeModels
     * when the fragment is recreated.
     */
    public static NewBikeFragment newInstance(String[] bikeModel) {
        NewBikeFragment fragment = new NewBikeFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PARAM1, bikeModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bikeModel and bikeModels stay null and are passed as null to
        // VehicleHelper in onCreateView and bindWidget.
        if (getArguments() != null) {
            bikeModel = getArguments().getStringArray(ARG_PARAM1);
            bikeModels = VehicleHelper.getInstance(bikeModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_bike, container, false);

        brands = VehicleHelper.getBrands(bikeModels);
        // Six display names for engine size ids 1 to 6, so index i holds the name for id i + 1.
        // Only the name goes into the field, and the send methods turn it back into an id with
        // MiscData.getEngineSizeID.
        bikeEngineSizes = new String[]{
                MiscData.engineSizeNameById(getActivity(), 1),
                MiscData.engineSizeNameById(getActivity(), 2),
                MiscData.engineSizeNameById(getActivity(), 3),
                MiscData.engineSizeNameById(getActivity(), 4),
                MiscData.engineSizeNameById(getActivity(), 5),
                MiscData.engineSizeNameById(getActivity(), 6)
        };
        bikeTypes = getResources().getStringArray(R.array.misc_data_bike_type);
        tyreBrands = MiscData.bikeTyreBrands();
        aQuery = new AQuery(getActivity());

        bindWidget(view);
        bindClickWidget();

        if (vehicle != null) {
            etName.setText(vehicle.getName());
            etBrand.setText(vehicle.getBrand());
            etModel.setText(vehicle.getModel());
            etYearOfManufacture.setText(String.valueOf(vehicle.getYear()));
            etEngineSize.setText(MiscData.engineSizeNameById(getActivity(), vehicle.getEngineSizeID()));
            etTyreBrand.setText(vehicle.getTyreBrand());

            String[] bikeTypeValues = MiscData.getBikeType();
            // Starts at the last index so an unmatched type still leaves a valid index. For
            // example, with four values and no match the index is 3, but etBikeType stays empty,
            // so validation blocks saving until a type is picked.
            bikeTypeSelectedIndex = (bikeTypeValues.length - 1);
            // The loop has no break, so if several values match case-insensitively the last one
            // wins. It reads bikeTypes with the same i, which means both arrays must keep the same
            // order.
            for (int i = 0; i < bikeTypeValues.length; i++) {
                if (bikeTypeValues[i].equalsIgnoreCase(vehicle.getBikeType())) {
                    bikeTypeSelectedIndex = i;
                    etBikeType.setText(bikeTypes[i]);
                }
            }

            // The image view is hidden in edit mode, and sendRequestToUpdate sends no image.
            ivVehicle.setVisibility(View.GONE);

            btAdd.setText(getString(R.string.txt_save));
        }

        return view;
    }

    private void bindWidget(View thisView) {
        btAdd = (Button) thisView.findViewById(R.id.bt_add);
        ivVehicle = (ImageView) thisView.findViewById(R.id.iv_vehicle);
        etName = (EditText) thisView.findViewById(R.id.et_name);
        etBrand = (EditText) thisView.findViewById(R.id.et_brand);
        etModel = (AutoCompleteTextView) thisView.findViewById(R.id.et_model);

        // Suggests model names from bikeModels while typing. The model itself stays free text and
        // is not limited to the suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                VehicleHelper.getModels(bikeModels)
        );
        etModel.setAdapter(adapter);

        etBikeType = (EditText) thisView.findViewById(R.id.et_bike_type);
        etYearOfManufacture = (EditText) thisView.findViewById(R.id.et_year_of_menufacture);
        etEngineSize = (EditText) thisView.findViewById(R.id.et_engine_size);
        etTyreBrand = (EditText) thisView.findViewById(R.id.et_tyre_brand);

        progressBar = (ProgressBar) thisView.findViewById(R.id.progressBar);
    }

    private void bindClickWidget() {
        // etModel is left out on purpose, because it is typed into with autocomplete rather than
        // filled from a dialog.
        btAdd.setOnClickListener(this);
        ivVehicle.setOnClickListener(this);
        etBrand.setOnClickListener(this);
        etBikeType.setOnClickListener(this);
        etEngineSize.setOnClickListener(this);
        etTyreBrand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                if (vehicle == null) {
                    sendRequestToCreateBike();
                } else {
                    sendRequestToUpdate();
                }
                break;
            case R.id.iv_vehicle:
                imageMethod();
                break;
            case R.id.et_brand:
                pickBrand();
                break;
            case R.id.et_bike_type:
                pickBikeType();
                break;
            case R.id.et_engine_size:
                pickEngineSize();
                break;
            case R.id.et_tyre_brand:
                pickTyreBrand();
                break;
        }
    }

    /**
     * Checks six fields; engine size is not among them. Each failing check overwrites message, so
     * only the last failing field is reported. For example, with both name and tyre brand empty
     * the toast shows the tyre brand message.
     */
    private void sendRequestToUpdate() {
        // validation
        String message = "";
        boolean isPass = true;
        if (etName.getText().toString().length() == 0) {
            message = getString(R.string.message_require_name);
            isPass = false;
        }

        if (etBrand.getText().toString().length() == 0) {
            message = getString(R.string.message_require_brand);
            isPass = false;
        }

        if (etModel.getText().toString().length() == 0) {
            message = getString(R.string.message_require_model);
            isPass = false;
        }

        if (etYearOfManufacture.getText().toString().length() == 0) {
            message = getString(R.string.message_require_year_of_manufacture);
            isPass = false;
        }

        if (etBikeType.getText().toString().length() == 0) {
            message = getString(R.string.message_require_bike_type);
            isPass = false;
        }

        if (etTyreBrand.getText().toString().length() == 0) {
            message = getString(R.string.message_require_tyre_brand);
            isPass = false;
        }

        if (isPass) {
            // Blocks a second submit while the request is in flight. The button is made clickable
            // again only in the failure branch of the callback.
            btAdd.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            VehicleManager vehicleManager = new VehicleManager(getActivity().getBaseContext());
            String url = vehicleManager.getUpdateUrl(vehicle.getVehicleID());

            Map<String, Object> params = new HashMap<>();
            params.put("name", etName.getText().toString());
            params.put("type", String.valueOf(Vehicle.VehicleType.VehicleTypeBike.getType()));
            params.put("brand", etBrand.getText().toString());
            params.put("model", etModel.getText().toString());
            params.put("year", etYearOfManufacture.getText().toString());
            // Sends the stored value at bikeTypeSelectedIndex, not the label shown in etBikeType.
            params.put("bike_type", MiscData.getBikeType()[bikeTypeSelectedIndex]);
            // Turns the displayed engine size name back into its id before sending.
            params.put("engine_size_id", String.valueOf(MiscData.getEngineSizeID(getActivity(), etEngineSize.getText().toString())));
            params.put("tyre_brand", etTyreBrand.getText().toString());

            aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // Any parsed JSON body counts as success, and its contents are not checked.
                    // The host activity is then closed.
                    if (json != null) {
                        progressBar.setVisibility(View.GONE);
                        getActivity().finish();
                    } else {
                        // A null body means the request or parsing failed, and the toast shows
                        // AQuery's status code.
                        Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                        // The form can be sent again
                        btAdd.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same validation and form fields as sendRequestToUpdate but posts to the create URL.
     * What happens on success depends on whether a photo was chosen.
     */
    private void sendRequestToCreateBike() {
        // validation
        String message = "";
        boolean isPass = true;
        if (etName.getText().toString().length() == 0) {
            message = getString(R.string.message_require_name);
            isPass = false;
        }

        if (etBrand.getText().toString().length() == 0) {
            message = getString(R.string.message_require_brand);
            isPass = false;
        }

        if (etModel.getText().toString().length() == 0) {
            message = getString(R.string.message_require_model);
            isPass = false;
        }

        if (etYearOfManufacture.getText().toString().length() == 0) {
            message = getString(R.string.message_require_year_of_manufacture);
            isPass = false;
        }

        if (etBikeType.getText().toString().length() == 0) {
            message = getString(R.string.message_require_bike_type);
            isPass = false;
        }

        if (etTyreBrand.getText().toString().length() == 0) {
            message = getString(R.string.message_require_tyre_brand);
            isPass = false;
        }

        if (isPass) {

            btAdd.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            VehicleManager vehicleManager = new VehicleManager(getActivity().getBaseContext());
            String url = vehicleManager.getCreateUrl();

            Map<String, Object> params = new HashMap<>();
            params.put("name", etName.getText().toString());
            params.put("type", String.valueOf(Vehicle.VehicleType.VehicleTypeBike.getType()));
            params.put("brand", etBrand.getText().toString());
            params.put("model", etModel.getText().toString());
            params.put("year", etYearOfManufacture.getText().toString());
            params.put("bike_type", MiscData.getBikeType()[bikeTypeSelectedIndex]);
            params.put("engine_size_id", String.valueOf(MiscData.getEngineSizeID(getActivity(), etEngineSize.getText().toString())));
            params.put("tyre_brand", etTyreBrand.getText().toString());

            aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    if (json != null) {

                        // With no photo the create is finished after this single request.
                        if (vehicleImage == null) {
                            progressBar.setVisibility(View.GONE);
                            boolean openTutorial = false;
                            Intent intent = getActivity().getIntent();
                            // When the host intent carries the tutorial flag, RootActivity is
                            // started with NEW_TASK and CLEAR_TASK. This clears the existing task,
                            // including this screen, so no finish call is needed on that path.
                            if (intent.getBooleanExtra("commandOpenTutorial", false)) {
                                openTutorial = intent.getBooleanExtra("commandOpenTutorial", false);
                                if (openTutorial) {
                                    Intent rootIntent = new Intent(getActivity(), RootActivity.class);
                                    rootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    rootIntent.putExtra("commandOpenTutorial", true);
                                    startActivity(rootIntent);
                                }
                            } else {
                                getActivity().finish();
                            }
                        } else {
                            // Reads the new vehicle's id from the response object under "id" and
                            // starts the second request, which uploads the photo for that id.
                            try {
                                int vehicleID = json.getJSONObject("response").getInt("id");
                                uploadVehicleImage(vehicleID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                        // The form can be sent again
                        btAdd.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of a create with a photo. It sends vehicleImage, converted to a file by
     * ImageHelper, under "image" to the image URL for the new id. It then ends the screen the same
     * way as a create without a photo. The progress bar is still visible from the first request
     * and is hidden here.
     */
    private void uploadVehicleImage(int vehicleID) {

        VehicleManager vehicleManager = new VehicleManager(getActivity().getBaseContext());
        String url = vehicleManager.getUpdateImageUrl(vehicleID);

        Map<String, Object> params = new HashMap<>();
        params.put("image", ImageHelper.getFile(vehicleImage, getActivity()));


        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.d("url", url);

                // As with the other requests, a non-null JSON body is treated as success without
                // checking its contents.
                if (json != null) {

                    Log.d("json", json.toString());
                    progressBar.setVisibility(View.GONE);

                    boolean openTutorial = false;
                    Intent intent = getActivity().getIntent();
                    if (intent.getBooleanExtra("commandOpenTutorial", false)) {
                        openTutorial = intent.getBooleanExtra("commandOpenTutorial", false);
                        if (openTutorial) {
                            Intent rootIntent = new Intent(getActivity(), RootActivity.class);
                            rootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            rootIntent.putExtra("commandOpenTutorial", true);
                            startActivity(rootIntent);
                        }
                    } else {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    // The form can be sent again
                    btAdd.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Lists the brands derived from bikeModels and copies the chosen entry into etBrand.
     */
    private void pickBrand() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_brand)
                .setItems(brands, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etBrand.setText(brands[which]);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Besides showing the chosen label, it stores its position, which the send methods use to look
     * up the value actually sent.
     */
    private void pickBikeType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_bike_type)
                .setItems(bikeTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etBikeType.setText(bikeTypes[which]);
                        bikeTypeSelectedIndex = which;
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Only the display name is written; the id is recovered from it when the form is sent.
     */
    private void pickEngineSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_engine_size)
                .setItems(bikeEngineSizes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etEngineSize.setText(bikeEngineSizes[which]);
                    }
                });
        builder.create();
        builder.show();
    }

    private void pickTyreBrand() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_tyre_brand)
                .setItems(tyreBrands, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etTyreBrand.setText(tyreBrands[which]);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Item 0 opens the camera and item 1 the gallery. These positions must match the order of the
     * image_method string array.
     */
    private void imageMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_bike_image)
                .setItems(getResources().getStringArray(R.array.image_method), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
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
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_bike_image)), REQUEST_IMAGE_GALLERY);
    }

    /**
     * With the camera permission already granted it launches the capture activity. Otherwise it
     * requests the permission, and onRequestPermissionsResult calls this method again once it is
     * granted.
     */
    private void dispatchTakePictureIntent() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Handles both sources, and other request codes or cancelled results change nothing. The
     * camera returns a thumbnail in the "data" extra, which is only cropped to a square. The
     * gallery returns a Uri, whose full bitmap is loaded, cropped, and then shrunk by
     * resizeImageToSmaller. Both replace vehicleImage and the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            vehicleImage = ImageHelper.cropImageToSquare(imageBitmap);
            ivVehicle.setImageBitmap(vehicleImage);
        }

        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri filePath = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            vehicleImage = ImageHelper.resizeImageToSmaller(ImageHelper.cropImageToSquare(bitmap));
            ivVehicle.setImageBitmap(vehicleImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Make sure it's our original CAMERA request.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            } else {
                Toast.makeText(getContext().getApplicationContext(), R.string.error_camera_permission_denied,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forwards the Uri to the host activity while it is attached and does nothing after onDetach
     * has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener. Otherwise attaching fails
     * with a ClassCastException whose message names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the reference to the activity so the fragment does not keep it after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Read in onCreateView for prefilling and in onClick to choose between update and create. Call
     * it before the view is created so the form shows the vehicle's values.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
