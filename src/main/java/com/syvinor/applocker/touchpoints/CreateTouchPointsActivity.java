/*
 * Lets the user set a touch-points lock by tapping four spots on an image twice: PointCollector
 * reports each finished set of taps to pointsCollected, the first set is kept, and the second must
 * land within POINT_CLOSENESS pixels of it at every point. On a match, the points and the lock
 * type are written to preferences, along with the background choice when the screen was opened for
 * a background change, and the activity finishes. The background comes from intent extras first,
 * then from a saved preference URI, and otherwise stays the layout's own image.
 */
package com.syvinor.applocker.touchpoints;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinor.applocker.MainActivity;
import com.syvinor.applocker.R;
import com.syvinor.applocker.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;

public class CreateTouchPointsActivity extends AppCompatActivity implements PointCollecterListener {
    private String imageuri_tosave="empty";
    /**
     * Class passed by the caller; when set, back needs a double press and saving may open
     * MainActivity.
     */
    private Class redirect=null;
    ImageView mainImageView;
    private Context mContext;
    TextView titletext;
    String touchPoints;
    private Uri imageUri;
    /**
     * Largest allowed pixel distance per point, compared in squared form in verify.
     */
    private static final int POINT_CLOSENESS=40;
    /**
     * Static, so the last back-press time is shared by every instance of this screen.
     */
    private static long back_pressed;
    /**
     * False while waiting for the first entry, true while waiting for the confirming one.
     */
    boolean isConfirming=false;
    private PointCollector pointCollector = new PointCollector();
    private String points1;
    private boolean isredirect_from_change_bg=false;
    private boolean isdefaultbg=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_touch_points);
        if(getIntent().hasExtra("redirect")){
            redirect=(Class) getIntent().getSerializableExtra("redirect");
        }
        mContext=this;
        mainImageView=findViewById(R.id.mainImageView);
        titletext=findViewById(R.id.titletext);

        this.pointCollector.setListener(this);

        // The collector serves both as the view's touch listener and as the source of
        // pointsCollected callbacks.
        mainImageView.setOnTouchListener(this.pointCollector);

        if(getIntent().hasExtra("imageuri")){
            isredirect_from_change_bg=true;
            isdefaultbg=false;
        }
        // Checked after "imageuri", so "defaultimg" wins when both extras are present.
        if(getIntent().hasExtra("defaultimg")){
            isredirect_from_change_bg=true;
            isdefaultbg=true;
        }

        if(isredirect_from_change_bg){
            Bitmap bitmap;
            try {
                if(isdefaultbg){
                    mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.squares));
                }
                else {
                    imageUri=Uri.parse(getIntent().getStringExtra("imageuri"));
                    InputStream in = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mainImageView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                // On a read failure the layout's image stays in place and a toast is shown.
                e.printStackTrace();
                Toast.makeText(CreateTouchPointsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }
        else if(!PreferencesUtils.getBoolean(CreateTouchPointsActivity.this,"is_default_touch_points",true)){
            Bitmap bitmap;
            try {
                // The saved URI is used only when the preference says the default background is
                // not in use.
                imageUri=Uri.parse(PreferencesUtils.getString(CreateTouchPointsActivity.this,"touch_points_background_uri"));
                InputStream in = getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                mainImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(CreateTouchPointsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void pointsCollected(String pts) {

        if(isConfirming){
            if(verify(this.points1, pts)){
                Toast.makeText(this, "ok", Toast.LENGTH_SHORT).show();
                saveTouchPoints();
            }else{
                // A mismatch drops back to the first step, so the next four taps become a new
                // first entry rather than a retry of the confirmation.
                isConfirming=false;
                Toast.makeText(this, "not matched. try agin.", Toast.LENGTH_SHORT).show();
            }

        }else{
            // The first entry is only held in memory until confirmed.
            this.points1 = pts;
            isConfirming=true;
            Toast.makeText(this, "enter again to confirm.", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveTouchPoints() {
        // Setting this type makes LockTask's Handler open TouchPointLockActivity.
        PreferencesUtils.putString(this, "lock_lock_type", "touchpoints");
        PreferencesUtils.putString(this, "touchpoints", this.points1);
        Toast.makeText(CreateTouchPointsActivity.this, "TouchPoints Password created!", Toast.LENGTH_SHORT).show();

        if(isredirect_from_change_bg){
            if(isdefaultbg){
                PreferencesUtils.putBoolean(CreateTouchPointsActivity.this,"is_default_touch_points",true);
                // Choosing the default background also clears any stored image URI.
                PreferencesUtils.putString(CreateTouchPointsActivity.this,"touch_points_background_uri","");
                Toast.makeText(CreateTouchPointsActivity.this,"default image bg is set",Toast.LENGTH_SHORT).show();
            }else {
                PreferencesUtils.putBoolean(CreateTouchPointsActivity.this,"is_default_touch_points",false);
                PreferencesUtils.putString(CreateTouchPointsActivity.this,"touch_points_background_uri",getIntent().getStringExtra("imageuri"));
            }

        }
        if(redirect!=null){
            // Only a MainActivity redirect starts another screen; any other redirect just
            // finishes.
            if(redirect==MainActivity.class){
                startActivity(new Intent(CreateTouchPointsActivity.this,MainActivity.class));
            }
            finish();
        }
        finish();
    }

    /**
     * Expects both strings in PointCollector's "x-y,x-y,..." form with at least NUM_POINTS pairs,
     * or indexing and parsing throw.
     */
    public boolean verify(String pts1, String pts2){
        String[] stringCords1 = pts1.split(",");
        String[] stringCords2 = pts2.split(",");
        for (int i=0; i<PointCollector.NUM_POINTS; i++){
            String[] pointSplit1 = stringCords1[i].split("-");
            String[] pointSplit2 = stringCords2[i].split("-");
            System.out.print(pointSplit1[0]+"    ----"+pointSplit1[1]);
            Point pt1 = new Point(Integer.parseInt(pointSplit1[0]), Integer.parseInt(pointSplit1[1]));
            Point pt2 = new Point(Integer.parseInt(pointSplit2[0]), Integer.parseInt(pointSplit2[1]));
            // Squared distance, e.g. (100,200) vs (120,230) gives 400 + 900 = 1300, within 1600;
            // an exact 40-pixel gap gives 1600 and still passes.
            int dist = (pt1.x-pt2.x)*(pt1.x-pt2.x)+(pt1.y-pt2.y)*(pt1.y-pt2.y);
            if (dist > POINT_CLOSENESS*POINT_CLOSENESS){
                return false;
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        if(redirect!=null) {
            // A second press within 2000 ms of the previous one finishes; otherwise a toast asks
            // for another press.
            if (back_pressed + 2000 > System.currentTimeMillis())
                finish();
            else Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }else {
            finish();
        }
    }

}
