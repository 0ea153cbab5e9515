/*
 * Shows the signed-in user's profile: photo, full name, date of birth, and two horizontal lists of
 * favourite sports and favourite teams. All of it is read from the shared `IGIManager`
 * `currentUser`, not kept in the fragment. `onCreateView` binds the views, wires the edit button,
 * attaches one adapter per list, then draws once through `updateViews`. The edit button pushes the
 * edit fragment over the same container. When that fragment reports success,
 * `getCurrentUserProfile` refetches the profile and `updateViews` redraws everything. The adapters
 * read `currentUser` on every bind, so `notifyDataSetChanged` is all they need to refresh.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIManager;
import quadatro.model.IGISportObject;
import quadatro.model.IGITeamObject;
import quadatro.model.IGIUserObject;
import quadatro.support.IGIRoundedCornersTransformation;

import org.json.JSONObject;

public class IGIUserProfileFragment extends IGIBaseFragment
{
    ImageView userIV;
    TextView nameTV;
    Button editProfileBtn;
    RecyclerView favSportsRV;
    RecyclerView favTeamsRV;
    TextView bdayTV;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_igiuser_profile, container, false);
        // Sets the `title` field inherited from `IGIBaseFragment`.
        title = "Profile";

        userIV = (ImageView) rootView.findViewById(R.id.user_image_view);
        nameTV = (TextView) rootView.findViewById(R.id.name_text_view);

        editProfileBtn = (Button)rootView.findViewById(R.id.edit_profile_btn);
        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIEditProfileFragment fragment = IGIManager.getInstance().getEditProfileFragment();

                // The callback is attached before the transaction commits, so a successful save
                // triggers a reload. A failed save leaves the current views untouched.
                fragment.setEditProfileCallback(new IGIEditProfileFragment.IGIEditProfileCallback() {
                    @Override
                    public void responseReceived(boolean isSuccess) {
                        if (isSuccess) {
                            getCurrentUserProfile();
                        }
                    }
                });

                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Uses `add`, not `replace`, so this profile view stays underneath. The back-stack
                // entry lets Back pop the edit screen and return here.
                transaction.add(container.getId(), fragment);
                transaction.addToBackStack("IGIEditProfileFragment");
                transaction.commit();
            }
        });

        favSportsRV = (RecyclerView) rootView.findViewById(R.id.sports_recycle_view);
        favSportsRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Both lists use the same adapter class, told apart only by the type constant passed in.
        FavoritesAdapter adapter = new FavoritesAdapter(FavoritesAdapter.TYPE_SPORT);
        favSportsRV.setAdapter(adapter);

        favTeamsRV = (RecyclerView) rootView.findViewById(R.id.teams_recycle_view);
        favTeamsRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        FavoritesAdapter teamAdapter = new FavoritesAdapter(FavoritesAdapter.TYPE_TEAM);
        favTeamsRV.setAdapter(teamAdapter);

        bdayTV = (TextView) rootView.findViewById(R.id.bday_text_view);

        // Draws once at creation. If `currentUser` is still null, only the adapters are notified,
        // and both report zero items.
        updateViews();

        return rootView;
    }

    private void getCurrentUserProfile() {
        // The callback ignores both `obj` and `error` and redraws from `currentUser` whatever the
        // outcome.
        IGIManager.getInstance().getUserProfile(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object obj, JSONObject error) {
                updateViews();
            }
        });
    }

    private void updateViews() {
        IGIUserObject currentUser = IGIManager.getInstance().currentUser;

        if (currentUser != null) {
            // The literal text "null" is treated like a missing URL, so either case loads the
            // bundled `user_image` placeholder with the same rounded transform.
            if (currentUser.photo.mediumUrl != null && !currentUser.photo.mediumUrl.equals("null")) {
                Picasso.get()
                        .load(currentUser.photo.mediumUrl)
                        .transform(new IGIRoundedCornersTransformation())
                        .into(userIV);
            } else {
                Picasso.get()
                        .load(R.drawable.user_image)
                        .transform(new IGIRoundedCornersTransformation())
                        .into(userIV);
            }

            // Expects both names to be non-null. Example: first "Ana", last "" gives "Ana " with a
            // trailing space; first "", last "Lee" gives "Lee".
            String fullnameStr = (currentUser.firstname.length() > 0 ? currentUser.firstname + " " : "");
            fullnameStr += (currentUser.lastname.length() > 0 ? currentUser.lastname : "");

            nameTV.setText(fullnameStr);
            bdayTV.setText(currentUser.getDobString());
        }


        // Runs even when there is no user, so both lists fall back to empty through
        // `getItemCount`.
        favSportsRV.getAdapter().notifyDataSetChanged();
        favTeamsRV.getAdapter().notifyDataSetChanged();


    }

    /**
     * Holds no list of its own. Each call reads `favSports` or `favTeams` from `currentUser`,
     * chosen by `type`.
     */
    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ItemViewHolder> {

        public static final int TYPE_SPORT = 0;
        public static final int TYPE_TEAM = 1;

        private int type;

        public FavoritesAdapter(int type) {
            this.type = type;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_list_item, parent, false);

            return new ItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Only reached when `getItemCount` returned more than zero, which requires a non-null
            // `currentUser`.
            IGIUserObject currentUser = IGIManager.getInstance().currentUser;

            if (type == TYPE_SPORT) {
                IGISportObject sportObj = currentUser.favSports.get(position);
                Picasso.get().load(sportObj.selectedPhoto.mediumUrl).into(holder.imageView);
                holder.titleTextView.setText(sportObj.name);
            } else if (type == TYPE_TEAM) {
                IGITeamObject teamObj = currentUser.favTeams.get(position);
                Picasso.get().load(teamObj.selectedPhoto.mediumUrl).into(holder.imageView);
                holder.titleTextView.setText(teamObj.name);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public int getItemCount() {
            if (IGIManager.getInstance().currentUser == null) {
                return 0;
            }

            // Any `type` other than the two constants yields zero rows.
            if (type == TYPE_SPORT) {
                return IGIManager.getInstance().currentUser.favSports.size();
            } else if (type == TYPE_TEAM) {
                return IGIManager.getInstance().currentUser.favTeams.size();
            }

            return 0;
        }

        /**
         * Looks up the card, title and image views once per inflated row, so binding only sets
         * their content.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView titleTextView;
            public ImageView imageView;

            public ItemViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.favorite_card_view);
                titleTextView = (TextView) view.findViewById(R.id.title_text_view);
                imageView = (ImageView) view.findViewById(R.id.image_view);
            }
        }

    }
}
