/*
 * Feeds a ViewPager with banner pages inflated from banner_images, and reports 1800 pages whenever
 * more than one real item exists so the user can keep swiping. getRealPosition maps any page back
 * to a real item. Page views pass through viewCache: destroyItem clears their image and recycles
 * them, and instantiateItem reuses or inflates them and tags each with its page position. No pager
 * state is saved or restored.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvevan.modfuts.R;

public class BannerPagerAdapter
  extends PagerAdapter
{
  /**
   * Holds views taken off the pager, handed in and asked for by page position.
   */
  protected ViewCache<FrameLayout> viewCache = new ViewCache<FrameLayout>();
  protected Context context;
  /**
   * Number of real items; getCount and getRealPosition both derive from it.
   */
  protected int itemCount;
  
  public BannerPagerAdapter(Context context)
  {
    this.context = context;
  }
  
  public int getRealPosition(int position)
  {
    int realCount = getRealCount();
    if (realCount == 0) {
      return 0;
    }
    // The loop lifts negative remainders into range: with 3 items, position 7 gives 1, and
    // position -1 gives -1 + 3 = 2.
    int realPosition = position % realCount;
    while (realPosition < 0) {
      realPosition += realCount;
    }
    return realPosition;
  }
  
  public int getRealCount()
  {
    return this.itemCount;
  }
  
  @Override
  public void destroyItem(View container, int position, Object object)
  {
    ((ViewPager)container).removeView((View)object);
    FrameLayout view = (FrameLayout)object;
    // Page 0 keeps its image; every other page drops its bitmap before the view goes back to the
    // cache.
    if (position != 0)
    {
      ImageView imageView = (ImageView)view.findViewById(R.id.banner_full_img);
      if (imageView != null) {
        imageView.setImageBitmap(null);
      }
    }
    this.viewCache.recycle(view, position);
  }
  
  @Override
  public int getCount()
  {
    int count = getRealCount();
    return count > 1 ? 1800 : count;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
  
  @Override
  public Object instantiateItem(View container, int position)
  {
    getRealPosition(position);
    FrameLayout view = this.viewCache.get(position);
    if (view == null)
    {
      view = (FrameLayout)LayoutInflater.from(this.context).inflate(R.layout.banner_images, null, false);
    }
    else
    {
      Object tag = view.getTag();
      // The tag holds the position the view last showed; a view moving from page 0 to another page
      // drops the page-0 image it still carries.
      if ((tag != null) && 
          (((Integer)tag).intValue() == 0) && 
          (position != 0))
      {
        ImageView imageView = (ImageView)view.findViewById(R.id.banner_full_img);
        imageView.setImageBitmap(null);
      }
    }
    view.setTag(Integer.valueOf(position));
    ((ViewPager)container).addView(view);
    return view;
  }
  
  @Override
  public void restoreState(Parcelable parcelable, ClassLoader classLoader) {}
  
  @Override
  public int getItemPosition(Object object)
  {
    // POSITION_NONE makes the pager destroy and re-instantiate every page on notifyDataSetChanged.
    return POSITION_NONE;
  }
  
  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object)
  {
    super.setPrimaryItem(container, position, object);
  }
  
  @Override
  public Parcelable saveState()
  {
    return null;
  }
}
