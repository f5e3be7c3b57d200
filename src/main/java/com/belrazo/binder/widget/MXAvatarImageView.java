/*
 * Shows a user avatar as one of three stacked children of a frame: a rounded image, an initials
 * text view inflated from a layout resource, and a small presence indicator pinned to the
 * bottom-right. The load methods choose which child is visible. A Picasso load is used when an
 * avatar id is given, the initials when only a name is given, and a default drawable when both are
 * empty. Each measure pass squares the content to the smaller measured side, rounds the image
 * according to shapeType, and repositions the indicator through layoutIndicator, which subclasses
 * override.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.loader.UriScheme;

public class MXAvatarImageView
        extends FrameLayout {
    private RoundedImageView avatarView;
    private TextView initialView;
    protected ImageView indicatorView;

    /**
     * Shape of the image. 0 makes it a circle sized to the smaller measured side, and 1 gives a
     * fixed corner radius of 6. Any other value leaves the image's size and radius as they are.
     */
    private int shapeType = 0;

    public MXAvatarImageView(Context context) {
        super(context);
        initViews(context);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Children are added in the order image, initials, indicator. A frame draws later children
        // on top, so the indicator sits over both and the initials sit over the image.
        avatarView = new RoundedImageView(context);
        LayoutParams LpImageView = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.addView(avatarView, LpImageView);
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setBorderWidth(2);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the view has no layout params until addView below gives it
        // LpInitial, which onMeasure later edits in place.
        initialView = (TextView) inflater.inflate(R.layout.avatar_initial, null);
        LayoutParams LpInitial = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        super.addView(initialView, LpInitial);

        indicatorView = new ImageView(context);
        // Hidden until setIndicatorVisible or setOnline shows it. The online drawable is only the
        // starting image; setIndicatorImageResource can swap it.
        indicatorView.setVisibility(View.GONE);
        setIndicatorImageResource(R.drawable.presence_indicator_online);

        LayoutParams LpIndi = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom-right corner, so the right and bottom margins set in
        // layoutIndicator move it inward from that corner.
        LpIndi.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        super.addView(indicatorView, LpIndi);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Side of the square the avatar fills; for example, a 120x80 measure gives 80.
        int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (avatarView != null) {
            switch (shapeType) {
                case 0:
                    // For a circle, the image is re-measured to exactly width x width after the
                    // frame has measured it, and the radius is half the side, so 80 gives radius
                    // 40.
                    avatarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
                    avatarView.setCornerRadius((width / 2));
                    break;

                case 1:
                    // Shape 1 keeps whatever size super.onMeasure gave the image.
                    avatarView.setCornerRadius(6);
                    break;

                default:
                    break;
            }
        }

        layoutIndicator();
        if (initialView != null) {
            // These params are changed in place after super.onMeasure has already measured the
            // initials, so the square size takes effect in the next measure pass.
            LayoutParams LpInitial = (LayoutParams) initialView.getLayoutParams();
            LpInitial.width = width;
            LpInitial.height = width;
        }
    }

    protected void layoutIndicator() {
        // Worked through for width 100: avatarRadius is 50 and indiWidth is (int)(50 - 40 *
        // 0.7071) = 21. Each margin is 50 - (int)35.36 - indiLen / 2 = 15 - indiLen / 2, so an
        // indicator 21 wide gets right and bottom margins of 5.
        int width = Math.min(super.getMeasuredWidth(), super.getMeasuredHeight());
        if (indicatorView != null) {
            int avatarRadius = width / 2;

            LayoutParams LpIndi = (LayoutParams) indicatorView.getLayoutParams();

            // Size the indicator and place it on the avatar circle at 45 degrees
            // toward the bottom-right corner.
            int indiWidth = (int) (0.5f * width -
                    (0.4f * width) * Math.sin(Math.PI * 45 / 180.0));
            LpIndi.width = LpIndi.height = indiWidth;

            // indiLen is the width the indicator got in the measure pass that super.onMeasure just
            // ran, before the width set above was applied.
            int indiLen = indicatorView.getMeasuredWidth();
            int sideLen = width / 2;

            LpIndi.setMargins(0,
                    0,
                    sideLen - (int) (avatarRadius * Math.cos(Math.PI * 45 / 180.0)) - indiLen / 2,
                    sideLen - (int) (avatarRadius * Math.sin(Math.PI * 45 / 180.0)) - indiLen / 2);
        }
    }

    public void setShapeType(int shapeType) {
        // Only a real change triggers a re-measure, which uses the current measured size as exact
        // specs. Before the first measure pass that size is 0 by 0.
        boolean isChanged = this.shapeType != shapeType;
        this.shapeType = shapeType;

        if (isChanged) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            super.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    public RoundedImageView getAvatarView() {
        return avatarView;
    }

    public void setIndicatorImageResource(int resId) {
        indicatorView.setImageResource(resId);
    }

    public void loadAvatar(String avatarId, String partialName) {
        loadAvatar(avatarId, partialName, false);
    }

    /** loadAvatar under the name most callers use. */
    public void setAvatar(String avatarPath, String initials) {
        loadAvatar(avatarPath, initials, false);
    }

    /** loadAlternateAvatar under the name its callers use. */
    public void setAvatarPicture(String avatarPath, String initials) {
        loadAlternateAvatar(avatarPath, initials, false);
    }

    /** The presence indicator shows while the user is online. */
    public void setOnline(boolean online) {
        setIndicatorVisible(online);
    }
    public void loadAvatar(String avatarId, String partialName, boolean noCache) {
        loadAvatarImage(avatarId, partialName, R.drawable.user_default_avatar, noCache);
    }

    private void loadAvatarImage(String avatarId, String partialName, int defAvatarResId, boolean noCache) {
        // TextUtils.isEmpty treats null and "" alike, so either value takes the branches that do
        // not load an image.
        if (TextUtils.isEmpty(avatarId)) {
            if (TextUtils.isEmpty(partialName)) {
                if (avatarView != null) {
                    avatarView.setImageResource(defAvatarResId);
                    avatarView.setVisibility(VISIBLE);
                }

                if (initialView != null) {
                    initialView.setVisibility(GONE);
                }

            } else {
                if (avatarView != null) {
                    // Resource id 0 clears the drawable, so the hidden image view holds no old
                    // picture while the initials show.
                    avatarView.setImageResource(0);
                    avatarView.setVisibility(GONE);
                }

                if (initialView != null) {
                    initialView.setVisibility(VISIBLE);
                    initialView.setText(partialName);
                }
            }

        } else {
            if (avatarView != null) {
                avatarView.setVisibility(VISIBLE);
                com.squareup.picasso.RequestCreator creator = com.squareup.picasso.Picasso.with(this.getContext())
                        .load(UriScheme.FILE.wrap(avatarId));
                if(noCache) {
                    // skipMemoryCache makes Picasso bypass its memory cache for this request only.
                    creator.skipMemoryCache();
                }
                creator.placeholder(R.drawable.user_default_avatar);
                // The decode size is 100 dp converted to pixels, so at density 2 it is a 200 x 200
                // bitmap, center-cropped to fill that square.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());
                creator.resize(size, size)
                        .centerCrop()
                        .into(avatarView);
            }

            if (initialView != null) {
                initialView.setVisibility(GONE);
            }
        }
    }

    public void loadAlternateAvatar(String avatarId, String partialName) {
        loadAlternateAvatar(avatarId, partialName, false);
    }
    public void loadAlternateAvatar(String avatarId, String partialName, boolean noCache) {
        // Differs from loadAvatar only in the fallback drawable shown when both id and name are
        // empty.
        loadAvatarImage(avatarId, partialName, R.drawable.user_default_avatar2, noCache);
    }

    /**
     * Hides the initials and shows avatarView with the given resource, also after an
     * initials-only load.
     */
    public void setAvatarPictureResource(int resId) {
        if (avatarView != null) {
            avatarView.setImageResource(resId);
            avatarView.setVisibility(VISIBLE);
        }

        if (initialView != null) {
            initialView.setVisibility(GONE);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        if (indicatorView != null) {
            indicatorView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setBorder(int strokeWidth, int strokeColor) {
        // Widths of 0 or less change nothing, including the color. setBorderWidth below accepts
        // any value.
        if(strokeWidth>0){
            avatarView.setBorderWidth(strokeWidth);
            avatarView.setBorderColor(strokeColor);
        }
    }

    public void setBorderWidth(int strokeWidth) {
        if (avatarView != null) {
            avatarView.setBorderWidth(strokeWidth);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        if (avatarView != null) {
            avatarView.setCornerRadius(cornerRadius);
        }
    }
}
