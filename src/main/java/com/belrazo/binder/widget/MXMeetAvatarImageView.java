/*
 * An avatar view whose presence indicator is sized far larger than in MXAvatarImageView but placed
 * with the same right and bottom margin formula.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MXMeetAvatarImageView extends MXAvatarImageView
{
	public MXMeetAvatarImageView(Context context)
	{
		super(context);
	}
	
	public MXMeetAvatarImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
    protected void layoutIndicator() 
	{
        int width = Math.min(super.getMeasuredWidth(),super.getMeasuredHeight());
        if (indicatorView != null) 
        {
            int avatarRadius = width / 2;

            LayoutParams LpIndi = (LayoutParams) indicatorView.getLayoutParams();

            // Size the indicator and place it on the avatar circle at 45 degrees
            // toward the bottom-right corner.
            int indiWidth= (int) (width - (width * 0.2f) * Math.sin(Math.PI*45 / 180.0));
            // For width 100, indiWidth is (int)(100 - 20 * 0.7071) = 85. With indiLen 85, each
            // margin is 50 - 35 - 42 = -27.
            LpIndi.width = indiWidth;
            LpIndi.height = indiWidth;
            int indiLen = indicatorView.getMeasuredWidth();
            int sideLen = width / 2;
            LpIndi.setMargins(0, 
                    0, 
                    sideLen - (int) (avatarRadius * Math.cos(Math.PI*45 / 180.0)) - indiLen/2, 
                    sideLen - (int) (avatarRadius * Math.sin(Math.PI*45 / 180.0)) - indiLen/2);
        }
    }
}
