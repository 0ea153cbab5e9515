/*
 * Builds a flat list of rows describing one item (bid, buy, auction, raffle or discount) plus the
 * current user's email, payment and address, and renders it in a ListView. prepareDataSource fills
 * mData in the constructor and again in reloadDataSource. getItemViewType picks a layout from each
 * row's flags, and getView inflates a view per type and reuses it by the tagged ViewHolder. The
 * plus/minus listeners are attached only when a stepper row is first inflated, so they must be set
 * before the list first draws those rows. Text rows forward clicks to the supplied item-click
 * listener, except the description row at position 1, which toggles between one line and full
 * text.
 */
package quadatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.model.IGIAddress;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIBuyItemObject;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItemObject;

import java.util.ArrayList;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class IGIItemInfoAdapter extends BaseAdapter {

    /**
     * View-type ids returned by getItemViewType; ListView needs each to be below getViewTypeCount
     * to recycle views correctly.
     */
    private static final int TYPE_TEXT_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_USER_BID_ITEM = 2;
    private static final int TYPE_RAFFLE_QUANTITY_ITEM = 3;
    private static final int TYPE_RAFFLE_PACKAGE_ITEM = 4;
    private static final int TYPE_BUY_QUANTITY_ITEM = 5;

    /**
     * Rows in display order; section is -1 for headers, 0 for item details and 2 for user
     * information, and row numbers the entry within its section.
     */
    private ArrayList<InfoItem> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Cast to a concrete subclass in prepareDataSource according to itemType, so itemType must
     * match the object's real class or the cast throws ClassCastException.
     */
    private IGIItemObject refItem;
    private boolean isMyItem;
    private View.OnClickListener plusBtnListener;
    private View.OnClickListener minusBtnListener;
    /**
     * Read each time the package row is bound; while it is null the horizontal list gets a layout
     * manager but no adapter.
     */
    public IGIRaffleItemDetailFragment.PackagesAdapter packagesAdapter;
    private String paymentInfoString;
    /**
     * Invoked with a null AdapterView argument, so the listener must rely only on the view,
     * position and id.
     */
    private AdapterView.OnItemClickListener listItemClick;

    public IGIItemInfoAdapter(Context context, IGIItemObject aItem, boolean isMyItem, String paymentInfo, AdapterView.OnItemClickListener listItemClickListener) {
        this.context = context;
        this.refItem = aItem;
        this.isMyItem = isMyItem;
        this.paymentInfoString = paymentInfo;
        this.listItemClick = listItemClickListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are built immediately, so refItem, the user state in IGIManager and paymentInfo
        // must already be ready when the adapter is constructed.
        prepareDataSource();
    }

    public void setPlusBtnClickListener(View.OnClickListener onClickListener) {
        plusBtnListener = onClickListener;
    }

    public void setMinusBtnClickListener(View.OnClickListener onClickListener) {
        minusBtnListener = onClickListener;
    }

    /**
     * Appends to mData without clearing it. The order is: item header, description, SKU (skipped
     * for discount items), the type-specific rows unless isMyItem, then the "Your Information"
     * section.
     */
    private void prepareDataSource() {
        mData.add(new InfoItem(true, refItem.itemInformationTitle(), "", false, false, -1, -1));
        // This must stay the second row: the click handler in getView treats position 1 as the
        // expandable description.
        InfoItem infoItem = new InfoItem(false, refItem.itemDescription, "",false, false, 0, 0);
        mData.add(infoItem);
        if(!refItem.itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
            InfoItem item_sku = new InfoItem(false, "SKU:", refItem.skuId,false, false, 0, 1);
            mData.add(item_sku);
        }
        // For the user's own item no price, time or quantity rows are added; only the header,
        // description, SKU and user section appear.
        if(isMyItem) {

        } else {
            if (refItem.itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
                IGIBidItemObject bidItem = (IGIBidItemObject)refItem;
                // For a won bid the price and "My Bid" rows are omitted, leaving only the time row
                // in that group.
                if(!bidItem.currentBid.isWon()) {
                    InfoItem item = new InfoItem(false, bidItem.priceTitleString(), bidItem.priceString(), false, false, 0, 1);
                    mData.add(item);
                    InfoItem item1 = new InfoItem(false, "My Bid:", bidItem.myBidString(), false, false, 0, 2);
                    // The flag makes this row TYPE_USER_BID_ITEM, so it is drawn with the
                    // plus/minus stepper layout.
                    item1.isMyBid = true;
                    mData.add(item1);
                }
                InfoItem item2 = new InfoItem(false, bidItem.timeLeftTitleString(), bidItem.timeLeftString(), false, false, 0, 3);
                mData.add(item2);

            }
            else if (refItem.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                IGIBuyItemObject item = (IGIBuyItemObject)refItem;
                InfoItem buyItItem = new InfoItem(false, "Buy It Now Price:", item.priceString(), false, false, 0, 1);
                mData.add(buyItItem);
                InfoItem rem = new InfoItem(false, "Quantity Remaining:", item.quantity + "", false, false, 0, 2);
                mData.add(rem);
                InfoItem buyQuantityItem = new InfoItem(false, "Buy Quantity:", item.buyQuantity + "", false, false, 0, 3);
                // Shown with the stepper layout; the value is concatenated with "" to turn the
                // number into text for the subtitle.
                buyQuantityItem.isBuyQuantity = true;
                mData.add(buyQuantityItem);
            } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeAuction))) {
                IGIAuctionItemObject auctionItem = (IGIAuctionItemObject)refItem;
                if(!auctionItem.currentAuction.isWon()) {
                    InfoItem item = new InfoItem(false, auctionItem.priceTitleString(), auctionItem.priceString(), false, false, 0, 1);
                    mData.add(item);
                }
                InfoItem item1 = new InfoItem(false, auctionItem.timeLeftTitleString(), auctionItem.timeLeftString(), false, false, 0, 2);
                mData.add(item1);
            } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
                IGIRaffleItemObject raffleItem = (IGIRaffleItemObject)refItem;
                InfoItem price = new InfoItem(false, "Sweepstakes entry:", raffleItem.priceString(), false, false, 0, 1);
                mData.add(price);
                InfoItem rem = new InfoItem(false, "Quantity:", raffleItem.quantity + "", false, false, 0, 2);
                // The raffle quantity row uses the same stepper layout as the bid and buy quantity
                // rows.
                rem.isRaffleQuantity = true;
                mData.add(rem);
                InfoItem time = new InfoItem(false, raffleItem.timeleftTitleString(), raffleItem.timeLeftString(), false, false, 0, 3);
                mData.add(time);

                // The package row carries no text; its content comes entirely from packagesAdapter
                // when bound.
                if(raffleItem.hasOffers()) {
                    InfoItem packageItem = new InfoItem(false, "", "", false, false, 0, 4);
                    packageItem.isRafflePackage = true;
                    mData.add(packageItem);
                }

            } else if(refItem.itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
                IGIDiscountItemObject di = (IGIDiscountItemObject)refItem;
                InfoItem get = new InfoItem(false, "Discount:", di.discountString(), false, false, 0, 1);
                mData.add(get);
                InfoItem time = new InfoItem(false, "Time Remaining", di.timeLeftAsString(), false, false, 0, 2);
                mData.add(time);
            }

        }

        mData.add(new InfoItem(true, "Your Information", "", false, false, -1, -1));
        // Without a logged-in user, a placeholder label replaces the email.
        if(IGIManager.getInstance().currentUser != null) {
            InfoItem i = new InfoItem(false, IGIManager.getInstance().currentUser.email, "", false, false, 2, 0);
            mData.add(i);
        } else {
            InfoItem i = new InfoItem(false, "Email", "", false, false, 2, 0);
            mData.add(i);
        }

        if(IGIManager.getInstance().hasUserAuthorizedPayment()) {
            InfoItem i = new InfoItem(false, paymentInfoString, "", false, false, 2, 1);
            mData.add(i);
        } else {
            InfoItem i = new InfoItem(false, "Please enter your card number", "", false, false, 2, 1);
            mData.add(i);
        }

        // The placeholder is shown both when no user is logged in and when the user has no
        // shipping address.
        if(IGIManager.getInstance().currentUser != null) {
            IGIAddress sh = IGIManager.getInstance().currentUserShippingAddress();
            InfoItem i = new InfoItem(false, sh == null ? "Please enter your address" : sh.shortString(), "", false, false, 2, 2);
            mData.add(i);
        } else {
            InfoItem i = new InfoItem(false, "Please enter your address", "", false, false, 2, 2);
            mData.add(i);
        }
    }

    /**
     * Clearing first matters because prepareDataSource only appends; without it every reload would
     * duplicate all rows.
     */
    public void reloadDataSource() {
        mData.clear();
        prepareDataSource();
        notifyDataSetChanged();
    }

    public void doTitleShowMore() {
    }

    @Override
    public int getItemViewType(int position) {
        InfoItem item = getItem(position);
        if(item.isSection) {
            return TYPE_SECTION;
        } else if(item.isMyBid) {
            return TYPE_USER_BID_ITEM;
        } else if(item.isRaffleQuantity) {
            return TYPE_RAFFLE_QUANTITY_ITEM;
        } else if(item.isBuyQuantity) {
            return TYPE_BUY_QUANTITY_ITEM;
        } else if(item.isRafflePackage) {
            return TYPE_RAFFLE_PACKAGE_ITEM;
        }
        return TYPE_TEXT_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public InfoItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloadDataSource.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        int type = getItemViewType(position);

        // A new view is inflated only when no recycled view exists; ListView recycles only views
        // of the same type, so the tagged holder always matches the layout.
        if (convertView == null) {
            holder = new ViewHolder();
             switch (type) {
                case TYPE_SECTION:
                    convertView = mInflater.inflate(R.layout.info_list_section, null);
                    holder.titleTextView = (TextView) convertView.findViewById(R.id.section_title_text_view);
                    break;
                case TYPE_USER_BID_ITEM:
                case TYPE_RAFFLE_QUANTITY_ITEM:
                // All three stepper types share one layout; the current plus/minus listeners are
                // captured here and are not refreshed on reuse.
                case TYPE_BUY_QUANTITY_ITEM:
                    convertView = mInflater.inflate(R.layout.info_list_my_bid, null);
                    holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
                    holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_text_view);
                    holder.plusBtn = (Button) convertView.findViewById(R.id.plus_btn);
                    holder.plusBtn.setOnClickListener(plusBtnListener);
                    holder.minusBtn = (Button) convertView.findViewById(R.id.minus_btn);
                    holder.minusBtn.setOnClickListener(minusBtnListener);
                    break;
                case TYPE_RAFFLE_PACKAGE_ITEM:
                    convertView = mInflater.inflate(R.layout.info_list_raffle_package, null);
                    holder.listView = (RecyclerView) convertView.findViewById(R.id.packages_list_view);
                    break;
                 case TYPE_TEXT_ITEM:
                 default:
                     convertView = mInflater.inflate(R.layout.info_list_item, null);
                     holder.showMoreTextView = (TextView) convertView.findViewById(R.id.title_text_view);
                     holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_text_view);
                     holder.descriptionTextView = (TextView) convertView.findViewById(R.id.description_text_view);
                     holder.parentLayout = (ConstraintLayout) convertView.findViewById(R.id.parent_layout);
                     break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InfoItem item = getItem(position);
         if(item.isSection) {
             holder.titleTextView.setText(item.title);
         } else if(item.isMyBid) {
             holder.subtitleTextView.setText(item.subtitle);
             holder.titleTextView.setText(item.title);
         } else if(item.isRaffleQuantity || item.isBuyQuantity) {
             holder.subtitleTextView.setText(item.subtitle);
             holder.titleTextView.setText(item.title);
         } else if(item.isRafflePackage) {
             // A fresh horizontal layout manager is assigned on every bind of the package row.
             LinearLayoutManager mLayoutManager =
                     new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
             holder.listView.setLayoutManager(mLayoutManager);
             if(packagesAdapter != null) {
                 holder.listView.setAdapter(packagesAdapter);
             }
         } else {
             holder.subtitleTextView.setText(item.subtitle);
             holder.showMoreTextView.setText(item.title);
			 // The description row toggles between one line and full text; other rows report the click
			 holder.showMoreTextView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	// Position 1 is the description row; clicking it switches between one line and
				 	// Integer.MAX_VALUE lines, for example from a one-line preview back to the
				 	// full text.
				 	if(position == 1) {
						TextView tv = (TextView)v;
					    if(tv.getMaxLines() == 1) {
							tv.setMaxLines(Integer.MAX_VALUE);
							tv.setSingleLine(false);
						} else {
							tv.setMaxLines(1);
							tv.setSingleLine(true);
						}
					} else {
						// Any other text row reports the click with its position, and the clicked
						// view's id as the id.
						listItemClick.onItemClick(null, v, position, v.getId());
					}
				 }
			 });
			 // A null description hides the view and clears its text, so a recycled row does not
			 // show the previous row's description.
			 if(item.description == null) {
				 holder.descriptionTextView.setText(null);
				 holder.descriptionTextView.setVisibility(View.GONE);
			 } else {
				 holder.descriptionTextView.setText(item.description);
				 holder.descriptionTextView.setVisibility(View.VISIBLE);
			 }
         }
        return convertView;
    }

    /**
     * A single holder class serves every layout; only the fields found for the row's type are
     * filled, and the others stay null.
     */
    public static class ViewHolder {
        public TextView titleTextView;
        public TextView showMoreTextView;
        public TextView subtitleTextView;
        public TextView descriptionTextView;
        public SegmentedControl segmentedControl;
        public ImageView imageView;
        public ImageView accessoryView;
        public ConstraintLayout parentLayout;
        public Button plusBtn;
        public Button minusBtn;
        public RecyclerView listView;
    }

    /**
     * Model for one row: its text, its flags choosing the layout, and section/row coordinates set
     * by prepareDataSource.
     */
    public class InfoItem {
        String title;
        String subtitle;
        String description;
        boolean isSection;
        boolean showAccessory;
        boolean showImage;
        boolean isMyBid = false;
        boolean isRaffleQuantity = false;
        boolean isRafflePackage = false;
        boolean isBuyQuantity = false;
        public int section;
        public int row;

        /**
         * The description always starts null, which hides the description view for the row until
         * it is set.
         */
        public InfoItem(boolean isSection, String title, String subtitle, boolean showAccessory, boolean showImage, int section, int row) {
            this.isSection = isSection;
            this.title = title;
            this.subtitle = subtitle;
            this.showAccessory = showAccessory;
            this.showImage = showImage;
            this.section = section;
            this.row = row;
            this.description = null;
        }
    }
}
