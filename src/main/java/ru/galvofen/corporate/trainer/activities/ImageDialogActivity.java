/*
 * Shows a customer photo full screen by decoding the base64 text in the "cached_image" file, which
 * CustomerInfoActivity writes just before opening this screen. Tapping the image's parent or
 * pressing back closes it with finishAfterTransition, so the shared-element animation plays in
 * reverse.
 */
package ru.galvofen.corporate.trainer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import api.AppUtils;
import api.FileUtils;

import ru.galvofen.corporate.trainer.R;

public class ImageDialogActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);
        ((View)findViewById(R.id.image).getParent())
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAfterTransition();
            }
        });
        String imageString = FileUtils.readFile("cached_image");
        ((ImageView)findViewById(R.id.image)).setImageBitmap(AppUtils.decodeBase64Bitmap(imageString));
    }
}
