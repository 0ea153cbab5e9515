/*
 * Lets the user pick several favourite items from a searchable list and hands the picks back
 * through a callback. The list, the earlier picks and the callback arrive as Serializable entries
 * in the arguments bundle. The adapter takes a snapshot of the full list when it is built.
 * Searching then rewrites the visible dataSource from that snapshot, while the picks in
 * selectedItems stay in place across filters. The single button sends selectedItems to the
 * callback and pops this fragment off the back stack.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIFavoriteItemInterface;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

public class IGIFavSelectionFragment extends IGIBaseFragment {

    EditText searchBox;
    RecyclerView recyclerView;
    IGIEditProfileFragment.IGIFavSelectionCallback callback;

    /**
     * Holds the rows currently shown. Filtering clears and refills it, so after a search it may
     * hold only part of the items passed in.
     */
    ArrayList<IGIFavoriteItemInterface> dataSource = new ArrayList<>();
    // keep track of previously selected items
    ArrayList<IGIFavoriteItemInterface> selectedItems = new ArrayList<>();

    public IGIFavSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragView = inflater.inflate(R.layout.fragment_igifav_selection, container, false);
        this.title = "Select";

        // Each key is optional. Without "callback" the field keeps what the opener set; with
        // neither, pressing the button fails.
        if( getArguments() != null) {
            Bundle bundle = getArguments();
            if(bundle.containsKey("items")) {
                this.dataSource.addAll((ArrayList<IGIFavoriteItemInterface>)bundle.getSerializable("items"));
            }

            if(bundle.containsKey("selected_items")) {
                this.selectedItems.addAll((ArrayList<IGIFavoriteItemInterface>)bundle.getSerializable("selected_items"));
            }

            if(bundle.containsKey("callback")) {
                this.callback = (IGIEditProfileFragment.IGIFavSelectionCallback)bundle.getSerializable("callback");
            }
        }

        recyclerView = (RecyclerView) fragView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false ));
        // The adapter must be built after the bundle has filled dataSource, because its
        // constructor copies dataSource as the unfiltered list that searches restore from.
        final FavoritesAdapter mAdapter = new FavoritesAdapter();
        recyclerView.setAdapter(mAdapter);

        searchBox = (EditText) fragView.findViewById(R.id.search_box);

        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is lowercased here, and filter lowercases it again, so matching ignores
                // case.
                mAdapter.filter(s.toString().toLowerCase());
            }
        });

        Button cancelButton = (Button) fragView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets this fragment's own selectedItems list, including changes made
                // while searching, and the fragment is then removed at once.
                callback.favoriteSelected(selectedItems);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard the search box may have opened, so it does not stay up after the
        // user leaves this screen.
        IGIUtils.hideKeyboardFrom(this.getContext(), searchBox);
    }

    // region FavoritesAdapter inner class
    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
        /**
         * The full item list, fixed when the adapter is created. Every filter starts from it, so
         * narrowing and then widening a search brings back earlier rows.
         */
        private ArrayList<IGIFavoriteItemInterface> mDataCopy = new ArrayList<>();

        public FavoritesAdapter() {
            // clone the dataSource into mDataCopy
            mDataCopy.addAll(dataSource);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.select_favorite_list_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // read favorite items
            final IGIFavoriteItemInterface itemInterface = dataSource.get(position);
            viewHolder.titleTV.setText(itemInterface.name());
            // Rows are recycled, so the radio state is set on every bind from selectedItems rather
            // than left from an earlier item.
            viewHolder.radioButton.setChecked(selectedItems.contains(itemInterface));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the item: if it is present, the first equal entry is removed;
                    // otherwise it is appended. Only this row is then rebound to refresh its radio
                    // button.
                    if(selectedItems.contains(itemInterface)) {
                        selectedItems.remove(itemInterface);
                    } else {
                        selectedItems.add(itemInterface);
                    }
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        // region filter method to find all items that contain searchText
        public void filter(CharSequence searchText) {

            // An empty query restores every item in its original order.
            if(searchText.toString().isEmpty()) {
                dataSource.clear();
                dataSource.addAll(mDataCopy);
                notifyDataSetChanged();
                return;
            }

            //Filter items that contains searchText.
            ArrayList<IGIFavoriteItemInterface> results = new ArrayList<>();
            String lowerCaseText = searchText.toString().toLowerCase();
            // Keeps each item whose lowercased name contains the query anywhere. For example, "te"
            // keeps "Tennis" and "Late Night" but drops "Golf".
            for(IGIFavoriteItemInterface item : mDataCopy) {
                if(item.name().toLowerCase().contains(lowerCaseText)) {
                    results.add(item);
                }
            }

            dataSource.clear();
            dataSource.addAll(results);
            notifyDataSetChanged();
        }
        // endregion

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTV;
            public RadioButton radioButton;

            public ViewHolder(View v) {
                super(v);
                titleTV = (TextView) v.findViewById(R.id.title_text_view);
                radioButton = (RadioButton) v.findViewById(R.id.radio_button);
            }
        }
    }
    // endregion
}
