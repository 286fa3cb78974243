/*
 * Runs the form for posting a new classified ad or updating an existing one, choosing the mode
 * from the "ACTION" intent extra ("NEWADS" or "UPDATEADS"). onCreate binds the views and prefills
 * them, from intent extras when updating and from the SQLite user row when signed in, then wires
 * listeners that open the category picker (request 199), the location picker (198), the camera
 * (112) and the album picker. Every picked image goes through the ImageCompression AsyncTask,
 * whose onPostExecute appends an ImageModel to the shared imageModels list that the drag-enabled
 * adapter displays. On submit the fields are validated and packed into an intent for
 * AddPostServiceNew. Upload progress returns through the "PROGRESS" broadcast receiver, which is
 * registered only between onResume and onPause.
 */
package online.ixdenex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.android.material.textfield.TextInputLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import online.ixdenex.Adapter.SelectedImageAdapterNew;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.Constants;
import online.ixdenex.Dialogs.PostImageChooseDialog;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.ImageModel;
import online.ixdenex.Model.LocationModel;
import online.ixdenex.Services.AddPostServiceNew;
import online.ixdenex.Utils.ScalingUtilities;
import online.ixdenex.Views.LmkButton;
import online.ixdenex.Views.LmkEditText;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONArray;

/**
 * Implements PostImageChooseDialog.AlertPositiveListener, so onImageFromCamera and
 * onImageFromGallery are callbacks as well as plain methods; choiceImage and
 * onRequestPermissionsResult call onImageFromGallery directly.
 */
public class AddPostActivity extends AppCompatActivity implements Constants, PostImageChooseDialog.AlertPositiveListener {


    private PrefManager prefManager;
    /**
     * Labels for the Add Photo dialog. The click handler looks up the tapped label and compares it
     * with the same literal strings, so a label's text and its branch string must change together.
     */
    CharSequence[] items;
    private Toolbar mToolbar;
    private SQLiteHandler db;
    private SessionManager session;
    private ProgressDialog pDialog;
    private Activity act;
    /**
     * Holds only the Uris from the latest pick. It is cleared before each album or camera pick and
     * is replaced outright by the album result, so it never accumulates images across picks.
     */
    private ArrayList<Uri> selectedimages;
    private LmkEditText pcat_edt, scat_edt, title_edt, desc_edt, tags_edt, price_edt, phone_edt, email_edt, area_edt, address_edt;
    private TextInputLayout pricelyt, addresslyt;
    private CheckBox price_cb, privacy_cb;
    private LmkButton postaddbtn, getPostcode;
    private ProgressBar successpb;
    private LmkTextView successtv, success_dsc,uploaded_per;
    private LmkTextView photocount, currency_symbol, addphoto, viewphoto;
    private LinearLayout photolistlyt, uplaodimglyt, successlyt;
    private ScrollView adlyt;
    private ImageView successiv;
    private SelectedImageAdapterNew mAdapter;
    private RecyclerView rv;
    private LmkButton gobackbtn;
    /**
     * The list shared with mAdapter. It mixes remote images (a URL, not a file) from update mode
     * with locally compressed files. Its size sets the album's remaining max count, hides the
     * add-photo control at 5 and drives the photo count text.
     */
    private ArrayList<ImageModel> imageModels;

    /**
     * Request code for the storage permission prompt of the Choose Photo path; the grant callback
     * opens the album.
     */
    private static final int REQUEST_PERMISSION_WRITE_STORAGE = 111;
    /**
     * Used both as the permission request code and as the startActivityForResult code for the
     * camera. The two uses are read in separate callbacks, onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 112;
    /**
     * Location ids stored as strings. They are filled from the SelectLocation result (int extras
     * turned into text) or from update extras, and submit requires all five of ward, area, region,
     * county and country to be non-empty.
     */
    private String title, descriptiion, email, phone, price, address, area, ward, region, county, country, selectedLocation;
    /**
     * Category names and ids, filled from the SelectCategories result or from update extras.
     * parentcatid also decides where the user goes after a successful upload.
     */
    private String parentcat = "", parentcatid = "", childcat = "", childcatid = "";
    /**
     * Flags kept as "0" or "1" strings and sent to the service as they are. No shown code changes
     * condition or postcode after this point, so they always go out as "0". tags is overwritten
     * from the field at submit.
     */
    private String tags = "tags", condition = "0", hidephone = "0", hideemail = "0", hideaddress = "0", contact_for_price = "0", postcode = "0";
    /**
     * For new ads lat and lng go out as "0". Update mode replaces them, and featuredimg, with the
     * original ad's extras at submit time. itemcondition is sent under the key "usage".
     */
    private String mlatitude = "0", mlongitude = "0", featuredimg = "", meta = "abc", itemcondition = "1", status = "1";
    // broadcast receiver
    private BroadcastReceiver AddPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts without extras are ignored, so the panel keeps its last state.
            if (bundle != null) {
                String resultCode = bundle.getString("RESULT");
                if (resultCode.equalsIgnoreCase("success")) {
                    // A missing PROGRESS_KEY reads as 0. Any value other than exactly 100 counts
                    // as in progress, and 100 counts as finished.
                    int per = bundle.getInt("PROGRESS_KEY", 0);
                    Log.e("PROGRESS", per + "");

                    // For example, per = 40 shows "40% uploaded" and moves the bar to 40.
                    if (per != 100) {
                        uploaded_per.setText(per + "% uploaded");
                        successtv.setText("Please wait...");
                        success_dsc.setText("Please wait while we post your ad.");
                        successpb.setProgress(per);
                    } else {
                        // Parent category id "213" sends the returned post_id on to
                        // PlanSelectionActivity with plantype special_deal_package and closes this
                        // screen. Every other category stays here and shows the success panel with
                        // the go-back button.
                        if (parentcatid.equalsIgnoreCase("213")) {
                            Intent planIntent = new Intent(AddPostActivity.this, PlanSelectionActivity.class);
                            planIntent.putExtra("plantype", "special_deal_package");
                            planIntent.putExtra("postid", bundle.getString("post_id"));
                            startActivity(planIntent);
                            finish();
                        } else {
                            Toast.makeText(AddPostActivity.this, "Ad Successsfully Posted.", Toast.LENGTH_SHORT).show();
                            uploaded_per.setVisibility(View.GONE);
                            successiv.setVisibility(View.VISIBLE);
                            successpb.setVisibility(View.GONE);
                            successtv.setText("Awesome");
                            success_dsc.setText("Your ad has been successfully posted.");
                            gobackbtn.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    // On any RESULT other than "success" the form reappears with its fields still
                    // filled, so the user can press submit again. The "oops" texts are set on the
                    // now-hidden panel.
                    successlyt.setVisibility(View.GONE);
                    adlyt.setVisibility(View.VISIBLE);
                    successtv.setText("oops!!");
                    success_dsc.setText("Something went wrong. Please try again after sometime.");
                    Toast.makeText(AddPostActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_post);

        act = AddPostActivity.this;
        prefManager = new PrefManager(act);

        // A new ad opens the category picker straight away. Its result arrives in onActivityResult
        // under 199 and fills both category fields.
        if (getIntent().getStringExtra("ACTION").equals("NEWADS")) {
            startActivityForResult(new Intent(this, SelectCategories.class), 199);
        }

        selectedimages = new ArrayList<Uri>();
        imageModels = new ArrayList<>();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getIntent().getStringExtra("ACTION").equals("NEWADS")) {
            getSupportActionBar().setTitle("Post Free Ad");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            getSupportActionBar().setTitle("Update Post Ad");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's up arrow just finishes without setting a result, the same as
        // onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPostActivity.this.finish();

            }
        });

        db = new SQLiteHandler(AddPostActivity.this);
        session = new SessionManager(AddPostActivity.this);

        pcat_edt = findViewById(R.id.input_category);
        scat_edt = findViewById(R.id.input_subcategory);


        uplaodimglyt = findViewById(R.id.upload_imglyt);
        photolistlyt = findViewById(R.id.imagelist_lyt);
        successlyt = findViewById(R.id.success_lyt);
        adlyt = findViewById(R.id.myscrollview);
        rv = findViewById(R.id.selectedimageist);
        photocount = findViewById(R.id.photocount);
        addphoto = findViewById(R.id.addphoto);
        viewphoto = findViewById(R.id.viewphoto);
        gobackbtn = findViewById(R.id.backbtn);
        addresslyt = findViewById(R.id.input_layout_street);

        currency_symbol = findViewById(R.id.currency_symbol);
        title_edt = findViewById(R.id.input_title);
        desc_edt = findViewById(R.id.input_description);
        tags_edt = findViewById(R.id.input_tags);
        price_edt = findViewById(R.id.input_price);
        phone_edt = findViewById(R.id.input_phone);
        email_edt = findViewById(R.id.input_email);
        address_edt = findViewById(R.id.input_street);
        area_edt = findViewById(R.id.input_area);


        pricelyt = findViewById(R.id.input_layout_price);
        price_cb = findViewById(R.id.price_cb);
        privacy_cb = findViewById(R.id.privacy_Cb);
        postaddbtn = findViewById(R.id.postadbtn);
        successpb = findViewById(R.id.success_pb);
        successtv = findViewById(R.id.awesome_tv);
        success_dsc = findViewById(R.id.success_desc);
        successiv = findViewById(R.id.success_iv);
        uploaded_per = findViewById(R.id.uploaded_perc);

        // The adapter receives the same imageModels list object, so adding to the list and then
        // calling notifyDataSetChanged is enough to update the horizontal strip.
        mAdapter = new SelectedImageAdapterNew(AddPostActivity.this, imageModels);
        rv.setLayoutManager(new LinearLayoutManager(AddPostActivity.this, LinearLayout.HORIZONTAL, false));
        rv.setAdapter(mAdapter);

        // The swipe and drag callback is bound to the adapter and attached to the RecyclerView
        // through ItemTouchHelper. Dragging is only switched on later by enableDragItem, after the
        // update prefill.
        final ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rv);

        if (getIntent().getStringExtra("ACTION").equals("UPDATEADS")) {
            // Update mode toggles the soft keyboard open as the form loads.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            try {
                // The ad's own category stands until SelectCategories returns a new one.
                parentcat = getIntent().getStringExtra("parentcat");
                childcat = getIntent().getStringExtra("childcat");
                parentcatid = getIntent().getStringExtra("parent_category");
                childcatid = getIntent().getStringExtra("category");
                pcat_edt.setText(parentcat);
                scat_edt.setText(childcat);
                title_edt.setText(getIntent().getStringExtra("title"));
                // The extra key "descriptiion" is read exactly as spelled; the submit path sends
                // the text under "description".
                desc_edt.setText(getIntent().getStringExtra("descriptiion"));
                tags_edt.setText(getIntent().getStringExtra("tags"));
                phone_edt.setText(getIntent().getStringExtra("phone"));
                // The area field takes the ad's "address" extra. The street field is filled
                // separately by getAddress from the "location" id.
                area_edt.setText(getIntent().getStringExtra("address"));
                price_edt.setText(getIntent().getStringExtra("price"));
                contact_for_price = getIntent().getStringExtra("contact_for_price");

                // The checkbox listeners are attached only further down in onCreate, so these
                // setChecked calls change the box without running them. That is why
                // contact_for_price and the hide flags are copied straight from the extras here.
                if (getIntent().getStringExtra("contact_for_price").equals("1")) {
                    price_cb.setChecked(true);
                } else {
                    price_cb.setChecked(false);
                }

                hidephone = getIntent().getStringExtra("hide_phone");
                hideemail = getIntent().getStringExtra("hide_email");
                hideaddress = getIntent().getStringExtra("hide_address");

                // The privacy box starts checked only when all three hide extras are "1". Any mix
                // leaves it unchecked while the individual flags keep their own values.
                if (getIntent().getStringExtra("hide_phone").equals("1") && getIntent().getStringExtra("hide_email").equals("1")
                        && getIntent().getStringExtra("hide_address").equals("1")) {
                    privacy_cb.setChecked(true);
                } else {
                    privacy_cb.setChecked(false);
                }

                ward = getIntent().getStringExtra("ward_id");
                area = getIntent().getStringExtra("area_id");
                region = getIntent().getStringExtra("city_id");
                county = getIntent().getStringExtra("state_id");
                country = getIntent().getStringExtra("country_id");
                // getAddress turns the ad's location id into a place name and writes it into the
                // street field, which validateStreet then sees as filled.
                getAddress(getIntent().getStringExtra("location"));
                postaddbtn.setText("UPDATE POST");


                // Any exception in this block, such as a missing extra, stops the remaining
                // prefill steps at that point. The catch only reads the stack trace array, so
                // nothing is shown or logged.
                if (getIntent().getStringExtra("cover_image").length() != 0) {
                    ImageModel imageModel = new ImageModel();
                    // Server images are stored as a URL made from IMAGE_GALLERY plus the name, and
                    // are marked as not local files. The cover is added first, so it sits at
                    // position 0.
                    imageModel.setUrl(AppURL.IMAGE_GALLERY + getIntent().getStringExtra("cover_image"));
                    imageModel.setCover(true);
                    imageModel.setFile(false);
                    imageModels.add(imageModel);
                    mAdapter.notifyDataSetChanged();
                }

                if (getIntent().getStringExtra("gallery").length() != 0) {
                    // The gallery extra is a JSON array of image names. For example, a cover plus
                    // ["a.jpg","b.jpg"] gives three models: the cover first, then a and b.
                    JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("gallery"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageModel imageModel = new ImageModel();
                        imageModel.setUrl(AppURL.IMAGE_GALLERY + jsonArray.getString(i));
                        imageModel.setCover(false);
                        imageModel.setFile(false);
                        imageModels.add(imageModel);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (imageModels.size() > 0) {
                    uplaodimglyt.setVisibility(View.GONE);
                    photolistlyt.setVisibility(View.VISIBLE);
                    photocount.setText(imageModels.size() + " Photo");
                }
                // Five images is the limit, so the add-photo control is hidden and no further
                // album pick is offered.
                if (imageModels.size() == 5) {
                    addphoto.setVisibility(View.GONE);
                    photocount.setText(imageModels.size() + " Photo");
                }


            } catch (Exception e) {

                e.getStackTrace();

            }

        }

        // Dragging starts from the img_lyt view of each item. Reordering changes positions in the
        // adapter's data.
        mAdapter.enableDragItem(mItemTouchHelper, R.id.img_lyt, true);


        currency_symbol.setText(prefManager.getCurrencySymbol());
        mAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // After a drop the whole list is rebound so every item redraws at its new
                // position.
                mAdapter.notifyDataSetChanged();
            }
        });


        //Initialize progress dialog
        initpDialog();

        // Signed-in users get their stored email, and for new ads also their stored phone. In
        // update mode the phone keeps the ad's own value set above, and only the email is
        // replaced.
        if (session.isLoggedIn()) {
            if (getIntent().getStringExtra("ACTION").equals("NEWADS")) {
                HashMap<String, String> user = db.getuserdetails();
                email = user.get("email");
                phone = user.get("mobile");
                email_edt.setText(email);
                phone_edt.setText(phone);
            } else {
                HashMap<String, String> user = db.getuserdetails();
                email = user.get("email");
                email_edt.setText(email);
            }

        }


        // The street field is not typed into. Tapping it asks TedPermission for coarse and fine
        // location and, once both are granted, opens SelectLocation under request 198. A refusal
        // only shows the library's denied message.
        address_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(AddPostActivity.this, SelectLocation.class);
                        intent.putExtra("ACTION", "AddPost");
                        startActivityForResult(intent, 198);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                };

                TedPermission.with(AddPostActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();


            }
        });

        // Shown after a successful post. It opens MainActivity with NOTIFICATION false and closes
        // this screen.
        gobackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPostActivity.this, MainActivity.class);
                intent.putExtra("NOTIFICATION", false);
                startActivity(intent);
                finish();

            }
        });

        // Both category fields open the same picker, because a single result sets the parent and
        // child category together.
        pcat_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPostActivity.this, SelectCategories.class);
                startActivityForResult(intent, 199);
            }
        });

        scat_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPostActivity.this, SelectCategories.class);
                startActivityForResult(intent, 199);
            }
        });

        // Checking "contact for price" hides the price input and writes "0" into it, so
        // validatePrice still passes and "0" is sent as the price. Unchecking only shows the input
        // again and leaves the "0" for the user to replace.
        price_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pricelyt.setVisibility(View.GONE);
                    price = "0";
                    contact_for_price = "1";
                    price_edt.setText("0");

                } else {
                    contact_for_price = "0";
                    pricelyt.setVisibility(View.VISIBLE);
                }

            }
        });

        // One box controls all three hide flags together; individual flags can differ only when
        // they come from update extras.
        privacy_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideemail = "1";
                    hidephone = "1";
                    hideaddress = "1";

                } else {
                    hideemail = "0";
                    hidephone = "0";
                    hideaddress = "0";
                }
            }
        });

        addphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceImage();
            }
        });
        uplaodimglyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceImage();
            }
        });

        // Validates in a fixed order: title, email, price, phone, street, description. It stops at
        // the first failure, which also moves focus to that field, then checks images and location
        // before building the service intent.
        postaddbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!validateTitle()) {
                    return;
                }

                if (!validateEmail()) {
                    return;
                }

                if (!validatePrice()) {
                    return;
                }

                if (!validatePhone()) {
                    return;
                }

                if (!validateStreet()) {
                    return;
                }
                if (!validateDescription()) {
                    return;
                }


                // At least one image is required. Images still being compressed are not counted
                // until their onPostExecute adds them.
                if (imageModels.size() < 1) {
                    Toast.makeText(AddPostActivity.this, "Select atleast 1 image", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Location is complete only when all five ids are non-empty. After a location
                // pick, ward is set to "0", which counts as non-empty.
                if (!TextUtils.isEmpty(ward) && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(county) && !TextUtils.isEmpty(region) && !TextUtils.isEmpty(area)) {

                    // The area field's text is what travels to the service under the "address"
                    // key.
                    address = area_edt.getText().toString();

                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(AddPostActivity.this, "Address can not be blank", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    title = title_edt.getText().toString();
                    // Line breaks become HTML breaks, so "Red bike\nBarely used" is sent as "Red
                    // bike<br/>Barely used".
                    descriptiion = desc_edt.getText().toString().replaceAll("\\n", "<br/>");
                    tags = tags_edt.getText().toString();
                    email = email_edt.getText().toString();
                    phone = phone_edt.getText().toString();
                    price = price_edt.getText().toString();


                    // The service is started with the action "PROGRESS", the same string the
                    // receiver's IntentFilter listens for.
                    Intent intent = new Intent(AddPostActivity.this, AddPostServiceNew.class);
                    //Defining the action
                    intent.setAction("PROGRESS");

                    // updating an existing ad
                    if (getIntent().getStringExtra("ACTION").equals("UPDATEADS")) {

                        // An update goes to URL_UPDATE_AD with the original post_id. It also sends
                        // back the ad's cover image name and its original coordinates instead of
                        // the "0" defaults.
                        intent.putExtra("URL", AppURL.URL_UPDATE_AD);
                        intent.putExtra("post_id", getIntent().getStringExtra("post_id"));

                        featuredimg = getIntent().getStringExtra("cover_image");
                        mlatitude = getIntent().getStringExtra("latitude");
                        mlongitude = getIntent().getStringExtra("longitude");

                    } else {
                        intent.putExtra("URL", AppURL.URL_ADD_POST);
                    }


                    //Adding other data to the intent
                    intent.putExtra("title", title);
                    intent.putExtra("description", descriptiion);
                    intent.putExtra("contact_for_price", contact_for_price);
                    intent.putExtra("tags", tags);
                    intent.putExtra("price", price);
                    intent.putExtra("condition", condition);
                    intent.putExtra("phone", phone);
                    intent.putExtra("email", email);
                    intent.putExtra("hidephone", hidephone);
                    intent.putExtra("hidemeail", hideemail);
                    intent.putExtra("hideaddress", hideaddress);
                    intent.putExtra("postcode", postcode);
                    intent.putExtra("ward", ward);
                    intent.putExtra("area", area);
                    // region and county are sent under the keys "city" and "state", matching the
                    // "city" and "state" extras they came from in the SelectLocation result.
                    intent.putExtra("city", region);
                    intent.putExtra("state", county);
                    intent.putExtra("country", country);
                    intent.putExtra("location", selectedLocation);
                    intent.putExtra("address", address);
                    intent.putExtra("lat", mlatitude);
                    intent.putExtra("lng", mlongitude);
                    intent.putExtra("coverimage", featuredimg);
                    intent.putExtra("pcat", parentcatid);
                    intent.putExtra("ccat", childcatid);
                    // The meta text joins the fields with spaces. Title "Bike", categories
                    // "Vehicles" and "Cycles", address "Main St", area id "12" and tags "red" give
                    // "Bike Vehicles Cycles Main St 12 red". Note that area here is the id string,
                    // not a name.
                    intent.putExtra("meta", title + " " + parentcat + " " + childcat + " " + address + " " + area + " " + tags);
                    intent.putExtra("usage", itemcondition);
                    // The images sent are whatever the adapter's getArrayList returns, which is
                    // built from the adapter's current data.
                    intent.putExtra("selectedfiles", mAdapter.getArrayList());
                    startService(intent);

                    // Swaps the form for the progress panel. From here on only broadcasts change
                    // what the user sees, until failure restores the form.
                    successtv.setText("Please wait...");
                    success_dsc.setText("Please wait while we post your ad.");
                    successlyt.setVisibility(View.VISIBLE);
                    adlyt.setVisibility(View.GONE);

                } else {
                    Toast.makeText(AddPostActivity.this, "Select Location", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Each watcher re-runs its field's validator after every edit, so an error clears or
        // appears as the user types. area_edt has no matching case in afterTextChanged, so its
        // watcher does nothing.
        title_edt.addTextChangedListener(new PostTextWatcher(title_edt));
        desc_edt.addTextChangedListener(new PostTextWatcher(desc_edt));
        price_edt.addTextChangedListener(new PostTextWatcher(price_edt));
        email_edt.addTextChangedListener(new PostTextWatcher(email_edt));
        phone_edt.addTextChangedListener(new PostTextWatcher(phone_edt));
        address_edt.addTextChangedListener(new PostTextWatcher(address_edt));
        area_edt.addTextChangedListener(new PostTextWatcher(area_edt));

    }

    /**
     * Shows the three-option photo dialog. Taking a photo needs camera, read and write storage all
     * granted, otherwise it requests all three under 112 and onRequestPermissionsResult opens the
     * camera once the grant comes back. Any exception in the handler just dismisses the dialog.
     */
    public void choiceImage() {
        items = new CharSequence[]{"Take Photo", "Choose Photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    if (items[item].equals("Take Photo")) {
                        if (ContextCompat.checkSelfPermission(act,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(act,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(act,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(act,
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION_CAMERA);

                        } else {
                            cameraIntent();
                        }


                    } else if (items[item].equals("Choose Photo")) {
                        // The Choose Photo path checks only the write permission and requests read
                        // and write under REQUEST_PERMISSION_WRITE_STORAGE, which opens the album.
                        if (ContextCompat.checkSelfPermission(act,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(act,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION_WRITE_STORAGE);

                        } else {

                            onImageFromGallery();

                        }

                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so progress broadcasts sent while the activity
        // is paused, for example while it is in the background, are not received.
        registerReceiver(AddPostReceiver, new IntentFilter("PROGRESS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(AddPostReceiver);
    }

    @Override
    public void onImageFromCamera() {

    }

    @Override
    public void onImageFromGallery() {

        // Clearing first means the album starts with nothing preselected, because the same list
        // object is handed to setSelectedImages.
        selectedimages.clear();
        if (imageModels.size() == 0) {
            FishBun.with(AddPostActivity.this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(5)
                    .setMinCount(1)
                    .setPickerSpanCount(3)
                    .setActionBarColor(Color.parseColor("#745EAF"), Color.parseColor("#745EAF"), false)
                    .setActionBarTitleColor(Color.parseColor("#FFFFFF"))
                    .setAlbumSpanCount(1, 2)
                    .setButtonInAlbumActivity(false)
                    .setSelectedImages(selectedimages)
                    .setCamera(true)
                    .exceptGif(false)
                    .setReachLimitAutomaticClose(true)
                    .setAllViewTitle("All of your photos")
                    .setActionBarTitle("Select Photos")
                    .textOnImagesSelectionLimitReached("You can select maximum 5 photos.")
                    .textOnNothingSelected("No image selected.")
                    .setIsUseDetailView(false)
                    .startAlbum();
        } else if (imageModels.size() == 1) {
            FishBun.with(AddPostActivity.this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(4)
                    .setMinCount(1)
                    .setPickerSpanCount(3)
                    .setActionBarColor(Color.parseColor("#745EAF"), Color.parseColor("#745EAF"), false)
                    .setActionBarTitleColor(Color.parseColor("#FFFFFF"))
                    .setAlbumSpanCount(1, 2)
                    .setButtonInAlbumActivity(false)
                    .setSelectedImages(selectedimages)
                    .setCamera(true)
                    .exceptGif(false)
                    .setReachLimitAutomaticClose(true)
                    .setAllViewTitle("All of your photos")
                    .setActionBarTitle("Select Photos")
                    .textOnImagesSelectionLimitReached("You can select maximum 5 photos.")
                    .textOnNothingSelected("No image selected.")
                    .setIsUseDetailView(false)
                    .startAlbum();
        } else if (imageModels.size() == 2) {

            FishBun.with(AddPostActivity.this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(3)
                    .setMinCount(1)
                    .setPickerSpanCount(3)
                    .setActionBarColor(Color.parseColor("#745EAF"), Color.parseColor("#745EAF"), false)
                    .setActionBarTitleColor(Color.parseColor("#FFFFFF"))
                    .setAlbumSpanCount(1, 2)
                    .setButtonInAlbumActivity(false)
                    .setSelectedImages(selectedimages)
                    .setCamera(true)
                    .exceptGif(false)
                    .setReachLimitAutomaticClose(true)
                    .setAllViewTitle("All of your photos")
                    .setActionBarTitle("Select Photos")
                    .textOnImagesSelectionLimitReached("You can select maximum 5 photos.")
                    .textOnNothingSelected("No image selected.")
                    .setIsUseDetailView(false)
                    .startAlbum();
        } else if (imageModels.size() == 3) {
            FishBun.with(AddPostActivity.this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(2)
                    .setMinCount(1)
                    .setPickerSpanCount(3)
                    .setActionBarColor(Color.parseColor("#745EAF"), Color.parseColor("#745EAF"), false)
                    .setActionBarTitleColor(Color.parseColor("#FFFFFF"))
                    .setAlbumSpanCount(1, 2)
                    .setButtonInAlbumActivity(false)
                    .setSelectedImages(selectedimages)
                    .setCamera(true)
                    .exceptGif(false)
                    .setReachLimitAutomaticClose(true)
                    .setAllViewTitle("All of your photos")
                    .setActionBarTitle("Select Photos")
                    .textOnImagesSelectionLimitReached("You can select maximum 5 photos.")
                    .textOnNothingSelected("No image selected.")
                    .setIsUseDetailView(false)
                    .startAlbum();
        } else if (imageModels.size() == 4) {
            FishBun.with(AddPostActivity.this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(1)
                    .setMinCount(1)
                    .setPickerSpanCount(3)
                    .setActionBarColor(Color.parseColor("#745EAF"), Color.parseColor("#745EAF"), false)
                    .setActionBarTitleColor(Color.parseColor("#FFFFFF"))
                    .setAlbumSpanCount(1, 2)
                    .setButtonInAlbumActivity(false)
                    .setSelectedImages(selectedimages)
                    .setCamera(true)
                    .exceptGif(false)
                    .setReachLimitAutomaticClose(true)
                    .setAllViewTitle("All of your photos")
                    .setActionBarTitle("Select Photos")
                    .textOnImagesSelectionLimitReached("You can select maximum 5 photos.")
                    .textOnNothingSelected("No image selected.")
                    .setIsUseDetailView(false)
                    .startAlbum();
        }
    }

    /**
     * Without an output Uri, ACTION_IMAGE_CAPTURE returns only a small bitmap in the "data" extra,
     * which onActivityResult reads under request code 112.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_PERMISSION_CAMERA);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case REQUEST_PERMISSION_CAMERA:
                try {
                    // On Photo pic
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    // The thumbnail is saved into MediaStore through getImageUri so it has a
                    // content Uri that ImageCompression can resolve to a file path.
                    Uri tempUri = getImageUri(getApplicationContext(), photo);
                    selectedimages.clear();
                    selectedimages.add(tempUri);
                    if (selectedimages.size() > 0) {
                        uplaodimglyt.setVisibility(View.GONE);
                        photolistlyt.setVisibility(View.VISIBLE);
                        // The count shown here still excludes the new image, because it is added
                        // asynchronously. onPostExecute rewrites the text once the model is in the
                        // list.
                        if (selectedimages.size() == 1) {
                            photocount.setText(imageModels.size() + " Photo");
                        } else {
                            photocount.setText(imageModels.size() + " Photos");
                        }
                        if (imageModels.size() == 5) {
                            addphoto.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < selectedimages.size(); i++) {
                            try {
                                // Each Uri is compressed on its own AsyncTask, and each task's
                                // completion adds exactly one model.
                                new ImageCompression().execute(selectedimages.get(i).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        uplaodimglyt.setVisibility(View.VISIBLE);
                        photolistlyt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Album result: the returned Uris from the intent_path extra replace selectedimages,
            // then follow the same path as the camera result. A non-OK result only shows a toast.
            case 27:

                if (resultCode == RESULT_OK) {
                    selectedimages.clear();
                    selectedimages = data.getParcelableArrayListExtra("intent_path");

                    if (selectedimages.size() > 0) {
                        uplaodimglyt.setVisibility(View.GONE);
                        photolistlyt.setVisibility(View.VISIBLE);
                        if (selectedimages.size() == 1) {
                            photocount.setText(imageModels.size() + " Photo");
                        } else {
                            photocount.setText(imageModels.size() + " Photos");
                        }
                        if (imageModels.size() == 5) {
                            addphoto.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < selectedimages.size(); i++) {
                            try {
                                new ImageCompression().execute(selectedimages.get(i).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        uplaodimglyt.setVisibility(View.VISIBLE);
                        photolistlyt.setVisibility(View.GONE);
                    }


                } else {
                    // Canceled
                    Toast.makeText(AddPostActivity.this, "No image selected", Toast.LENGTH_SHORT).show();

                }
                break;

            case 198:

                if (resultCode == RESULT_OK) {

                    // The ids come as int extras and are stored as text, so 7 becomes "7" and a
                    // missing extra becomes "0". ward is fixed to "0" because this picker returns
                    // no ward.
                    country = "" + data.getIntExtra("country", 0);
                    county = "" + data.getIntExtra("state", 0);
                    region = "" + data.getIntExtra("city", 0);
                    area = "" + data.getIntExtra("area", 0);
                    ward = "0";

                    // The currency symbol shown next to the price follows the chosen country,
                    // looked up in SQLite by country id.
                    String curr_symbol = db.getCurrencySymbol(country);
                    currency_symbol.setText(curr_symbol);
                    selectedLocation = data.getStringExtra("locationname");
                    address_edt.setText(selectedLocation);
                }
                break;
            case 199:

                if (resultCode == RESULT_OK) {
                    // A successful pick replaces all four category values at once. A cancelled
                    // pick keeps whatever was set before.
                    parentcat = data.getStringExtra("parentcat");
                    childcat = data.getStringExtra("childcat");
                    parentcatid = data.getStringExtra("parentcatid");
                    childcatid = data.getStringExtra("childcatid");
                    pcat_edt.setText(parentcat);
                    scat_edt.setText(childcat);
                } else {
                    Toast.makeText(AddPostActivity.this, "Categories not selected.", Toast.LENGTH_SHORT).show();
                }

        }


    }

    /**
     * Fetches the chain of locations for the id, reverses it, and keeps the name of each entry in
     * turn, so the last name kept belongs to the first entry GetLocationParent returned. An empty
     * list leaves the street field blank.
     */
    public void getAddress(String loc_id) {

        List<LocationModel> list = db.GetLocationParent(db.getLocationId(loc_id));

        String locname = "";
        Collections.reverse(list);
        for (int i = 0; i < list.size(); i++) {

            locname = list.get(i).getLname();
        }
        address_edt.setText(locname);
    }


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Scales to exactly 1000 by 1000 whatever the source aspect ratio, then inserts the bitmap
        // into the MediaStore image table under the title "Title" and parses the returned location
        // string into a Uri.
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row for the Uri. Inside ImageCompression, that class's
     * own String overload is used instead, and it falls back to the Uri path when the query
     * returns no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        if (getContentResolver() == null) {
            return "";
        }
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        } else
            return "";

    }

    /**
     * Builds a non-cancelable loading dialog; showpDialog and hidepDialog check isShowing so
     * repeated calls neither stack nor fail.
     */
    protected void initpDialog() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);

    }

    protected void showpDialog() {

        if (!pDialog.isShowing()) pDialog.show();

    }

    protected void hidepDialog() {

        if (pDialog.isShowing()) pDialog.dismiss();

    }

    /**
     * Each field validator trims the text, so input made only of spaces counts as empty. On
     * failure it marks the field with the shared error message and focuses it before returning
     * false.
     */
    private boolean validateTitle() {

        if (title_edt.getText().toString().trim().isEmpty()) {
            title_edt.setError(getString(R.string.err_msg));
            title_edt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateDescription() {

        if (desc_edt.getText().toString().trim().isEmpty()) {
            desc_edt.setError(getString(R.string.err_msg));
            desc_edt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validatePrice() {

        if (price_edt.getText().toString().trim().isEmpty()) {
            price_edt.setError(getString(R.string.err_msg));
            price_edt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A filled email must also match Android's Patterns.EMAIL_ADDRESS, so text without an @ fails
     * even though it is not empty.
     */
    private boolean validateEmail() {
        String email = email_edt.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            email_edt.setError(getString(R.string.err_msg));
            email_edt.requestFocus();
            return false;
        }

        return true;
    }

    private boolean validatePhone() {

        if (phone_edt.getText().toString().trim().isEmpty()) {
            phone_edt.setError(getString(R.string.err_msg));
            phone_edt.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateStreet() {

        if (address_edt.getText().toString().trim().isEmpty()) {
            address_edt.setError(getString(R.string.err_msg));
            address_edt.requestFocus();
            return false;
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:

                // Only the first grant result, CAMERA, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraIntent();
                }
                break;
            case REQUEST_PERMISSION_WRITE_STORAGE:
                // The storage request lists READ then WRITE, so index 1 is the write permission.
                // The album opens only when there are at least two results and that one is
                // granted.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onImageFromGallery();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AddPostActivity.this.finish();
    }

    /**
     * Compresses one picked image on a background thread and returns a file path. onPostExecute
     * runs on the UI thread and is the only place picked images enter imageModels.
     */
    class ImageCompression extends AsyncTask<String, Void, String> {

        private Context mContext;

        @Override
        protected String doInBackground(String... strings) {
            return compressImage(strings[0]);
        }

        /**
         * Decodes the image within 612 by 816 and keeps the original path if both sides are at
         * most 800. Larger results are scaled again and written as a new JPEG at quality 70. A
         * decode failure, caught as Throwable, leaves filename null and returns the original path.
         */
        public String compressImage(String imagePath) {

            String filePath = getRealPathFromURI(imagePath);
            String filename = null;

            try {
                Bitmap unscaledBitmap = ScalingUtilities.decodeFile(filePath, 612, 816, ScalingUtilities.ScalingLogic.FIT);

                // small images are uploaded as they are
                if (unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800) {
                    unscaledBitmap.recycle();
                    return filePath;
                }

                Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, 612, 816, ScalingUtilities.ScalingLogic.FIT);

                // The output name is created only after scaling succeeds, so filename stays null
                // whenever decoding throws first.
                filename = getFilename();
                try {
                    FileOutputStream out = new FileOutputStream(filename);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scaledBitmap.recycle();
            } catch (Throwable e) {
                // fall back to the original path
            }

            if (filename == null) {
                return filePath;
            }
            return filename;

        }

        /**
         * Resolves a content Uri string to a file path through the DATA column. When the query
         * gives no cursor, as for a plain file Uri, the Uri's own path is returned instead.
         */
        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            Cursor cursor = AddPostActivity.this.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = cursor.getString(index);
                cursor.close();
                return path;
            }
        }

        /**
         * Makes sure Pictures/AdsApp/Images exists and holds a .nomedia file, the Android
         * convention that keeps gallery apps from indexing the folder. Names come from
         * System.currentTimeMillis, so two images finished in the same millisecond would get the
         * same name.
         */
        public String getFilename() {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "AdsApp");
            if (!file.exists()) {
                file.mkdirs();
            }
            File files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "AdsApp/Images");
            if (!files.exists()) {
                files.mkdirs();
            }

            File nomedia = new File(files, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                    Log.e("No", "Media");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            return files.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            ImageModel imageModel = new ImageModel();
            imageModel.setCover(false);
            imageModel.setFile(true);
            imageModel.setFile(new File(s));
            imageModels.add(imageModel);
            mAdapter.notifyDataSetChanged();

            if (imageModels.size() == 5) {
                addphoto.setVisibility(View.GONE);
            }

            photocount.setText(imageModels.size() + " Photo");

        }


        /**
         * Picks a power-agnostic sample size. For a 3000 by 4000 image with a 612 by 816 target,
         * both ratios round to 5, so 5 is used. 12,000,000 pixels divided by 25 is 480,000, which
         * is under the cap of 998,784, so the loop does not raise it.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
                int widthRatio = Math.round((float) width / (float) reqWidth);

                // Keeps the smaller of the two ratios, so the decoded image stays at least as
                // large as the target along the tighter side.
                if (inSampleSize >= widthRatio) {
                    inSampleSize = widthRatio;
                }
            }
            final float totalPixels = width * height;
            final float totalPixelsCap = reqWidth * reqHeight * 2;

            // Raises the sample size until the decoded pixel count falls under twice the target
            // area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalPixelsCap) {
                inSampleSize++;
            }


            return inSampleSize;
        }
    }

    /**
     * Holds the EditText it was created for and, after each edit, runs the validator that matches
     * that view's id.
     */
    private class PostTextWatcher implements TextWatcher {

        private View view;

        private PostTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {

                case R.id.input_title:

                    validateTitle();
                    break;
                case R.id.input_description:
                    validateDescription();
                    break;
                case R.id.input_price:
                    validatePrice();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_phone:
                    validatePhone();
                    break;
                case R.id.input_street:
                    validateStreet();
                    break;
            }

        }
    }


}
