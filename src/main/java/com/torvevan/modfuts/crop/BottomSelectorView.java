/*
 * Builds a horizontal row of selectable items, either icons or text labels, from XML attributes
 * read in the constructor, and keeps one of them selected. parseAttributes reads the item array,
 * the selector type and the background choice, then calls one of three builders. Each builder
 * fills an array of views and points selectViews at it, so selection works the same way for both
 * kinds. Each item carries its position as its view id, which onClick passes to the listener's
 * canSelectItem before setSelectedItem updates the selected state. Text items can later get a
 * "new" badge image placed to the right of their label.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectorView extends LinearLayout implements View.OnClickListener {

    private static final int SELECTOR_TYPE_ICON = 0;
    private static final int DRAWABLE_TYPE_DEFAULT = 0;
    private static final int DRAWABLE_TYPE_CUSTOM = 2;
    private final int leftIndex = 0;
    private final int midIndex = 1;
    private final int rightIndex = 2;
    /**
     * Left, middle and right item backgrounds, indexed by leftIndex, midIndex and rightIndex;
     * parseAttributes may overwrite them, and it does so before any item is built.
     */
    private final int[] backgroundResIds = new int[]{
            R.drawable.bottom_selector_left_,
            R.drawable.bottom_selector_mid_,
            R.drawable.bottom_selector_right_};
    private Context context = null;
    /**
     * Zero builds icon items; any other value builds text items.
     */
    private int selectorType = SELECTOR_TYPE_ICON;
    private ImageView[] iconViews = null;
    private TextView[] textViews = null;
    private ImageView[] newBadgeViews = null;
    /**
     * Points at iconViews or textViews, whichever builder ran last; setSelectedItem and
     * getDefaultSelectView both go through it.
     */
    private View[] selectViews = null;
    /**
     * Zero width with weight 1, so items in the non-scrolling layouts share the row width equally.
     */
    private LayoutParams itemLayoutParams = null;
    private List<Drawable> iconDrawables = null;
    private List<String> textList = null;
    private OnItemClickListener onItemClickListener = null;
    private int itemCount = 0;
    /**
     * Never changed in the shown code, so the first item always starts selected.
     */
    private int defaultIndex = 0;

    public BottomSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Parsing also builds the child views, so the row is populated as soon as construction
        // returns.
        parseAttributes(attrs);
    }

    /**
     * Stores the view in iconViews, which buildIconSelector must allocate first. The id equals the
     * position so onClick can recover it. The first item takes the left background, the last the
     * right one and the rest the middle one; with a single item, index 0 matches first and gets
     * the left background.
     */
    private ImageView createIconView(int index) {
        ImageView imageView = new ImageView(this.context);
        this.iconViews[index] = imageView;
        imageView.setImageDrawable(this.iconDrawables.get(index));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setId(index);
        imageView.setOnClickListener(this);
        if (index == leftIndex) {
            imageView.setBackgroundResource(backgroundResIds[leftIndex]);
        } else if (index == itemCount - 1) {
            imageView.setBackgroundResource(backgroundResIds[rightIndex]);
        } else {
            imageView.setBackgroundResource(backgroundResIds[midIndex]);
        }
        return imageView;
    }

    private void buildScrollableTextSelector() {
        LayoutParams contentLayoutParams;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this.context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(this.context);
        addView(horizontalScrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cast requires the view's context to be an Activity whenever the scrollable layout is
        // built.
        int screenWidth = ScreenUtil.getWindowWidth((Activity) getContext());
        horizontalScrollView.addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.textViews = new TextView[itemCount];
        this.newBadgeViews = new ImageView[itemCount];
        // When isPhone is true, each item is a fixed fraction of the window width so about four
        // and a half fit at once, e.g. a 1080 px window gives (int)(1080 / 4.5) = 240 px per item.
        // Otherwise items wrap their text with 25 px side margins.
        if (isPhone()) {
            contentLayoutParams = new LayoutParams((int) ((float) screenWidth / 4.5f), LayoutParams.MATCH_PARENT);
        } else {
            contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            contentLayoutParams.setMargins(25, 0, 25, 0);
        }

        // The same params object is reused for every item.
        for (int index = 0; index < itemCount; ++index) {
            linearLayout.addView(createTextItemView(index), index, contentLayoutParams);
        }
        this.textViews[this.defaultIndex].setSelected(true);
        this.selectViews = this.textViews;
    }

    private void parseAttributes(AttributeSet attrs) {
        // Created before building because the non-scrolling builders pass it to every item.
        itemLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomSelectorView);
        selectorType = typedArray.getInt(R.styleable.BottomSelectorView_selectorType, SELECTOR_TYPE_ICON);
        // One array resource supplies either drawables or strings depending on selectorType; with
        // no array, itemCount stays 0 and no items are built.
        int itemDrawablesId = typedArray.getResourceId(R.styleable.BottomSelectorView_selectorItems, 0);
        if (itemDrawablesId != 0) {
            TypedArray itemDrawables = context.getResources().obtainTypedArray(itemDrawablesId);
            itemCount = itemDrawables.length();
            if (selectorType == SELECTOR_TYPE_ICON) {
                iconDrawables = new ArrayList<Drawable>();
                for (int index = 0; index < itemCount; ++index) {
                    iconDrawables.add(itemDrawables.getDrawable(index));
                }
            } else {
                textList = new ArrayList<String>();
                for (int index = 0; index < itemCount; ++index) {
                    textList.add(itemDrawables.getString(index));
                }
            }
            itemDrawables.recycle();
        }
        // The default type clears all three backgrounds, so items get setBackgroundResource(0) and
        // no background. The custom type replaces them only when the array has exactly three
        // entries, in left, middle, right order. Any other type keeps the built-in drawables.
        int drawableType = typedArray.getInt(R.styleable.BottomSelectorView_selectorDrawableType, DRAWABLE_TYPE_DEFAULT);
        if (drawableType == DRAWABLE_TYPE_DEFAULT) {
            backgroundResIds[leftIndex] = 0;
            backgroundResIds[midIndex] = 0;
            backgroundResIds[rightIndex] = 0;
        } else if (drawableType == DRAWABLE_TYPE_CUSTOM) {
            int backgroundsId = typedArray.getResourceId(R.styleable.BottomSelectorView_selectorBackgrounds, 0);
            if (backgroundsId != 0) {
                TypedArray selectorBackgrounds = context.getResources().obtainTypedArray(backgroundsId);
                if (selectorBackgrounds.length() == 3) {
                    // Each lookup falls back to the current entry if that slot holds no resource.
                    backgroundResIds[leftIndex] = selectorBackgrounds.getResourceId(leftIndex, backgroundResIds[leftIndex]);
                    backgroundResIds[midIndex] = selectorBackgrounds.getResourceId(midIndex, backgroundResIds[midIndex]);
                    backgroundResIds[rightIndex] = selectorBackgrounds.getResourceId(rightIndex, backgroundResIds[rightIndex]);
                }
                selectorBackgrounds.recycle();
            }
        }
        typedArray.recycle();
        // More than four text items go into a horizontal scroll view; up to four share the row
        // evenly. Icons never scroll.
        if (itemCount > 0) {
            if (selectorType == SELECTOR_TYPE_ICON) {
                buildIconSelector();
            } else {
                if (itemCount > 4) {
                    buildScrollableTextSelector();
                } else {
                    buildTextSelector();
                }
            }
        }
    }

    /**
     * The label is wrapped in a RelativeLayout so a badge can later be placed beside it. The
     * container gets the position as its id and the click listener. The label gets index + 100 so
     * the badge's RIGHT_OF rule can name it apart from the containers, e.g. item 2 has container
     * id 2 and label id 102.
     */
    private View createTextItemView(int index) {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setId(index);
        relativeLayout.setOnClickListener(this);
        if (index == leftIndex) {
            relativeLayout.setBackgroundResource(backgroundResIds[leftIndex]);
        } else if (index == itemCount - 1) {
            relativeLayout.setBackgroundResource(backgroundResIds[rightIndex]);
        } else {
            relativeLayout.setBackgroundResource(backgroundResIds[midIndex]);
        }

        TextView textView = new TextView(this.context);
        textViews[index] = textView;
        textView.setText(textList.get(index));
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(this.context, R.style.bottom_selector_txt_style);
        textView.setMaxLines(2);
        textView.setId(index + 100);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView, layoutParams);
        return relativeLayout;
    }

    /**
     * True unless LanguageUtils reports Japanese for the current context; it is used only to
     * choose item widths in the scrollable layout.
     */
    private boolean isPhone() {
        return !LanguageUtils.isJapaneseLanguage(getContext());
    }

    /**
     * Adds each item directly to this row with the shared weighted params. The badge array is
     * sized to match textViews so setItemNewBadge can index both.
     */
    private void buildTextSelector() {
        this.textViews = new TextView[itemCount];
        this.newBadgeViews = new ImageView[itemCount];

        for (int index = 0; index < itemCount; ++index) {
            addView(createTextItemView(index), index, itemLayoutParams);
        }
        textViews[defaultIndex].setSelected(true);
        this.selectViews = textViews;
    }

    private void buildIconSelector() {
        this.iconViews = new ImageView[itemCount];
        for (int index = 0; index < itemCount; ++index) {
            addView(createIconView(index), index, itemLayoutParams);
        }
        iconViews[defaultIndex].setSelected(true);
        this.selectViews = this.iconViews;
    }

    /**
     * Returns false when no text layout exists or the index is past the end, otherwise true. The
     * badge view is created on first show and reused after that. Hiding makes it INVISIBLE rather
     * than GONE, so it still takes space beside the label.
     */
    public boolean setItemNewBadge(int index, boolean visible) {
        if (this.textViews == null || index >= this.textViews.length) {
            return false;
        }
        TextView textView = this.textViews[index];
        if (textView == null) {
            return true;
        }
        if (visible) {
            ImageView badgeView = this.newBadgeViews[index];
            if (badgeView == null) {
                badgeView = new ImageView(this.context);
                this.newBadgeViews[index] = badgeView;
                Drawable newFlagDrawable = context.getResources().getDrawable(R.drawable.poster_new);
                newFlagDrawable.setBounds(0, 0, newFlagDrawable.getMinimumWidth(), newFlagDrawable.getMinimumHeight());
                badgeView.setImageDrawable(newFlagDrawable);
                badgeView.setScaleType(ImageView.ScaleType.CENTER);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The label's parent is the RelativeLayout from createTextItemView; centering its
                // children horizontally keeps the label and badge centered as a pair.
                RelativeLayout relativeLayout = (RelativeLayout) textView.getParent();
                relativeLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                relativeLayout.addView(badgeView, layoutParams);
            }
            badgeView.setVisibility(View.VISIBLE);
        } else {
            ImageView newFlagView = this.newBadgeViews[index];
            if (newFlagView != null) {
                newFlagView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Returns the parent of the default item: the RelativeLayout container for text items, but
     * this selector itself for icons, which are added directly to the row.
     */
    public View getDefaultSelectView() {
        return (View) this.selectViews[this.defaultIndex].getParent();
    }

    public List<String> getTextList() {
        return this.textList;
    }

    @Override
    public void onClick(View v) {
        // Item ids are their positions, so the id is the index.
        int clickIndex = v.getId();
        // Without a listener, or when canSelectItem returns false, a click leaves the selection
        // unchanged.
        if (this.onItemClickListener != null && this.onItemClickListener.canSelectItem(clickIndex)) {
            setSelectedItem(clickIndex);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Leaves exactly the given item selected; an index outside 0..itemCount-1 clears all of them.
     * Needs a built layout, since selectViews is null until a builder runs.
     */
    public void setSelectedItem(int index) {
        for (int i = 0; i < itemCount; ++i) {
            selectViews[i].setSelected(i == index);
        }
    }

    /**
     * Only stores the value; the layout is not rebuilt.
     */
    public void setSelectorType(int selectorType) {
        this.selectorType = selectorType;
    }

    /**
     * Resolves each string resource id and builds the non-scrolling text layout whatever the
     * count; an empty array changes nothing.
     */
    public void setTextSelectorList(int[] textListId) {
        if (textListId.length > 0) {
            itemCount = textListId.length;
            textList = new ArrayList<String>();
            for (int index = 0; index < itemCount; ++index) {
                textList.add(context.getResources().getString(textListId[index]));
            }
            buildTextSelector();
        }
    }

    /**
     * Asked on each click whether the item at that index may become selected.
     */
    public interface OnItemClickListener {
        boolean canSelectItem(int index);
    }
}
