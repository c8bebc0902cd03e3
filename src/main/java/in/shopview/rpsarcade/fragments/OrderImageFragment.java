/*
 * Shows the first image URL of an order in a zoomable view, downloading it on a background task
 * while a progress bar is visible. onCreateView binds the views, takes element 0 of the JSON array
 * passed as the image_info argument and starts LoadBitmap. LoadBitmap's onPostExecute then hides
 * the progress bar and sets the decoded bitmap, writing to the fields set in onCreateView.
 */
package in.shopview.rpsarcade.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.views.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class OrderImageFragment extends Fragment {

    private ZoomableImageView order_image;
    private ProgressBar progressBar;

    public OrderImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.order_image_fragment, container, false);

        order_image = view.findViewById(R.id.order_image);
        progressBar = view.findViewById(R.id.progressBar);

        try {
            String image_info = getArguments().getString("image_info");
            JSONArray jsonArray = new JSONArray(image_info);
            // optString(0) yields an empty string for an empty array; new URL("") then throws, the
            // task returns null and the progress bar is hidden over an empty image.
            String image_url = jsonArray.optString(0);

            new LoadBitmap().execute(image_url);
        } catch (Exception ignored) {

        }

        return view;
    }

    public class LoadBitmap extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                URL url = new URL(args[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                progressBar.setVisibility(View.INVISIBLE);
                order_image.setImageBitmap(bitmap);
            } catch (Exception ignored) {

            }

        }
    }

}
