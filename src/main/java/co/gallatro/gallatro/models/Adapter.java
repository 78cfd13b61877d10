/*
 * Binds a list of Course objects to cards in a RecyclerView. onCreateViewHolder inflates the card
 * layout and ViewHolder caches its child views. onBindViewHolder then fills in the title, prices,
 * image and an optional badge from the Course at that position. Tapping a card that is not expired
 * opens the Details screen with that Course attached. A click counter kept in SharedPreferences
 * decides whether an interstitial ad is shown first, in which case Details opens once the ad
 * closes.
 */
package co.gallatro.gallatro.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.gallatro.gallatro.Details;
import co.gallatro.gallatro.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    /**
     * Backing list, kept by reference rather than copied; every bind reads one entry by position,
     * and its size is the item count.
     */
    private List<Course> allCourseData;
    /**
     * Context used to reach SharedPreferences, to build the interstitial and to start Details from
     * the ad callback.
     */
    private Context ctx;

    public static final String TAG = "TAG";

    /**
     * Shared by the click handler, which builds it, and onAdClosed, which starts it later once the
     * ad is dismissed.
     */
    private Intent detailsIntent;

    private InterstitialAd interstitial;


    public Adapter(Context ctx, List<Course> allCourseData)
    {
        this.allCourseData = allCourseData;

        this.ctx = ctx;

    }

    /**
     * Looks up the card's child views once per inflated layout so that binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView cardTitle;

        ImageView cardImage;

        TextView price;

        TextView currentPrice;

        Button badge;

        Button expiredOverlay;

        View view;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            cardTitle = itemView.findViewById(R.id.cardTitle);

            cardImage = itemView.findViewById(R.id.cardImage);

            price = itemView.findViewById(R.id.originalPrice);

            currentPrice = itemView.findViewById(R.id.currentPrice);

            expiredOverlay = itemView.findViewById(R.id.expiredOverlay);

            badge = itemView.findViewById(R.id.courseBadge);

            view = itemView;
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View singleCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_view_layout, parent, false);

        return new ViewHolder(singleCardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The holder is marked non-recyclable, so it is never reused for another position and the
        // listener and colors set below stay with this item.
        holder.setIsRecyclable(false);

        holder.cardTitle.setText(allCourseData.get(position).getTitle());

        holder.price.setText(allCourseData.get(position).getOriginalPrice());

        Picasso.get().load(allCourseData.get(position).getFeatureImageUrl()).into(holder.cardImage);

        holder.currentPrice.setText(allCourseData.get(position).getCurrentPrice());

        // An exact, case-sensitive match; an expired card gets the accent price color and no click
        // listener, so tapping it does nothing.
        if(allCourseData.get(position).getCurrentPrice().equals("EXPIRED"))
        {
            holder.currentPrice.setTextColor(holder.view.getContext().getResources().getColor(R.color.colorAccent, null));
        }
        else
        {

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    detailsIntent = new Intent(view.getContext(), Details.class);
                    detailsIntent.putExtra("mCourse", allCourseData.get(position));

                    // The counter lives in the private preferences file "count", so it persists
                    // across launches and is shared by all cards.
                    SharedPreferences sharedPreferences = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);

                    // The count defaults to 1. Traced: the first click reads 1, opens Details and
                    // stores 2; the second reads 2 and stores 3; the third reads 3, where 3 % 3 ==
                    // 0, so the ad path runs and 4 is stored.
                    int count = sharedPreferences.getInt("count", 1);

                    // every third click shows an interstitial before opening the details
                    if(count % 3 == 0)
                    {
                        interstitial = new InterstitialAd(ctx);
                        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                        AdRequest ad = new AdRequest.Builder().build();

                        interstitial.loadAd(ad);

                        // On this path Details starts only in onAdClosed, so navigation waits
                        // until the loaded ad has been shown and dismissed.
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                interstitial.show();

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {

                                ctx.startActivity(detailsIntent);

                            }

                            @Override
                            public void onAdFailedToLoad(int i) {

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }
                        });
                    }
                    else
                    {
                        view.getContext().startActivity(detailsIntent);
                    }

                    count++;

                    sharedPreferences.edit().putInt("count", count).apply();

                }
            });
        }

        // getBadge() must not return null here. An empty badge is hidden; "New" and "Hot & New"
        // get white text on their own backgrounds; any other text keeps the layout's default
        // colors.
        if(!allCourseData.get(position).getBadge().isEmpty())
        {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(allCourseData.get(position).getBadge());

            if(allCourseData.get(position).getBadge().equals("New"))
            {
                holder.badge.setTextColor(holder.view.getContext().getResources().getColor(R.color.white, null));
                holder.badge.setBackgroundColor(holder.view.getContext().getResources().getColor(R.color.colorPrimaryDark, null));
            }
            else if(allCourseData.get(position).getBadge().equals("Hot & New"))
            {
                holder.badge.setTextColor(holder.view.getContext().getResources().getColor(R.color.white, null));
                holder.badge.setBackgroundColor(holder.view.getContext().getResources().getColor(R.color.hot, null));
            }


        }
        else
        {
            holder.badge.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {


        return allCourseData.size();
    }
}
