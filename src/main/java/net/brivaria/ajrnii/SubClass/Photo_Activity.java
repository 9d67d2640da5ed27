/*
 * Lets a subclass obtain one photo as a Bitmap. The subclass calls choose_photo, the user picks
 * camera, gallery or cancel, and the chosen image comes back through onActivityResult to
 * ConvertToSend. The camera path first asks for the CAMERA permission with request code 100. It
 * then creates a MediaStore entry and has the camera app write into it, so imageUri must last
 * until the result arrives and is kept in the saved state across recreation.
 */
package net.brivaria.ajrnii.SubClass;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.brivaria.ajrnii.R;

/**
 * A screen that takes one photo from the camera or the gallery and hands it to ConvertToSend:
 * Edit_Profile (the profile photo) and GetVerify (the licence).
 */
public abstract class Photo_Activity extends AppCompatActivity {

    /**
     * Request codes for onActivityResult; they must stay distinct from each other and from any
     * codes a subclass uses for its own results.
     */
    public static final int GET_FROM_GALLERY = 3;
    public static final int CAMERA_PIC_REQUEST = 4;
    /**
     * Target of the camera capture; set only when the permission is granted and read back in
     * onActivityResult.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target when the activity was recreated while the camera app was
        // open.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /** Shows the picked photo and keeps it for the upload. */
    public abstract void ConvertToSend(Bitmap photo) throws Exception;

    /** Camera or gallery, on layout choose_photo as Add_Photo_Edit offers them. */
    protected void choose_photo() {
        final Dialog d = new Dialog(Photo_Activity.this);
        d.setContentView(R.layout.choose_photo);
        // Camera option: it only asks for the permission here, and the capture starts from
        // onRequestPermissionsResult.
        d.findViewById(R.id.textView43).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                ActivityCompat.requestPermissions(Photo_Activity.this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        });
        d.findViewById(R.id.textView44).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_FROM_GALLERY);
            }
        });
        d.findViewById(R.id.textView45).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result does nothing, and the chooser dialog is already closed.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera writes the full image to this new MediaStore entry.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or unknown results are ignored; the camera bitmap is read from imageUri
            // rather than from data, because the capture was written there.
            if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
                ConvertToSend(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
            } else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
                // The gallery returns the picked image's Uri in data.
                ConvertToSend(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not load the photo", Toast.LENGTH_SHORT).show();
        }
    }
}
