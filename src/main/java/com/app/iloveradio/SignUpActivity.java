/*
 * Collects a new user's sign-up details, an optional profile photo and a country, checks them on
 * the device and posts them to the sign-up endpoint. The photo can come from the camera or the
 * gallery. Either way it is decoded, turned upright from its EXIF orientation, shown, compressed
 * to JPEG and stored as Base64 in encodedImage, which Registration reads when Volley asks for the
 * form fields. The country is picked from a popup list of codes shown as display names. On a
 * successful reply the returned profile is written to the MyPref preferences with login set to
 * true, and MainActivity starts.
 */
package com.app.iloveradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.adapter.CountriesListAdapter;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.RecyclerItemClickListener;
import com.app.iloveradio.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edt_firstname,edt_lastname,edt_pwd,edt_conpwd,edt_email,edt_birthday;
    private Button btn_signup;
    private TextView txt_country,txt_signin;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;
    private ImageView img_user;
    private LinearLayout lin_birthday,lin_country;
    /**
     * Request code for the camera. The gallery uses 2, and onActivityResult tells the two results
     * apart by these values.
     */
    private int REQUEST_CAMERA = 0;
    /**
     * Country codes from the CountryCodes array. The popup's adapter shows them, and a tapped
     * position indexes back into this same array.
     */
    String[] recourseList;
    PopupWindow pwindo_country;
    File file;
    Uri tempURI;
    /**
     * bitmap1 holds the camera photo and bitmap2 the gallery photo. Only the encoding of the
     * latest pick survives, in encodedImage.
     */
    Bitmap bitmap1,bitmap2;
    byte[] byte_image,byte_image1;
    /**
     * Base64 JPEG of the latest chosen photo, overwritten by each new pick. When no photo was
     * chosen it stays empty and is sent as an empty userimage field.
     */
    String encodedImage="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        edt_firstname = findViewById(R.id.firstnameedttext);
        edt_lastname  = findViewById(R.id.lastnameedttext);
        edt_pwd       = findViewById(R.id.passwordedttext);
        edt_conpwd    = findViewById(R.id.confirmpasswordedttext);
        edt_email     = findViewById(R.id.emailedttext);
        edt_birthday  = findViewById(R.id.birthdaytxttext);
        btn_signup    = findViewById(R.id.submitbutton);
        img_user      = findViewById(R.id.userimage);
        lin_birthday  = findViewById(R.id.layoutbirthday);
        lin_country  = findViewById(R.id.layoutcountry);
        txt_country   = findViewById(R.id.countrytxttext);
        radioSexGroup = findViewById(R.id.radioGroup);
        txt_signin    = findViewById(R.id.signintxtview);
        // When the activity is recreated after the camera ran, these are restored before
        // onActivityResult is delivered, so onCaptureImageResult can still find the photo.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
            tempURI = savedInstanceState.getParcelable("tempURI");
        }

        recourseList =getResources().getStringArray(R.array.CountryCodes);
        img_user.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
        lin_country.setOnClickListener(this);
        txt_signin.setOnClickListener(this);
    }

    /** The camera may outlive this activity; its photo is read back through these after a restart. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
        outState.putParcelable("tempURI", tempURI);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the photo picker, the country popup, submit, or switching to the
        // sign-in screen. That last case finishes this activity, so back does not return here.
        switch (view.getId())
        {
            case R.id.userimage:
                selectImage();
                break;
            case R.id.layoutcountry:
                initiatePopupWindow_country();
                break;
            case R.id.submitbutton:
                register();
                break;
            case R.id.signintxtview:
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            default:
                break;
        }
    }

    private void selectImage() {
        // The click handler below compares against these exact labels, so changing a label here
        // means changing the matching comparison too.
        final CharSequence[] items = { "Tomar foto", "Escoger de la Galería",
                "Cancelar" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(items, (dialog, item) -> {
            // Permission is checked for every item, including Cancel. When it is not granted, the
            // camera and gallery choices do nothing at that moment.
            boolean result = Utility.checkPermission(SignUpActivity.this);
            if (items[item].equals("Tomar foto")) {
                if (result)
                    cameraIntent();
            } else if (items[item].equals("Escoger de la Galería")) {
                if (result)
                    galleryIntent();
            } else if (items[item].equals("Cancelar")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void galleryIntent()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 routes the result to onSelectFromGalleryResult.
        startActivityForResult(intent,2);
    }

    private void cameraIntent()
    {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this file through a FileProvider URI. The authority must match the
        // provider declared as packageName + ".fileprovider". file and tempURI are kept in fields
        // because onCaptureImageResult reads the photo back from them, not from the result Intent;
        // onSaveInstanceState keeps them across a restart.
        file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        tempURI = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() +
                        ".fileprovider",file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick or capture leaves the previous photo and
        // encodedImage as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    private void onCaptureImageResult(Intent data) {
        try {
            // The result Intent is not read here. The bitmap is loaded from tempURI and the EXIF
            // orientation from file's path; both were set in cameraIntent or restored in onCreate.
            bitmap1 = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempURI);
            int rotate = getCameraPhotoOrientation(SignUpActivity.this, tempURI, file.getPath());
            Log.i("RotateImage", "Rotate rotateImage: " + rotate);
            // The EXIF orientation, 0, 90, 180 or 270 degrees, is applied.
            bitmap1 = rotateImage(bitmap1, rotate);
            img_user.setImageBitmap(bitmap1);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            //A compressed version, according to the quality setting, is written to the stream.
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
            byte_image = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT wraps its output into lines, so the userimage field carries newline
            // characters within the text.
            encodedImage = Base64.encodeToString(byte_image, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates by angle degrees through a matrix. With a matrix, createBitmap sizes the result to
     * the rotated bounds, so 90 or 270 swaps the sides: a 4000x3000 bitmap becomes 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Maps the EXIF orientation tag at imagePath to degrees. ROTATE_90 gives 90, ROTATE_180 gives
     * 180 and ROTATE_270 gives 270; normal, missing, mirrored or other values give 0. Only
     * imagePath is read. Any failure is caught and also gives 0, leaving the image unrotated; this
     * includes the null path from a gallery provider without a DATA column.
     */
    public int getCameraPhotoOrientation(Context context,
                                         Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private void onSelectFromGalleryResult(Intent data) {
        // The picked URI is turned into a file path through the MediaStore DATA column, because
        // the EXIF read needs a path. A provider without that column gives no path, and no
        // rotation.
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // For example, a provider that exposes only a display name and size gives index -1, so
        // picturePath is null and rotate1 below comes out 0.
        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        cursor.close();
        // Decodes from the URI, which stays readable when the path is not, at full resolution
        // before rotating and compressing.
        try {
            bitmap2 = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
        } catch (IOException e) {
            e.printStackTrace();
            // If the stream cannot be opened, the method returns early, and the previous photo and
            // encodedImage remain.
            return;
        }

        int rotate1 = getCameraPhotoOrientation(SignUpActivity.this, selectedImage, picturePath);
        bitmap2 = rotateImage(bitmap2, rotate1);

        img_user.setImageBitmap(bitmap2);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        //A compressed version, according to the quality setting, is written to the stream.
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        byte_image1 = byteArrayOutputStream.toByteArray();
        // This overwrites any earlier camera encoding, so the latest pick from either source is
        // what gets sent.
        encodedImage = Base64.encodeToString(byte_image1, Base64.DEFAULT);
        Log.e("Byteg",""+byteArrayOutputStream);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error on that
     * field. Names, both passwords, gender, email, birthday and country must be non-empty. Then
     * the birthday must have four characters, the passwords must match, the email must pass
     * isEmailValid and the year must be before the current one. Gender and country have no field
     * to show an error on, so a missing choice there stops without a message. Registration is
     * called only when every check passes.
     */
    private void register() {
        if (!edt_firstname.getText().toString().equalsIgnoreCase("")) {
            if (!edt_lastname.getText().toString().equalsIgnoreCase("")) {
                if (!edt_pwd.getText().toString().equalsIgnoreCase("")) {
                    if (!edt_conpwd.getText().toString().equalsIgnoreCase("")) {
                        // get selected radio button from radioGroup
                        int selectedId = radioSexGroup.getCheckedRadioButtonId();
                        if (selectedId != -1) {
                            if (!edt_email.getText().toString().equalsIgnoreCase("")) {
                                if (!edt_birthday.getText().toString().equalsIgnoreCase("")) {
                                    if (!txt_country.getText().toString().equalsIgnoreCase("")) {
                                        // The length check comes before isBirthdayValid, so the
                                        // parse there gets four characters, such as 1982. Inputs
                                        // like 82 or 19820 are rejected here with the format hint.
                                        if (edt_birthday.getText().toString().length() == 4) {
                                            if (edt_pwd.getText().toString().equals(edt_conpwd.getText().toString())) {
                                                if (isEmailValid(edt_email.getText().toString())) {
                                                    if (isBirthdayValid(edt_birthday.getText().toString())) {
                                                        // selectedId is the checked RadioButton's view id,
                                                        // so looking it up gives that button. Its label text
                                                        // is what is sent as gender.
                                                        radioSexButton = findViewById(selectedId);
                                                        System.out.println("----gender---" + radioSexButton.getText().toString());
                                                        System.out.println("----country---" + txt_country.getText().toString());
                                                        // The username is the first and last name joined
                                                        // with no separator: first name Ab and last name Cd
                                                        // give AbCd.
                                                        Registration(edt_firstname.getText().toString() + edt_lastname.getText().toString(),
                                                                edt_firstname.getText().toString(), edt_lastname.getText().toString(),
                                                                edt_pwd.getText().toString(), radioSexButton.getText().toString(), edt_email.getText().toString(),
                                                                edt_birthday.getText().toString(), txt_country.getText().toString());
                                                    } else {
                                                        edt_birthday.setError("Este año no es válido");
                                                    }
                                                } else {
                                                    edt_email.setError("Email invalido");
                                                }
                                            } else {
                                                edt_conpwd.setError("La contraseña no es igual");
                                            }
                                        } else {
                                            edt_birthday.setError("Formato correcto: ej. 1982");
                                        }
                                    }
                                } else {
                                    edt_birthday.setError("Campo vacio");
                                }
                            } else {
                                edt_email.setError("Campo vacio");
                            }
                        }
                    } else {
                        edt_conpwd.setError("Campo vacio");
                    }
                } else {
                    edt_pwd.setError("Campo vacio");
                }
            } else {
                edt_lastname.setError("Campo vacio");
            }
        } else {
            edt_firstname.setError("Campo vacio");
        }
    }

    /**
     * Posts the form to Constant.SignUp_URL through the queue from Utility, with a progress dialog
     * shown until a reply or an error arrives. Every path through both listeners dismisses that
     * dialog.
     */
    public void Registration(final String username, final String firstname, final String lastname, final String pass, final String gender, final String email, final String birthday, final String country) {
        RequestQueue queue = Utility.requestQueue(getApplicationContext());
        final ProgressDialog progress = ProgressDialog.show(SignUpActivity.this, "", "Cargando...");
        StringRequest request = new StringRequest(Request.Method.POST, Constant.SignUp_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Stataus", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // success is read with getString, so a JSON number 1 and the text 1 both
                    // match. Status values other than 1 and 0 only close the dialog.
                    String status = object.getString("success");
                    if (status.equalsIgnoreCase("1")) {
                        // The profile sits under result.userdata. A missing key throws
                        // JSONException before any preference is written, so nothing is saved and
                        // only the dialog closes.
                        JSONObject object1 = object.getJSONObject("result");
                        JSONObject object2 = object1.getJSONObject("userdata");
                        String user_id = object2.getString("idu");
                        String user_fname = object2.getString("first_name");
                        String user_lname = object2.getString("last_name");
                        String user_email = object2.getString("email");
                        String user_dob = object2.getString("DOB");
                        String user_country = object2.getString("country");
                        String image_url = object2.getString("image");
                        String user_gender = object2.getString("gender");

                        SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // login is stored as the text true. SplashActivity reads this key to open
                        // MainActivity directly on the next start.
                        editor.putString("login", "true");
                        editor.putString("id", user_id);
                        editor.putString("first_name", user_fname);
                        editor.putString("last_name", user_lname);
                        editor.putString("email", user_email);
                        editor.putString("DOB", user_dob);
                        editor.putString("country", user_country);
                        editor.putString("image", image_url);
                        editor.putString("gender", user_gender);
                        editor.apply();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Finishing here keeps back navigation from returning to the sign-up form.
                        finish();
                    } else if (status.equalsIgnoreCase("0")) {
                        String message = object.getString("message");
                        // On status 0, the server's own message is shown to the user.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                } catch (JSONException e) {
                    progress.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "No se pudo completar el registro", Toast.LENGTH_SHORT).show();
                Log.d("Apidata", "nuuuuuu");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body and sends these pairs
                // form-encoded. encodedImage is read at that moment, so it holds whichever photo
                // was chosen last.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("fname", firstname);
                params.put("lname", lastname);
                params.put("password", pass);
                params.put("gender", gender);
                params.put("country", country);
                params.put("dob", birthday);
                params.put("email", email);
                params.put("userimage", encodedImage);

                return params;
            }
        };
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(request);

    }

    /**
     * Builds a full-screen focusable popup listing the country codes. Tapping a row writes that
     * code's display name into txt_country and closes the popup, while the cancel row closes it
     * without a choice. Any exception while building is printed, and no popup appears.
     */
    private void initiatePopupWindow_country() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_country,findViewById(R.id.countrypopup));
            LinearLayout lin_cancel = layout.findViewById(R.id.layoutcancel);
            lin_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo_country.dismiss();
                }
            });

            RecyclerView listView = layout.findViewById(R.id.listviewcountry);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(new CountriesListAdapter(this, recourseList));
            listView.addOnItemTouchListener(new RecyclerItemClickListener(this, listView,
                    (view, position) -> {
                        // position indexes recourseList, the same array the adapter was given, so
                        // the tapped row and the code agree.
                        txt_country.setText(GetCountryName(recourseList[position]).trim());
                        txt_country.setTextColor(Color.BLACK);
                        pwindo_country.dismiss();
                    }));
            // pwindo_country is assigned before any row can be tapped, which lets the listeners
            // above dismiss it.
            pwindo_country = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo_country.showAtLocation(layout, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmailValid(String email) {
        // Matches a local part of word characters, dots or hyphens, then @, then one or more
        // labels each ending in a dot, then at least two letters in any case. A domain ending in
        // .co passes; one ending in a single letter or in digits fails.
        String REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        return Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * Returns true only for years before the current calendar year: in year Y, Y-1 passes and Y
     * fails. There is no lower bound, so 0001 passes.
     */
    public static boolean isBirthdayValid(String year) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int birth_year = Integer.parseInt(year);
        return birth_year < currentYear;
    }

    /**
     * Builds a Locale with only a region and asks for its name in the default locale's language,
     * so the shown country name follows the device language.
     */
    private String GetCountryName(String code) {
        Locale loc = new Locale("", code);
        return loc.getDisplayCountry().trim();
    }
}
