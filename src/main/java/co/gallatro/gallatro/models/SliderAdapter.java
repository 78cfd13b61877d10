/*
 * Binds a list of Slider offers to banner views in a RecyclerView, each with an image, a title,
 * some text and a button that opens the offer link. onCreateViewHolder inflates the banner layout
 * and ViewHolder caches its views. onBindViewHolder fills them from the Slider at that position
 * and attaches the button's click handler.
 */
package co.gallatro.gallatro.models;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.ViewHolder> {

    /**
     * Backing list, kept by reference; its size is the item count and each bind reads one entry by
     * position.
     */
    private List<Slider> sliders;

    public SliderAdapter(List<Slider> sliders) {
        this.sliders = sliders;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView sliderImage;
        TextView offerTitle;
        TextView offerContent;
        Button openOffer;

        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            sliderImage = itemView.findViewById(R.id.sliderImage);

            view = itemView;

            offerTitle = itemView.findViewById(R.id.offerTitle);

            offerContent = itemView.findViewById(R.id.offerContent);

            openOffer = itemView.findViewById(R.id.openOffer);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View sliderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_view, parent, false);

        return new ViewHolder(sliderView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The URL joins the url string resource, "/uploads/" and the stored name, so a stored
        // banner.png becomes <url>/uploads/banner.png; the stored value is treated as a file under
        // uploads.
        String sliderImage = holder.view.getResources().getString(R.string.url) + "/uploads/" + sliders.get(position).getImageUrl();

        // Logs the built image URL at debug level on every bind.
        Log.d("TAG", "onBindViewHolder: " + sliderImage);

        Picasso.get().load(sliderImage).into(holder.sliderImage);

        holder.offerTitle.setText(sliders.get(position).getTitle());

        holder.offerContent.setText(sliders.get(position).getContent());

        holder.openOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The offer URL is parsed as stored; if no installed app handles the resulting
                // URI, the user is told so.
                Uri uri = Uri.parse(sliders.get(position).getOfferUrl());

                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // Only ActivityNotFoundException is caught here; any other exception from
                // startActivity is not handled in this method.
                try {
                    v.getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), "Can not open the offer.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }
}
