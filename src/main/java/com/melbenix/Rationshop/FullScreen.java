/*
 * Shows a bitmap passed in the launching intent and offers to close it or retake it. Retake starts
 * the camera. A result that is not cancelled is compressed to JPEG and Base64-encoded into the
 * static sphoto1. It is then sent to UploadActivity as a string under the same "imagebitmap" key
 * that this screen reads as a Parcelable.
 */
package com.melbenix.Rationshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class FullScreen extends Activity {
    static final int CAMERA_REQUEST_CODE1 = 1888, CAMERA_REQUEST_CODE2 = 100;
    static String sphoto1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        Bitmap bmp = getIntent().getExtras().getParcelable("imagebitmap");
        ImageView imgDisplay = (ImageView) findViewById(R.id.imgDisplay);
        Button btn_Close = (Button) findViewById(R.id.btnClose);
        Button btn_re = (Button) findViewById(R.id.btnre);

        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE1);
            }
        });

        imgDisplay.setImageBitmap(bmp);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_CANCELED is handled, whatever the request code. The "data"
        // extra from ACTION_IMAGE_CAPTURE holds a small thumbnail bitmap.
        if(resultCode != RESULT_CANCELED){
            Bitmap photo1 = (Bitmap) data.getExtras().get("data");
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 25 of 100 trades image detail for a smaller Base64 string to carry in
                // the intent.
                photo1.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                sphoto1 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                Intent i = new Intent(FullScreen.this,UploadActivity.class);
                Bundle b = new Bundle();
                b.putString("imagebitmap", sphoto1);
                i.putExtras(b);
                startActivity(i);

            }
            catch (NullPointerException e){
                // A missing extra or bitmap ends up here and shows a toast instead of starting the
                // upload.
                Toast.makeText(FullScreen.this,"null", Toast.LENGTH_LONG).show();
            }
            catch (OutOfMemoryError e) {
                Toast.makeText(FullScreen.this,"out of memory", Toast.LENGTH_LONG).show();
            }
        }
    }
}
