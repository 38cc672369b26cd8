/*
 * Robolectric tests for the account screens: log-in, sign-up with a profile photo, the profile
 * screen, log-out, and the drawer's prompts when nobody is signed in. Each test starts from
 * Host.reset, which starts the stub API server and clears the app's static fields. Outcomes are
 * read from the "MyPref" preferences, the drawer header, field errors and toasts. Host.next and
 * Host.started take the activities the app launched, in the order it launched them. Gallery and
 * turnedPhoto serve a generated JPEG with an EXIF orientation through a content URI, so the photo
 * paths can be checked by size.
 */
package com.app.iloveradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iloveradio.utils.Constant;
import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Runs before every test, so values such as Constant.radio_name or a running player never leak
     * from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static SharedPreferences pref() {
        // Robolectric gives each test a new application, so this file starts empty in every test.
        return Host.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * Sets the text directly, without key events; only the final text counts when the screen
     * validates on a click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        // getError returns the message set through setError, or null when the field passed its
        // check.
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Each call builds a new LoginActivity, so every attempt starts from an empty screen.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailedttext, email);
        type(login, R.id.passwordedttext, password);
        login.findViewById(R.id.loginbutton).performClick();
        // 100 ms of looper time runs the click's own validation; the server's reply can come
        // later, which is why callers poll with waitFor.
        Host.idle(100);
        return login;
    }

    private static String header(MainActivity main) {
        // The name shown in the drawer lives in header view 0 of the NavigationView.
        NavigationView nav = main.findViewById(R.id.navigation_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.nametxtview)).getText().toString();
    }

    @Test
    public void loginStoresTheProfileAndOpensMain() throws Exception {
        login("ana@example.com", "radio123");
        // The reply arrives on a network thread, so the test polls until the login flag is stored
        // instead of checking once.
        Host.waitFor(() -> "true".equals(pref().getString("login", null)));
        assertEquals("1", pref().getString("id", null));
        assertEquals("1990", pref().getString("DOB", null));
        // Host.next builds the MainActivity that the successful login started.
        assertEquals("Ana López", header(Host.next()));
    }

    @Test
    public void loginRefusalShowsTheServersMessageAndBadFieldsAnError() {
        login("ana@example.com", "mala");
        // A refused login shows the toast and stores nothing, as the null login flag below
        // confirms.
        Host.waitFor(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref().getString("login", null));
        // Each bad case gets its own screen: an empty email gives the empty-field error, while
        // "ana@" passes that check and fails the format check.
        assertEquals("Campo vacio", error(login("", "radio123"), R.id.emailedttext));
        assertEquals("Email invalido", error(login("ana@", "radio123"), R.id.emailedttext));
        assertEquals("Campo vacio", error(login("ana@example.com", ""), R.id.passwordedttext));
    }

    @Test
    public void loginLeadsToSignUpOrIntoTheAppWithoutAnAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signuptxtview).performClick();
        // Started activities are taken in order, so the sign-up intent must be consumed before the
        // skip's MainActivity can be built below.
        assertEquals(SignUpActivity.class, Host.next().getClass());
        login.findViewById(R.id.skiptxtview).performClick();
        MainActivity main = Host.next();
        assertEquals("Clic aquí para iniciar sesión", header(main));
    }

    /**
     * Fills every field with valid values, so any one of them can later be broken alone. Row 3 of
     * the country list is Colombia, as the display-name check in the sign-up test shows.
     */
    private static SignUpActivity filledSignUp(String email) {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(s, R.id.firstnameedttext, "Eva");
        type(s, R.id.lastnameedttext, "Ruiz");
        type(s, R.id.passwordedttext, "secreto");
        type(s, R.id.confirmpasswordedttext, "secreto");
        type(s, R.id.emailedttext, email);
        type(s, R.id.birthdaytxttext, "1982");
        ((RadioButton) s.findViewById(R.id.radioFemale)).setChecked(true);
        s.findViewById(R.id.layoutcountry).performClick();
        // The country list is shown in a popup window, outside the activity's view tree, so it is
        // found through the latest popup.
        RecyclerView countries = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listviewcountry);
        // Host.tap waits until row 3 is laid out before sending down and up events.
        Host.tap(countries, 3);
        return s;
    }

    /** Hands out one picture, as a gallery's content provider would, with or without its path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the fields must be set
         * before the picture is picked.
         */
        static File picture;
        static boolean withPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{withPath ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{withPath ? picture.getPath() : picture.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Whatever the URI, the same file is opened read-only.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a 40x20 JPEG whose EXIF orientation says to turn it a quarter. */
    private static File turnedPhoto(File photo) throws Exception {
        // The bitmap is 40 wide and 20 tall; once turned by its EXIF tag it should show 20 wide
        // and 40 tall.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added after writing, in place, because Bitmap.compress writes no
        // EXIF orientation.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return photo;
    }

    /** Picks the gallery's picture from the sign-up screen and returns the photo it shows. */
    private static Bitmap pickFromGallery(SignUpActivity s, boolean withPath) throws Exception {
        Gallery.picture = turnedPhoto(new File(Host.app().getCacheDir(), "me.jpg"));
        Gallery.withPath = withPath;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Read permission is granted beforehand, so the pick goes on without waiting on a
        // permission prompt.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.findViewById(R.id.userimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the screen the result of its pick request, as the system would after
        // the user chose a picture.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // The bitmap actually shown is returned, so its size shows whether the orientation was
        // applied.
        return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.userimage)).getDrawable()).getBitmap();
    }

    @Test
    public void signUpWithAGalleryPhotoStoresTheUserAndShowsThemInTheDrawer() throws Exception {
        // nanoTime makes the email new on every run, so the server does not refuse it as already
        // taken.
        String email = "eva" + System.nanoTime() + "@example.com";
        SignUpActivity s = filledSignUp(email);
        // The country is shown by its display name in the current locale, not by its code.
        assertEquals(new Locale("", "CO").getDisplayCountry(), ((TextView) s.findViewById(R.id.countrytxttext)).getText().toString());
        pickFromGallery(s, false);

        s.findViewById(R.id.submitbutton).performClick();
        Host.waitFor(() -> "true".equals(pref().getString("login", null)));
        assertEquals(email, pref().getString("email", null));
        assertEquals("Femenino", pref().getString("gender", null));
        // The stored image path is appended to Base_URL and fetched; a 200 shows the uploaded
        // photo is on the server.
        HttpURLConnection avatar = (HttpURLConnection) new URL(Constant.Base_URL + pref().getString("image", "")).openConnection();
        assertEquals(200, avatar.getResponseCode());
        assertEquals("Eva Ruiz", header(Host.next()));
    }

    @Test
    public void photosAreTurnedByTheirOrientationAndACameraPhotoArrivesAfterTheScreenWasRebuilt() throws Exception {
        // This time the cursor gives the file's path, the other way of reading the picture.
        Bitmap picked = pickFromGallery(Robolectric.buildActivity(SignUpActivity.class).setup().get(), true);
        // 40x20 turned a quarter gives 20x40; an unturned photo would fail both checks.
        assertEquals(20, picked.getWidth());
        assertEquals(40, picked.getHeight());

        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        screen.get().findViewById(R.id.userimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        turnedPhoto(new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
        // recreate replaces the activity, so the camera result reaches an instance that never sent
        // the request.
        screen.recreate();
        ImageView photo = screen.get().findViewById(R.id.userimage);
        // The placeholder is read from the rebuilt screen, so a different drawable afterwards
        // shows the photo was loaded there.
        Drawable placeholder = photo.getDrawable();
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertNotSame(placeholder, photo.getDrawable());
    }

    @Test
    public void countryListShowsEachFlagInATurkishLocaleToo() {
        Locale device = Locale.getDefault();
        // Turkish has different case rules: "I".toLowerCase() gives a dotless ı, not i.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            s.findViewById(R.id.layoutcountry).performClick();
            RecyclerView countries = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listviewcountry);
            countries.scrollToPosition(11);
            // scrollToPosition lays out later, so the test waits until row 11 has a view.
            Host.waitFor(() -> countries.getLayoutManager().findViewByPosition(11) != null);
            ImageView flag = countries.getLayoutManager().findViewByPosition(11).findViewById(R.id.flagimageview);
            assertNotNull(flag.getDrawable());
        } finally {
            // The default locale belongs to the whole JVM, so it is restored even when the test
            // fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void signUpChecksStopItAndATakenEmailIsRefused() {
        // Each step below breaks one field and then repairs it, so every submit fails on exactly
        // one check.
        SignUpActivity s = filledSignUp("ana@example.com");
        type(s, R.id.birthdaytxttext, "82");
        s.findViewById(R.id.submitbutton).performClick();
        assertEquals("Formato correcto: ej. 1982", error(s, R.id.birthdaytxttext));
        type(s, R.id.birthdaytxttext, "1982");
        type(s, R.id.confirmpasswordedttext, "otra");
        s.findViewById(R.id.submitbutton).performClick();
        assertEquals("La contraseña no es igual", error(s, R.id.confirmpasswordedttext));
        type(s, R.id.confirmpasswordedttext, "secreto");
        type(s, R.id.emailedttext, "ana@example");
        s.findViewById(R.id.submitbutton).performClick();
        assertEquals("Email invalido", error(s, R.id.emailedttext));
        type(s, R.id.emailedttext, "ana@example.com");
        s.findViewById(R.id.submitbutton).performClick();
        // Only after every local check passes does the form reach the server, which refuses the
        // taken email.
        Host.waitFor(() -> "Este email ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref().getString("login", null));
    }

    @Test
    public void profileShowsTheStoredUser() {
        // commit writes at once, so ProfileActivity reads these values when it is created.
        pref().edit().putString("id", "1").putString("first_name", "Ana").putString("last_name", "López")
                .putString("email", "ana@example.com").putString("DOB", "1990").putString("country", "España")
                .putString("gender", "Femenino").commit();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Each row is a one-element array holding a view id; every field must show some text.
        for (int[] row : new int[][]{{R.id.nametxtview}, {R.id.emailtxtview}, {R.id.birthdaytxtview}, {R.id.countrytxtview}, {R.id.gendertxtview}}) {
            assertFalse(((TextView) profile.findViewById(row[0])).getText().toString().isEmpty());
        }
        assertEquals("Ana López", ((TextView) profile.findViewById(R.id.nametxtview)).getText().toString());
        profile.findViewById(R.id.backlayout).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logoutClearsTheUserStopsPlaybackAndOpensLogin() throws Exception {
        // With these values the app treats the user as signed in; Host.play then opens category 1
        // and plays its station 1.
        pref().edit().putString("login", "true").putString("id", "1").commit();
        MainActivity main = Host.main();
        Host.play(main, 1, 1);
        Host.drawer(main, R.id.logout);
        // The confirm popup is found through the latest popup window, like the country list.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.yeslayout).performClick();
        Host.idle(200);
        // Log-out clears every stored value, not just the flag.
        assertTrue(pref().getAll().isEmpty());
        // An idle player state means playback was stopped.
        assertEquals(Player.STATE_IDLE, Radio_Service.exoPlayer.getPlaybackState());
        assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    @Test
    public void signedOutProfileAndLogoutAskToLogInFirst() throws Exception {
        MainActivity main = Host.main();
        // Signed out, both drawer items show the same dialog, and its positive button leads to the
        // login screen.
        for (int item : new int[]{R.id.profile, R.id.logout}) {
            Host.drawer(main, item);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Por favor ingresa primero", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());
        }
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Tapping the header name also opens the login screen.
        nav.getHeaderView(0).findViewById(R.id.nametxtview).performClick();
        assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());
    }
}
