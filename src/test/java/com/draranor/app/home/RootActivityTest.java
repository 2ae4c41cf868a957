/*
 * Drives the home screen and the vehicle form against the local server's store. Each test signs
 * in, seeds vehicles through server.store, opens RootActivity and clicks through to the form, then
 * reads back what the store holds. openHome keeps its ActivityController in home, so garageNames
 * and later lifecycle calls act on the same home screen. click returns the intent a tap starts and
 * launch builds it, while pick, type and fillBike fill the form the way a user would.
 * failsThenSaves makes the server fail one path, checks that the form recovers, and then saves.
 */
package com.draranor.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.model.Vehicle;
import com.draranor.app.play.PlaySelectActivity;
import com.draranor.app.race.TrackSelectActivity;
import com.draranor.app.stub.Store;
import com.draranor.app.tutorial.TutorialActivity;
import com.draranor.app.vehicle.EditVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Home (garage and mode buttons) and the vehicle forms, signed in against the local server. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest extends AppTestBase {

    /**
     * Set by each test from signIn and used as the owner of the vehicles it seeds.
     */
    private int userID;
    /**
     * Replaced on every openHome call; garageNames and the restart in the adding test act on
     * whichever home was opened last.
     */
    private ActivityController<RootActivity> home;

    private RootActivity openHome(int vehicleCount) {
        home = Robolectric.buildActivity(RootActivity.class).setup();
        // The cover flow must hold exactly vehicleCount children. With no vehicles, the wait also
        // needs an alert dialog, which the first-vehicle test then answers.
        waitFor(() -> home.get().findViewById(R.id.RootActivity_cover_flow) != null
                && ((ViewGroup) home.get().findViewById(R.id.RootActivity_cover_flow)).getChildCount() == vehicleCount
                && (vehicleCount > 0 || ShadowAlertDialog.getLatestAlertDialog() != null));
        return home.get();
    }

    /** The names the cover flow shows. */
    private List<String> garageNames() {
        ViewGroup coverFlow = home.get().findViewById(R.id.RootActivity_cover_flow);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < coverFlow.getChildCount(); i++) {
            // Each cover flow child is expected to contain a name_vehicle TextView.
            names.add(((TextView) coverFlow.getChildAt(i).findViewById(R.id.name_vehicle)).getText().toString());
        }
        return names;
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity launch(Intent intent) throws Exception {
        // Resolves the intent's component to its class and runs it through create, start and
        // resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a picker field and its item; returns the text the field then shows. */
    private static String pick(Activity form, int field, int item) {
        form.findViewById(field).performClick();
        // Answers the dialog the tap opened by position, so the field then shows whatever item
        // sits at that position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Leaves the form with every bike field set. The adding test checks that bike type position 1,
     * engine size position 2 and tyre brand position 4 are stored as "sport", engine size ID 3 and
     * "Pirelli".
     */
    private void fillBike(Activity form) {
        type(form, R.id.et_name, "Red bike");
        pick(form, R.id.et_brand, 0);
        type(form, R.id.et_model, "Panigale V4");
        pick(form, R.id.et_bike_type, 1);
        type(form, R.id.et_year_of_menufacture, "2019");
        pick(form, R.id.et_engine_size, 2);
        pick(form, R.id.et_tyre_brand, 4);
    }

    private Store.Vehicle onlyVehicle() {
        // Fails unless the store holds exactly one vehicle, so an edit that added a record instead
        // of changing one is caught.
        assertEquals(1, server.store.vehicles.size());
        return server.store.vehicles.get(0);
    }

    @Test
    public void homeListsTheUsersVehiclesAndStartsTheTrial() {
        userID = signIn();
        server.store.addVehicle(userID, 1, "Red bike", "Ducati", "Panigale V4", 2019);
        server.store.addVehicle(userID, 2, "Blue car", "Porsche", "911", 2020);
        // The third vehicle belongs to another user, so home must show only two names and leave
        // "Not mine" out.
        server.store.addVehicle(server.store.addUser("o@example.com", "x", "Other", "DE"), 2, "Not mine", "VW", "Golf", 2010);

        openHome(2);

        assertEquals(List.of("Red bike", "Blue car"), garageNames());
        // Opening home is expected to record the trial start date in settings.
        assertTrue(settings.hasStartTrialDate());
    }

    @Test
    public void addingABikeStoresWhatThePickersMapToAndHomeShowsIt() throws Exception {
        userID = signIn();
        int first = server.store.addVehicle(userID, 2, "Blue car", "Porsche", "911", 2020);
        Activity form = launch(click(openHome(1), R.id.bt_add_bike));
        fillBike(form);
        // The text of the brand picker's first item is read from the form rather than written out,
        // then compared with what the server stored.
        String brand = ((TextView) form.findViewById(R.id.et_brand)).getText().toString();

        form.findViewById(R.id.bt_add).performClick();
        // The form finishes only after the server answers, so this wait covers the request.
        waitFor(form::isFinishing);

        // The new bike is appended after the seeded car, so it sits at index 1 and must get its
        // own ID.
        Store.Vehicle bike = server.store.vehicles.get(1);
        assertTrue(bike.id != first);
        assertEquals(1, bike.type);
        assertEquals("Red bike", bike.name);
        assertEquals(brand, bike.brand);
        assertEquals("sport", bike.bikeType);
        assertEquals(3, bike.engineSizeId);
        assertEquals("Pirelli", bike.tyreBrand);
        assertEquals(2019, bike.year);

        // Cycling home through pause, stop and restart makes it load the garage again, now with
        // the new bike after the car.
        home.pause().stop().restart().start().resume();
        waitFor(() -> garageNames().size() == 2);
        assertEquals(List.of("Blue car", "Red bike"), garageNames());
    }

    @Test
    public void aCarWithAGalleryPictureStoresTheVehicleAndThePicture() throws Exception {
        userID = signIn();
        server.store.addVehicle(userID, 1, "Red bike", "Ducati", "Panigale V4", 2019);
        Activity form = launch(click(openHome(1), R.id.bt_add_car));
        type(form, R.id.et_name, "Blue car");
        pick(form, R.id.et_brand, 0);
        type(form, R.id.et_model, "911");
        type(form, R.id.et_year_of_menufacture, "2020");
        pick(form, R.id.et_engine_size, 3);
        type(form, R.id.et_horse_power, "385");
        pick(form, R.id.et_drive_train_category, 3);

        File png = new File(context.getCacheDir(), "gallery.png");
        // Writes a 40 by 30 black PNG to the cache to serve as the gallery result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        form.findViewById(R.id.iv_vehicle).performClick();
        // Item 1 of the picture dialog leads to a chooser started for a result; the file URI is
        // then fed back to the form as the picked image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        form.findViewById(R.id.bt_add).performClick();
        waitFor(form::isFinishing);

        Store.Vehicle car = server.store.vehicles.get(1);
        assertEquals(2, car.type);
        // On the car form, engine size position 3 is stored as ID 10 and drivetrain position 3 as
        // ID 4.
        assertEquals(10, car.engineSizeId);
        assertEquals(385, car.horsePower);
        assertEquals(4, car.drivetrainCategoryId);
        assertTrue(car.picture != null && car.picture.length > 0);
    }

    @Test
    public void editingChangesTheStoredVehicle() throws Exception {
        userID = signIn();
        int id = server.store.addVehicle(userID, 2, "Blue car", "Porsche", "911", 2020);
        // Sets horse power directly on the stored record, so the edit form has a value to show and
        // change.
        server.store.vehicle(id).horsePower = 385;
        Intent edit = click(openHome(1), R.id.bt_edit_vehicle);
        // The edit intent carries the vehicle's type, 2 for this car, which selects the car form.
        assertEquals(2, edit.getIntExtra("vehicleType", 0));
        Activity form = launch(edit);
        assertEquals("911", ((TextView) form.findViewById(R.id.et_model)).getText().toString());

        type(form, R.id.et_name, "Track car");
        type(form, R.id.et_horse_power, "400");
        form.findViewById(R.id.bt_add).performClick();
        waitFor(form::isFinishing);

        Store.Vehicle car = onlyVehicle();
        assertEquals("Track car", car.name);
        assertEquals(400, car.horsePower);
        // Fields not touched on the form, such as the brand, keep their stored values.
        assertEquals("Porsche", car.brand);
    }

    @Test
    public void deletingAfterConfirmationRemovesTheVehicle() {
        userID = signIn();
        server.store.addVehicle(userID, 1, "Red bike", "Ducati", "Panigale V4", 2019);
        int car = server.store.addVehicle(userID, 2, "Blue car", "Porsche", "911", 2020);
        // With two vehicles, the delete button acts on the first one shown, "Red bike", and the
        // confirmation message names it.
        openHome(2).findViewById(R.id.bt_delete_vehicle).performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.home_delete_confirmation, "Red bike"),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cover flow reloads after the server deletes the vehicle, so the wait ends once one
        // name is left.
        waitFor(() -> garageNames().size() == 1);

        assertEquals(car, onlyVehicle().id);
        assertEquals(List.of("Blue car"), garageNames());
    }

    @Test
    public void aFormWithAnEmptyFieldSendsNothingAndSaysWhichField() throws Exception {
        userID = signIn();
        // Launched straight from an intent, without home; vehicleType 1 opens the bike form and 2
        // opens the car form.
        Activity form = launch(new Intent(context, EditVehicleActivity.class).putExtra("vehicleType", 1));
        fillBike(form);
        type(form, R.id.et_model, "");
        form.findViewById(R.id.bt_add).performClick();
        // The toast names the missing model, and the form stays open.
        assertEquals(context.getString(R.string.message_require_model), ShadowToast.getTextOfLatestToast());

        Activity car = launch(new Intent(context, EditVehicleActivity.class).putExtra("vehicleType", 2));
        type(car, R.id.et_name, "Blue car");
        pick(car, R.id.et_brand, 0);
        type(car, R.id.et_model, "911");
        type(car, R.id.et_year_of_menufacture, "2020");
        // Here the car form lacks engine size, horse power and drivetrain; the toast is expected
        // to ask for horse power.
        car.findViewById(R.id.bt_add).performClick();
        assertEquals(context.getString(R.string.message_require_horse_power), ShadowToast.getTextOfLatestToast());

        // Lets queued work run, so any request sent in error would reach the store before the
        // store is checked.
        settle();
        assertTrue(server.store.vehicles.isEmpty());
        assertFalse(form.isFinishing() || car.isFinishing());
    }

    /** Saves once while the server fails the request, then again once it answers. */
    private void failsThenSaves(Activity form, String path) {
        // Clears earlier toasts so the wait below sees only the toast from this failure.
        ShadowToast.reset();
        // While the path is listed, the server answers its requests with status 500, which the
        // form shows as "Error:500".
        server.failing.add(path);
        form.findViewById(R.id.bt_add).performClick();
        waitFor(() -> "Error:500".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button must be clickable again and the progress bar gone, or the
        // second save below could not be sent.
        assertTrue(form.findViewById(R.id.bt_add).isClickable());
        assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
        server.failing.remove(path);
        form.findViewById(R.id.bt_add).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void aFailedSaveLeavesTheFormReadyToSendAgain() throws Exception {
        userID = signIn();
        int car = server.store.addVehicle(userID, 2, "Blue car", "Porsche", "911", 2020);
        server.store.vehicle(car).horsePower = 385;
        // Editing a car sends its request to "vehicles/" followed by the vehicle's ID.
        failsThenSaves(launch(click(openHome(1), R.id.bt_edit_vehicle)), "vehicles/" + car);

        // Empties the store so the bike is the only vehicle and openHome(1) finds exactly that
        // bike.
        server.store.vehicles.clear();
        Store.Vehicle bike = server.store.vehicle(server.store.addVehicle(userID, 1, "Red bike", "Ducati", "Panigale V4", 2019));
        // Sets bike type and tyre brand on the stored record before the edit form loads it, so
        // those fields arrive filled.
        bike.bikeType = "sport";
        bike.tyreBrand = "Pirelli";
        failsThenSaves(launch(click(openHome(1), R.id.bt_edit_vehicle)), "vehicles/" + bike.id);

        // Reuses the last opened home. Adding sends to "vehicles" without an ID, so the store ends
        // up with the edited bike plus the new one.
        Activity form = launch(click(home.get(), R.id.bt_add_bike));
        fillBike(form);
        failsThenSaves(form, "vehicles");
        assertEquals(2, server.store.vehicles.size());
    }

    @Test
    public void raceAndPlayButtonsStartTheirScreensWithTheSelectedVehicle() {
        userID = signIn();
        int id = server.store.addVehicle(userID, 1, "Red bike", "Ducati", "Panigale V4", 2019);
        RootActivity root = openHome(1);

        Intent race = click(root, R.id.bt_race);
        assertEquals(TrackSelectActivity.class.getName(), race.getComponent().getClassName());
        // The race screen gets the whole Vehicle as a serializable extra, while the play screens
        // get only its ID and a mode string.
        assertEquals(id, ((Vehicle) race.getSerializableExtra("vehicle")).getVehicleID());

        Intent accelerate = click(root, R.id.bt_accelerate);
        assertEquals(PlaySelectActivity.class.getName(), accelerate.getComponent().getClassName());
        assertEquals("accelerate", accelerate.getStringExtra("mode"));
        assertEquals(id, accelerate.getIntExtra("vehicleID", 0));

        Intent brake = click(root, R.id.bt_brake);
        assertEquals("brake", brake.getStringExtra("mode"));
        assertEquals(id, brake.getIntExtra("vehicleID", 0));
    }

    @Test
    public void theFirstVehicleFlowEndsOnTheTutorial() throws Exception {
        userID = signIn();
        RootActivity root = openHome(0);
        // With no vehicles, home shows a dialog; item 0 starts the form with vehicleType 1, a
        // bike.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent add = shadowOf(root).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("vehicleType", 0));

        Activity form = launch(add);
        fillBike(form);
        form.findViewById(R.id.bt_add).performClick();
        // After saving the first vehicle, the form starts RootActivity instead of only finishing,
        // so the test waits for a started intent.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Red bike", onlyVehicle().name);

        Activity again = launch(back);
        // Home launched from the form's intent starts the tutorial at once.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
