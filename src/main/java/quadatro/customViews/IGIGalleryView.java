/*
 * Shows an item's media in a swipeable pager, with a wishlist heart, a sponsor strip and a
 * locked-content button. init inflates the layout and caches its views; updateWithItem then
 * installs a fresh ImageAdapter built from the item. For a non-package digital item the pager
 * holds one auto-playing preview video and the locked button is shown. Otherwise it pages video
 * thumbnails first, then photos, and photo taps reach clickListener with the photo index. Callers
 * supply click handlers through the setters and the public listener field.
 */
package quadatro.customViews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIItemObject;
import quadatro.model.IGIPhotoObject;
import quadatro.model.IGISponsor;
import quadatro.model.IGIVideoObject;

public class IGIGalleryView extends RelativeLayout {

    private ViewPager mPager;
    private ImageView addToWishList;

    private RelativeLayout galleryHeaderView;

    public RelativeLayout sponsorView;
    private ImageView sponsorLogoImageView;
    private TextView sponsorNameTextView;
    public Button sponsorButton, lockedContentButton;

    /**
     * Read at tap time, so it may be set or replaced after the adapter is built; while it is null,
     * taps are only logged.
     */
    public IGIGalleryItemClickListener clickListener;

    public IGIGalleryView(Context context) {
        super(context);
        init();
    }

    public IGIGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IGIGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here, so the child views exist however the view is created.
     */
    private void init() {
        inflate(getContext(), R.layout.gallery_view, this);

        mPager = (ViewPager) findViewById(R.id.pager);
        addToWishList = (ImageView) findViewById(R.id.iv_add_to_wishlist);

        galleryHeaderView = (RelativeLayout) findViewById(R.id.item_header_view);

        sponsorView = findViewById(R.id.sponsor_view);
        sponsorLogoImageView = findViewById(R.id.sponsor_logo);
        sponsorNameTextView = findViewById(R.id.sponsor_name);
        sponsorButton = findViewById(R.id.sponsor_button);
        lockedContentButton = findViewById(R.id.locked_content_button);
    }

    public void updateWithItem(IGIItemObject item) {
        // A new adapter per call makes the pager rebuild all its pages from the given item.
        ImageAdapter adapter = new ImageAdapter(getContext(), item);
        mPager.setAdapter(adapter);

        if(item.isDigital && !item.isPackage)
            lockedContentButton.setVisibility(View.VISIBLE);
        else
            lockedContentButton.setVisibility(View.GONE);
    }

    /**
     * Fills the logo and name only; whether sponsorView is visible is left to whoever holds that
     * public field.
     */
    public void updateSponsorView(IGISponsor sponsor) {
        Picasso.get().load(sponsor.photo.largeUrl).into(sponsorLogoImageView);
        sponsorNameTextView.setText(sponsor.name);
    }

    public void setOnClickToWishlist(OnClickListener onClickListener) {
        addToWishList.setOnClickListener(onClickListener);
    }

    public void setOnClickLockedContentListener(OnClickListener onClickListener) {
        lockedContentButton.setOnClickListener(onClickListener);
    }

    /**
     * True shows the filled heart, false the unfilled one.
     */
    public void setWishListIcon(boolean isWishListen) {
        if(isWishListen)
            addToWishList.setImageResource(R.drawable.ic_heart_filled);
        else
            addToWishList.setImageResource(R.drawable.ic_heart_unfill);
    }

    /**
     * Only shows the header; nothing in this class hides it again.
     */
    public void enableGalleryHeader() {
        galleryHeaderView.setVisibility(VISIBLE);
    }

    public interface IGIGalleryItemClickListener {
        public void imageClicked(int position);
    }

    /**
     * Each object returned by instantiateItem is the page view itself, which isViewFromObject
     * compares by identity.
     */
    private class ImageAdapter extends PagerAdapter {

        Context context;

        private IGIItemObject item;

        ImageAdapter(Context context, IGIItemObject item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public int getCount() {
            // Example: 2 videos and 3 photos give 5 pages, while a non-package digital item always
            // has exactly 1 page, whatever its lists hold.
            if(item.isDigital && !item.isPackage)
                return 1;
            else
                return item.photos.size() + item.videos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (View) object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The preview asset URL is wrapped in a new video object so that getVideoView can take
            // it.
            if(item.isDigital && !item.isPackage) {
                IGIVideoObject video = new IGIVideoObject();
                video.videoUrl = item.previewAssetUrl;
                SurfaceView videoView = getVideoView(video);
                container.addView(videoView);

                return videoView;
            }else {
                // Positions below the video count are video slots, drawn as the item thumbnail
                // with no click handler; later positions map to photos. With 2 videos, position 3
                // shows photos[1] and a tap reports index 1.
                if(item.videos.size() > 0 && position < item.videos.size()) {
                    // Video pages show the item thumbnail
                    IGIPhotoObject p = new IGIPhotoObject();
                    p.largeUrl = item.thumbnailUrl;

                    ImageView imageView = getPhotoView(p);
                    ((ViewPager) container).addView(imageView, 0);

                    return imageView;
                }else {
                    ImageView imageView = getPhotoView(item.photos.get(position - item.videos.size()));
                    ((ViewPager) container).addView(imageView, 0);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("IGIGalleryView", "Gallery item clicked at index " + position);
                            if(clickListener != null) {
                                clickListener.imageClicked(position - item.videos.size());
                            }
                        }
                    });
                    return imageView;
                }
            }
        }

        /**
         * An empty largeUrl leaves a blank center-cropped ImageView without calling Picasso.
         */
        private ImageView getPhotoView(IGIPhotoObject photo) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!photo.largeUrl.equals(""))
                Picasso.get().load(photo.largeUrl).into(imageView);

            return imageView;
        }

        private SurfaceView getVideoView(final IGIVideoObject video) {
            final SurfaceView vidView = new SurfaceView(context);
            // Places the video surface above the window so the preview is drawn on top.
            vidView.setZOrderOnTop(true);

            final SurfaceHolder vidHolder = vidView.getHolder();
            // The player exists only while the surface does. It is created and bound in
            // surfaceCreated, prepared asynchronously and started when ready, then released in
            // surfaceDestroyed. A failing data source is only printed, and playback never starts.
            vidHolder.addCallback(new SurfaceHolder.Callback() {
                private MediaPlayer mediaPlayer;

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay(holder);
                    
                    Uri videoUri = Uri.parse(video.videoUrl);

                    try {
                        mediaPlayer.setDataSource(context, videoUri);

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer arg0) {
                                arg0.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    mediaPlayer.release();
                }
            });

            return vidView;
        }

        /**
         * Removes the same view that instantiateItem added, matching the identity rule in
         * isViewFromObject.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
