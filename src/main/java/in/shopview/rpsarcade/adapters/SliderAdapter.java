/*
 * Feeds an image slider from a JSON array string, with one slide per element. Each element's
 * image_path is loaded into its slide with Glide, and a tap opens its web_link with an ACTION_VIEW
 * intent. The string is parsed once in the constructor, and the parsed array backs getCount and
 * every bind.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import in.shopview.rpsarcade.R;

import org.json.JSONArray;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    private JSONArray sliderList;
    private String dataArray;

    public SliderAdapter(Context context, String dataArray) {
        this.context = context;
        this.dataArray = dataArray;
        // On malformed JSON the error is printed and the slider is left empty.
        try {
            sliderList = new JSONArray(dataArray);
        } catch (Exception e) {
            e.printStackTrace();
            sliderList = new JSONArray();
        }
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so layout parameters set on the item layout's root are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item_new, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        // The caption is always blanked, so each slide shows only its image.
        viewHolder.textViewDescription.setText("");
        // Each element must be a JSON object: for any other element optJSONObject gives null and
        // the optString call throws.
        Glide.with(context).load(sliderList.optJSONObject(position).optString("image_path")).into(viewHolder.imageViewBackground);
        viewHolder.imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // optString returns "" when "web_link" is absent; the link is read at tap time, and
                // an element without one opens nothing.
                String webLink = sliderList.optJSONObject(position).optString("web_link");
                if (webLink.isEmpty()) return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webLink));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getCount() {
        // This is zero after a parse failure, so the slider then shows no slides.
        return sliderList.length();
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
