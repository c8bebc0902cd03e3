/*
 * Shows one product image from the image argument and opens a full-screen viewer when it is
 * tapped. onCreateView reads the URL, loads it into the ImageView with Glide and uses a request
 * listener to hide the progress bar once the load either succeeds or fails.
 */
package in.shopview.rpsarcade.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.rpsarcade.activities.FullImageViewActivity;
import in.shopview.rpsarcade.R;

public class ProductImageView extends Fragment {

    private ImageView imageView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_image_view, container, false);
        imageView = view.findViewById(R.id.img_product_d_image);
        progressBar = view.findViewById(R.id.progressBar);

        Bundle bundle = getArguments();
        // The same URL is captured by the click listener below, so the full-screen screen gets
        // exactly what was loaded here.
        final String image_url = bundle.getString("image");
        Glide.with(getContext()).load(image_url).into(imageView);

        // dontAnimate shows the image without Glide's crossfade.
        Glide.with(getContext())
                .load(image_url)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target; only the progress bar is changed here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide place the drawable into imageView itself.
                        return false;
                    }
                })
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FullImageViewActivity.class);
                // FullImageViewActivity receives the URL under the imageUrl key.
                intent.putExtra("imageUrl", image_url);
                startActivity(intent);
            }
        });
        return view;
    }
}
