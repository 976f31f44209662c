/*
 * Shows a live camera preview behind a zoomable product image and lets the user page through the
 * product's AR images. onCreate first checks the camera permission. If it is granted, onCreate
 * wires the views, registers this activity as the SurfaceHolder callback and loads the first
 * image. Otherwise it requests the permission with code 200, and onRequestPermissionsResult then
 * repeats that setup or finishes. The surface callbacks manage the camera: surfaceCreated opens
 * it, surfaceChanged starts the preview through startPreview, and surfaceDestroyed stops and
 * releases it. The camera and previewing fields are shared state across these callbacks.
 */
package rs.netlink.android.products;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.impulsive.zoomimageview.ZoomImageView;

import org.parceler.Parcels;

import java.io.IOException;

import rs.netlink.android.R;
import rs.netlink.android.entities.Product;

public class ProductARLightActivity extends AppCompatActivity implements SurfaceHolder.Callback{

    /**
     * This is null whenever no camera is held; Camera.open sets it and surfaceDestroyed clears it.
     */
    private Camera camera = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Records whether a preview is running, so that a repeated startPreview call stops it first.
     */
    private boolean previewing = false;
    Toolbar toolbar;
    RelativeLayout containerLayout;
    /**
     * Index into product.getImagesAR(); the next and previous handlers keep it between 0 and
     * size-1.
     */
    int imageIndex = 0;
    private ZoomImageView zoomImageView;
    private Product product;


    /**
     * startPreview runs on every surface change and after the permission is granted, so it first
     * stops any running preview before changing the preview size and orientation.
     */
    private void startPreview() {
        if(camera == null) return;
        if(previewing) {
            camera.stopPreview();
            previewing = false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Preview and picture sizes are both fixed at 640x480, whatever surface size
            // surfaceChanged receives.
            parameters.setPreviewSize(640, 480);
            parameters.setPictureSize(640, 480);
            // In portrait the preview is rotated 90 degrees for display; in landscape the default
            // orientation is kept.
            if(getResources().getConfiguration().orientation !=  Configuration.ORIENTATION_LANDSCAPE) {
                camera.setDisplayOrientation(90);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Only an IOException from setting up the preview is caught, and in that case
            // previewing stays false.
            previewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        toolbar = findViewById(R.id.toolbar_activity_product_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ar_light));

        //Check if user allowd access for camera
        if(androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            //If not then request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
        } else {
            //Proceed to AR logic
            containerLayout = findViewById(R.id.containerImg);
            containerLayout.setDrawingCacheEnabled(true);

            surfaceView = findViewById(R.id.surfaceView1);
            product = Parcels.unwrap(getIntent().getParcelableExtra("product_item"));
            surfaceHolder = surfaceView.getHolder();
            // From here on the surface callbacks drive the camera, so the camera is opened in
            // surfaceCreated rather than in onCreate.
            surfaceHolder.addCallback(ProductARLightActivity.this);

            zoomImageView = findViewById(R.id.zoomImageView);

            // Each image link appends the AR file name at imageIndex to a fixed base path; with
            // index 0 this is the product's first AR image.
            String link = "https://static.retailer.example/UserFiles/products/ar/" + product.getImagesAR().get(imageIndex);

            Glide
                    .with(ProductARLightActivity.this)
                    .load(link)
                    .into(zoomImageView);

            LinearLayout next = findViewById(R.id.next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next moves forward only while another image exists; for example, with 3
                    // images the index stops at 2. Previous stops at 0, so both buttons do nothing
                    // at the ends.
                    if(imageIndex < product.getImagesAR().size()-1) {
                        imageIndex++;
                        String link = "https://static.retailer.example/UserFiles/products/ar/" + product.getImagesAR().get(imageIndex);

                        Glide
                                .with(ProductARLightActivity.this)
                                .load(link)
                                .into(zoomImageView);
                    }
                }
            });
            LinearLayout previous = findViewById(R.id.previous);
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageIndex > 0) {
                        imageIndex--;
                        String link = "https://static.retailer.example/UserFiles/products/ar/" + product.getImagesAR().get(imageIndex);

                        Glide
                                .with(ProductARLightActivity.this)
                                .load(link)
                                .into(zoomImageView);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request code sent from onCreate; other codes are left to the superclass
        // call above.
        if(requestCode == 200) {
            // When the permission is granted, this repeats the view setup that onCreate skipped,
            // then starts the screen again so onCreate wires the buttons and the surface opens the camera.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //load camera in app
                //Proceed to AR logic
                containerLayout = findViewById(R.id.containerImg);
                containerLayout.setDrawingCacheEnabled(true);
                surfaceView = findViewById(R.id.surfaceView1);
                product = Parcels.unwrap(getIntent().getParcelableExtra("product_item"));
                surfaceHolder = surfaceView.getHolder();
                surfaceHolder.addCallback(ProductARLightActivity.this);

                zoomImageView = findViewById(R.id.zoomImageView);

                String link = "https://static.retailer.example/UserFiles/products/ar/" + product.getImagesAR().get(imageIndex);

                Glide
                        .with(ProductARLightActivity.this)
                        .load(link)
                        .into(zoomImageView);
                try
                {
                    startActivity(getIntent());
                    finish();
                }
                catch(RuntimeException re)
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.light_ar_camera_error_message),Toast.LENGTH_LONG).show();
                }

            } else {
                //Finish activity
                finish();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every size or format change restarts the preview through startPreview, which stops any
        // preview that is already running.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try
        {
            // If the camera cannot be opened, for example because it is in use, a toast is shown
            // and camera stays null.
            camera = Camera.open();
        }
        catch(RuntimeException re)
        {
            Toast.makeText(getApplicationContext(),getString(R.string.light_ar_camera_error_message),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null check covers the case where opening failed. Releasing the camera frees it for
        // other apps. previewing is reset in either case, so the next startPreview does not try to
        // stop a released camera.
        if(camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }
}
