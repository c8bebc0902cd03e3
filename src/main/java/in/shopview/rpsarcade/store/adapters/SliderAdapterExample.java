/*
 * Image slider adapter that shows one image URL on every page, loaded by Glide, with the caption
 * cleared. The count is fixed at 2, so the slider has exactly two pages, both with the same image.
 */
package in.shopview.rpsarcade.store.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import in.shopview.rpsarcade.R;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private Context context;
    private String imageUrl;

    public SliderAdapterExample(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so layout parameters set on the root of
        // image_slider_layout_item are not applied here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // The caption is cleared on every bind so that a reused view never shows old text.
        viewHolder.textViewDescription.setText("");
        // Positions 0 to 3 all load the same image; since getCount returns 2, only positions 0 and
        // 1 reach this code.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:

                Glide.with(context)
                        .load(imageUrl)
                        .into(viewHolder.imageViewBackground);
                break;
        }
    }

    @Override
    public int getCount() {
        // A fixed value that does not depend on imageUrl; a null or empty URL still gives two
        // pages.
        return 2;
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;

        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
