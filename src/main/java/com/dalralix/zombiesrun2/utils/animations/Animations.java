/*
 * Loads the slide-down reveal and slide-up hide animations from resources and plays them on a view
 * through one shared starter.
 */
package com.dalralix.zombiesrun2.utils.animations;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalralix.zombiesrun.R;

public class Animations
{
	public static void revealSlideDown(Context context,
			View view)
	{
		Animation revealSlideDown = AnimationUtils.loadAnimation(context,
				R.anim.reveal_slide_down);

		startAnimation(revealSlideDown,
				view);
	}

	public static void hideSlideUp(Context context,
			View view)
	{
		Animation hideSlideUp = AnimationUtils.loadAnimation(context,
				R.anim.hide_slide_up);

		startAnimation(hideSlideUp,
				view);
	}

	public static void startAnimation(Animation animation,
			View view)
	{
		if (animation != null)
		{
			// A null animation is ignored, while a null view still gets the animation reset but
			// nothing is started.
			animation.reset();

			if (view != null)
			{
				// Clearing first stops any animation already running on the view before the new
				// one begins.
				view.clearAnimation();
				view.startAnimation(animation);
			}
		}
	}
}
