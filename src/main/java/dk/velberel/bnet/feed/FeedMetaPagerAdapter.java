package dk.velberel.bnet.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.views.OnChildPagerItemClickListener;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/* Image pager adapter used for feed meta
* When the pager has 1 child the adapter will only be used to
* show the pictures. When 2 or more childs a summary view will be included.
 */

public class FeedMetaPagerAdapter extends PagerAdapter {
    /**
     * Number of pager pages: the child count when there is exactly one child, otherwise one more
     * for the leading summary page.
     */
    private int count = 0;
    private OnChildPagerItemClickListener pagerItemClickListener;
    private ArrayList<ChildPictureConnection> pictures;
    private ImageView imgCreateprofileImg;
    private Context context;
    private final List<Child> childList;
    /**
     * Public listener doing the same icon refresh as the listeners registered in the constructor;
     * the constructor never registers this one itself.
     */
    public Child.ChildStatusChangeListener listener = new Child.ChildStatusChangeListener() {
        @Override
        public void onStatusChanged(Child child, Status status) {
            //Refresh the status in the feed meta when it changes.
            //Loop through the pictures and change the icon.
            for (ChildPictureConnection cc : pictures) {
                if (cc.child.id == child.id) {
                    ImageView imgStatus = cc.picture.findViewById(R.id.feed_meta_icon);
                    imgStatus.setImageResource(cc.child.getStatus().getIcon(cc.child.getStatus().getStatusType()));
                }
            }
        }
    };

    /**
     * Registers a status listener on every child, so later status changes redraw the matching
     * icons in pictures. Nothing shown removes these listeners.
     */
    public FeedMetaPagerAdapter(Context context, List<Child> childs) {
        /* If child count is 1 the image layout will be the only
        * 1 slided shown. Else we add a summary view to the layout.
         */
        count = childs.size() == 1 ? childs.size() : childs.size() + 1;
        childList = childs;
        this.context = context;
        //The list with all the pictures in the feed meta.
        pictures = new ArrayList<>();
        for (Child child : childs) {
            //Add listener if the child changes status.
            child.addChildStatusChangeListener(new Child.ChildStatusChangeListener() {

                @Override
                public void onStatusChanged(Child child, Status status) {
                    //Refresh the status in the feed meta when it changes.
                    //Loop through the pictures and change the icon.
                    for (ChildPictureConnection cc : pictures) {
                        // Children are matched by id, not by reference, so a replaced Child with
                        // the same id still updates its icon.
                        if (cc.child.id == child.id) {
                            ImageView imgStatus = cc.picture.findViewById(R.id.feed_meta_icon);
                            imgStatus.setImageResource(cc.child.getStatus().getIcon(cc.child.getStatus().getStatusType()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the child list is empty this bare container is returned without being added to the
        // pager.
        View view = inflater.inflate(R.layout.feed_meta_image_container, null);
        Child child = null;
        if (childList.size() == 0)
            return view;
        LinearLayout containerLl = view.findViewById(R.id.feed_meta_image_container);
        containerLl.removeAllViews();
        // Position 0 is the summary page unless there is only one page, in which case that page
        // shows the single child.
        if (position != 0 || count == 1) {
            //Not the summery view.
            View pictureView = inflater.inflate(R.layout.feed_meta_image_layout, null);
            imgCreateprofileImg = pictureView.findViewById(R.id.feed_meta_make_profile_image);
            // Page positions are shifted by one past the summary, so page 2 shows childList index
            // 1.
            child = childList.get(count == 1 ? 0 : position - 1);

            // Records the view so later status refreshes can reach its icon.
            addChildPictureToList(child, pictureView, position, 0);

            ImageView img = changeStatus(pictureView, child, collection.getContext());

            // Rounded profile image
            RoundedNetworkImageView roundedNetworkImageView = pictureView.findViewById(R.id.pagerImageView);
            setupRoundedImageView(roundedNetworkImageView, child.getInitials());

            containerLl.addView(pictureView);
            ((ViewPager) collection).addView(view, 0);
            roundedNetworkImageView.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

            toggleCreateProfileImage(child, imgCreateprofileImg);
            setupCreateProfileImageClickListener(imgCreateprofileImg, child);
        } else {
            //Summery view.

            for (int i = 0; i < childList.size(); i++) {
                View picView = inflater.inflate(R.layout.feed_meta_image_layout, null);
                imgCreateprofileImg = picView.findViewById(R.id.feed_meta_make_profile_image);
                child = childList.get(i);
                //Send image to be toggled when used
                toggleCreateProfileImage(child, imgCreateprofileImg);
                setupCreateProfileImageClickListener(imgCreateprofileImg, child);

                addChildPictureToList(child, picView, position, i);

                ImageView img = changeStatus(picView, child, collection.getContext());

                // Rounded profile image
                RoundedNetworkImageView roundedNetworkImageView = picView.findViewById(R.id.pagerImageView);

                /*
                 * Calculate the size of each image id, so it fits on screen.
                 * */
                // Get the x & y of the screen we use for calculations.
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Get total size of marginLeft + marginRight in px
                int margin = 20;
                // Total horizontal margin in px, 20dp per child.
                int totalMargins = childList.size() * Converter.dpToPx(context, margin);

                //get total size needed for icons in px.
                int iconSize = 160;
                // Width the icons would need at 160dp each plus margins. With 3 children that is 3
                // × 180dp = 540dp, converted to px and compared against the screen width.
                int totalImageSize = childList.size() * Converter.dpToPx(context, iconSize) + totalMargins;

                LinearLayout.LayoutParams params;
                if (picView.getLayoutParams() != null) {
                    params = (LinearLayout.LayoutParams) picView.getLayoutParams();
                } else {
                    params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // The variable is reused: the margin actually applied is 5dp on each side, not the
                // 20dp used for the fit test.
                margin = Converter.dpToPx(context, 5);
                params.setMargins(margin, 0, margin, 0);


                // Icons shrink only when the full-size row would be wider than the screen.
                if (totalImageSize > size.x) {
                    resizeSatelliteIcons(size, margin, params, img);
                    resizeSatelliteIcons(size, margin, params, imgCreateprofileImg);
                }
                picView.setLayoutParams(params);

                setupRoundedImageView(roundedNetworkImageView, child.getInitials());
                containerLl.addView(picView);
                // Clicking a summary picture selects that child's own page, one past its list
                // index.
                int tmpPosition = i + 1;
                setupImageClickListener(picView, child, tmpPosition);

            }
            ((ViewPager) collection).addView(view, 0);
            //Loop through the children in the container parent LinearLayout
            for (int i = 0; i < containerLl.getChildCount(); i++) {
                View tmp = containerLl.getChildAt(i);
                RoundedNetworkImageView img = tmp.findViewById(R.id.pagerImageView);
                if (img != null) {
                    // The image URL is read from the Profile singleton's child list at the same
                    // index, not from childList, so the two lists are expected to have the same
                    // order.
                    img.setImageUrl(Profile.getInstance().getChildList().get(i).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
                }
            }
        }
        return view;
    }

    //Handle the click on the create profile image button.
    private void setupCreateProfileImageClickListener(ImageView img, Child child) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setPageClickListner to have been called before the click happens.
                pagerItemClickListener.onCreatedProfileImage(child);
            }
        });
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Adds a child picture connection to the adapter.
     * Finds the position of the child in the list if not found.
     * Updates old ones.
     *
     * @param child     Child to add to list.
     * @param view      View in the pager for the child.
     * @param position  The position of the pager in screen.
     * @param childPosi The position of the child in the collection.
     */
    private void addChildPictureToList(Child child, View view, int position, int childPosi) {
        // Pages past the summary are stored after the summary entries at childList.size() +
        // position - 1. With 3 children, page 1 goes to index 3, and summary children go to
        // indexes 0 to 2. An index beyond size is dropped.
        int indexOfList = position != 0 ? childList.size() + position - 1 : childPosi;

        // An existing entry at that index is replaced, so re-instantiating a page does not grow
        // the list.
        if (pictures.size() > indexOfList) {
            pictures.remove(indexOfList);
            pictures.add(indexOfList, new ChildPictureConnection(child, view));
        } else if (pictures.size() == indexOfList) {
            pictures.add(indexOfList, new ChildPictureConnection(child, view));
        }
    }

    //Points are for the screen size.
    private void resizeSatelliteIcons(Point size, int margin, LinearLayout.LayoutParams params, ImageView img) {
        // Divides the screen width evenly among the children after their side margins. For
        // example, 1080px with 3 children and a 15px margin gives (1080 - 90) / 3 = 330px.
        int iconWidth = (size.x - (childList.size() * (margin * 2))) / childList.size();
        params.height = iconWidth;
        params.width = iconWidth;
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // The overlay image is sized to a quarter of the icon. The cast assumes its parent is a
        // RelativeLayout.
        relativeParams.width = iconWidth / 4;
        relativeParams.height = iconWidth / 4;
        img.setLayoutParams(relativeParams);
    }

    private void setupImageClickListener(View picView, Child child, int tmpPosition) {
        //Make every image clickable.
        picView.setOnClickListener(v -> pagerItemClickListener.selectPage(child, tmpPosition));
    }

    private void setupRoundedImageView(RoundedNetworkImageView imageView, String initials) {
        imageView.setBorderWidth(Converter.dpToPx(context, 2));
        imageView.setBorderColor(Color.WHITE);
        imageView.setInitials(initials);
    }

    public void setPageClickListner(OnChildPagerItemClickListener pch) {
        pagerItemClickListener = pch;
    }

    /**
     * Used to check if the addProfile image should be toggled.
     * And to check if we toggle.
     * @param child The child to check.
     * @param img The ImageView the child should be included in.
     */
    private void toggleCreateProfileImage(Child child, ImageView img) {
        //Check if the user has access to profile images.
        if (!Profile.getInstance().doesChildHasAccess(child.id, ConfigUtils.CustomerFeatureType.PROFILE_IMAGE)) {
            img.setVisibility(View.GONE);
        } else {
            if (child.profileImageUrl == null) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the icon if the app config lacks it. Otherwise it shows the cached status right away
     * and then fetches a fresh one. A failed fetch leaves the cached icon as it is.
     */
    public ImageView changeStatus(final View view, final Child child, Context context) {
        final ImageView imgStatusIcon = view.findViewById(R.id.feed_meta_icon);

        //Icon status should be handled.
        if (!AppConfig.hasItem(R.id.feed_meta_icon, Config.itemIds)) {
            imgStatusIcon.setVisibility(View.GONE);
            return imgStatusIcon;
        } else {
            imgStatusIcon.setVisibility(View.VISIBLE);
        }


        //Sets the status icon
        if (child.getStatus() != null) {
            imgStatusIcon.setImageResource(child.getStatus().getIcon(child.getStatus().getStatusType()));
        }

        //Get the status icon
        new VolleyFeedHandles(context).getStatus(child.id, new NetworkListener<Status>() {
            @Override
            public void acceptResponse(Status feedData) {
                if (null != feedData) {
                    int iconId = feedData.getIcon(feedData.getStatusType());
                    imgStatusIcon.setImageResource(iconId);
                    // Caching the fetched status on the child lets pages built later show it
                    // straight away.
                    child.setStatus(feedData);
                }

            }

            @Override
            public void onError(String error, int statusCode, byte[] body) {

            }
        });

        return imgStatusIcon;
    }

    /**
     * Refreshes the status icon of every child picture.
     */
    public void checkStatus(Context context) {
        //Loop through the child pictures
        if (pictures == null)
            return;

        // Each call starts a network request per recorded picture.
        for (ChildPictureConnection childImage : pictures) {
            changeStatus(childImage.picture, childImage.child, context);
        }
    }

    /**
     * Gets the child at the specific position in the adapter.
     *
     * @param position Position of the child to get.
     * @return Child at given position. If the position is 0 it returns null.
     */
    public Child getItemAtPosition(int position) {
        // Position 0 maps to the summary page. This holds even when there is a single child, where
        // page 0 is actually that child.
        if (position == 0) {
            return null;
        } else {
            return childList.get(position - 1);
        }

    }

    /**
     * Links a child to a view, so we can check the status later.
     */
    public class ChildPictureConnection {
        public Child child;
        public View picture;

        public ChildPictureConnection(Child child, View picture) {
            this.child = child;
            this.picture = picture;
        }
    }
}
