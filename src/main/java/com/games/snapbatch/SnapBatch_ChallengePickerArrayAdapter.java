/*
 * Binds each challenge-picker row: username, point value, status text and a profile image loaded
 * through Universal Image Loader. Row views are cached in a ViewHolder kept in the row's tag, so
 * recycled rows skip the findViewById calls. Every getView call also appends that row's user ID
 * and request message to the public UserIDs and Messages lists, so scrolling back over a row adds
 * it again.
 */
package com.games.snapbatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SnapBatch_ChallengePickerArrayAdapter extends ArrayAdapter<SnapBatch_ChallengePickerModel> {

    private final Context _context;
    ImageLoaderConfiguration _config;

    private ArrayList<SnapBatch_ChallengePickerModel> _challengees;
    private Typeface tfs;

    public List<String> UserIDs = new ArrayList<String>();
    public List<String> Messages = new ArrayList<String>();

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public SnapBatch_ChallengePickerArrayAdapter(Context context, ArrayList<SnapBatch_ChallengePickerModel> categories){
        super(context, R.layout.snapbatch_list_challenge_picker, categories);

        this._context = context;
        this._challengees = categories;

        // The font is loaded from assets once per adapter and applied only when a row is first
        // inflated.
        tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");

        // The loader runs below normal thread priority, keeps one size of each image in memory,
        // names disk-cache files by MD5 and handles the newest request first, so the rows just
        // scrolled into view load before older ones.
        _config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View rowView;

        // A stub drawable shows while loading and an error drawable on failure; images are cached
        // in memory and on disk and rotated by their EXIF data.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.snapbatch_ic_stub)
                .showImageOnFail(R.drawable.snapbatch_ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        // Only newly inflated rows get a holder and the typeface; a recycled convertView already
        // carries both.
        if(convertView==null) {

            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.snapbatch_list_challenge_picker, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.userName = (TextView)rowView.findViewById(R.id.challenge_username);
            holder.status = (TextView)rowView.findViewById(R.id.challenge_challengee_status);
            holder.pointTotal = (TextView)rowView.findViewById(R.id.challenge_challengee_pointvalue);
            holder.profileImage = (ImageView)rowView.findViewById(R.id.challenge_profile_image);

            holder.pointTotal.setTypeface(tfs, Typeface.NORMAL);
            holder.userName.setTypeface(tfs, Typeface.NORMAL);
            holder.status.setTypeface(tfs, Typeface.NORMAL);

            rowView.setTag(holder);
        }
        else
        {
            rowView = convertView;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.userName.setText(_challengees.get(position).userName);
        // Any '[' or ']' in the text form of pointValue is removed, so "[120]" shows as "120".
        holder.pointTotal.setText(String.valueOf(_challengees.get(position).pointValue).replace("[","").replace("]",""));


        holder.status.setText(SnapBatch_GamesHelper.GetAccountGameStatus(_challengees.get(position).accountGameStatus));

        // The shared ImageLoader instance receives this adapter's configuration on every bind,
        // before any image is requested.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(_config);

        imageLoader.displayImage(_challengees.get(position).pictureUrl, holder.profileImage, options, animateFirstListener);

        // Entries are added in bind order, not list order, and never removed.
        UserIDs.add(_challengees.get(position).userID);
        Messages.add(_challengees.get(position).challengeRequest);

        return rowView;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of URIs already shown is shared by every adapter
         * and safe to update from loader threads.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A failed load, with a null bitmap, is never recorded, so a later successful load
                // of that URI still fades in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private static class ViewHolder{
        TextView userName;
        TextView status;
        TextView pointTotal;
        ImageView profileImage;
    }
}
