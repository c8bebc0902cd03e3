/*
 * Opens a full-screen zoomable view of one image whose address comes from the "imageUrl" extra.
 * onCreate starts a loading animation and an AsyncTask that downloads and decodes the image off
 * the main thread. On success the bitmap is shown and the animation is hidden.
 */
package in.shopview.rpsarcade.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import in.shopview.rpsarcade.BaseActivity;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.views.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FullImageViewActivity extends BaseActivity {

    private String imageUrl;

    private ZoomableImageView imageView;
    private LottieAnimationView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view_activity);

        imageUrl = getIntent().getExtras().getString("imageUrl");

        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setAnimation("loading.json");

        new LoadBitmap().execute(imageUrl);
    }

    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Opens strings[0] with a plain HttpURLConnection and decodes the stream into a Bitmap. An
     * IOException, including a malformed URL, is printed and yields null.
     */
    public class LoadBitmap extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap, from a network error or undecodable data, leaves the progress
            // animation running and the image empty.
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
