/*
 * Shows a list of images in a full-screen ViewPager, starting at the page given by the "index"
 * extra. A row of dots tracks the current page. The list comes from the "items" extra, or, when
 * that is absent, from the object serialized under "miniGalleryWrite" in preferences. The system
 * bars are hidden while the pager is on screen.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.gallery.GalleryViewPager;
import dk.velberel.bnet.gallery.ImagePager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class MiniGalleryActivity extends BaseActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_gallery);

        final ViewPager gallery_pager = (GalleryViewPager) findViewById(R.id.gallery_pager);

        List items;
        items = (List) getIntent().getExtras().get("items");

        // Falls back to the preference-stored list when no "items" extra is present.
        if(items == null)
        {
            items = (List) PrefUtils.getSerializeable(this, "miniGalleryWrite");
        }

        // The start page defaults to 0, and dots default to shown.
        int position = getIntent().getExtras().getInt("index", 0);
        final boolean showDots = getIntent().getExtras().getBoolean("showDots",  true);

        PagerAdapter adapter = new ImagePager(this, items);

        gallery_pager.setAdapter(adapter);
        gallery_pager.setCurrentItem(position);
        ViewUtils.hideBars(this);

        final LinearLayout dot_holder = (LinearLayout) findViewById(R.id.gallery_dot_holder);
        // Captured as a final value so the page listener can read the item count.
        final int itemCount = items.size();

        gallery_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(itemCount, dot_holder, position, showDots);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Draws the dots for the starting page. The listener is attached after setCurrentItem, so
        // onPageSelected does not fire for the first page.
        ViewUtils.changeDot(itemCount, dot_holder, position, showDots);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
