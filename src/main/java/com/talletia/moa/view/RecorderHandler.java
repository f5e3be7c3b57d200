/*
 * Applies each AmplitudeTask tick to RecorderDialog on the handler's thread. While cancelled it
 * shows the cancel hint; otherwise it sets the level icon, the elapsed time and the
 * remaining-seconds text.
 */
package com.talletia.moa.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RecorderHandler extends Handler{

	final RecorderDialog owner;
	RecorderHandler(RecorderDialog owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg){
		if (owner.cancelled) {
			owner.durationText.setVisibility(View.INVISIBLE);
			owner.upHint.setVisibility(View.GONE);
			owner.downHint.setVisibility(View.VISIBLE);
			owner.levelImage.setImageResource(owner.levelIcons[9]);
		} else {
			// Levels past the last index are clamped to 9.
			if (msg.what >= owner.levelIcons.length) {
				msg.what = owner.levelIcons.length - 1;
			}
			owner.levelImage.setImageResource(owner.levelIcons[msg.what]);
			// The equality test works because elapsedMillis starts at a whole second and grows by
			// 100, and it does not grow while cancelled. At 1500 ms elapsed the text reads 58.
			if (owner.elapsedMillis == 60 * 1000) {
				owner.dismiss();
			} else {
				owner.elapsedMillis += 100;
			}
			System.out.println(owner.elapsedMillis);
			owner.durationText.setText((60 * 1000 - owner.elapsedMillis) / 1000 + "\"");
		}
	}

	
}
