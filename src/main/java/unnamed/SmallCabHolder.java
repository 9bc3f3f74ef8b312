/*
 * Holds the inflated flight info card used on the Cast display. Its views are exposed as public
 * fields for callers to fill, loadSideview decodes an aircraft image from assets, and reset
 * returns the card to a blank state. The constructor binds every view and prepares an endlessly
 * pulsing fade animation. It ends with reset, so a new holder starts empty.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class SmallCabHolder {
	public final String notAvailableText;

	public RelativeLayout root;
	public TextView fromText;
	public TextView flightNumberText;
	public TextView toText;
	public TextView airlineText;
	public ImageView fromFill;
	public ImageView fromGlow;
	public ImageView toFill;
	public ImageView toGlow;
	public ImageView thumb;
	public TextView fromIataText;
	public TextView toIataText;
	public TextView copyrightText;
	public Animation fadeOut;
	public View thumbContainer;

	private final AssetManager assets;
	private int densityDpi;
	private boolean animating;

	public SmallCabHolder(LayoutInflater inflater, Context context, int densityDpi){
		Resources resources = context.getResources();
		assets = resources.getAssets();
		this.densityDpi = densityDpi;
		notAvailableText = resources.getString(R.string.not_avaliable);
		// The card is inflated with no parent, so it is not attached anywhere; the tag lets a
		// container find it later with findViewWithTag.
		root = (RelativeLayout) inflater.inflate(R.layout.cast_cab, null);
		root.setTag("smallCab");
		RelativeLayout root = this.root;
		fromText = (TextView) root.findViewById(R.id.txtSmallFrom);
		flightNumberText = (TextView) root.findViewById(R.id.txtSmallFlightNumber);
		toText = (TextView) root.findViewById(R.id.txtSmallTo);
		airlineText = (TextView) root.findViewById(R.id.txtSmallAirline);
		thumb = (ImageView) root.findViewById(R.id.imgSmallThumb);
		fromFill = (ImageView) root.findViewById(R.id.imgSmallFromFill);
		fromGlow = (ImageView) root.findViewById(R.id.imgSmallFromGlow);
		toFill = (ImageView) root.findViewById(R.id.imgSmallToFill);
		toGlow = (ImageView) root.findViewById(R.id.imgSmallToGlow);
		fromIataText = (TextView) root.findViewById(R.id.txtSmallFromIATA);
		toIataText = (TextView) root.findViewById(R.id.txtSmallToIATA);
		copyrightText = (TextView) root.findViewById(R.id.txtSmallCopyright);
		thumbContainer = root.findViewById(R.id.smallThumbContainer);

		fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		// A two-second fade that reverses and repeats forever, so any view running it pulses until
		// the animation is cleared.
		fadeOut.setDuration(2000);
		fadeOut.setRepeatMode(Animation.REVERSE);
		fadeOut.setRepeatCount(Animation.INFINITE);
		reset();
	}

	final Bitmap loadSideview(String aircraftType, String group) {
		Bitmap data = null;
		InputStream is = null;
		new StringBuilder("SIDEVIEW: Aircraft: ").append(aircraftType).append(" Group: ").append(group);
		// A null group or B738 in any case becomes empty, so the group fallback looks for the bare
		// Image.jpg name.
		if (group == null) {
			group = "";
		} else if (group.toUpperCase(Locale.US).contentEquals("B738")) {
			group = "";
		}

		// The side view named by the upper-cased aircraft type is tried first, then the group
		// image; aircraftType must not be null. If both opens fail, the method returns null.
		try {
			is = this.assets.open("common_binaries/sideviews/" + aircraftType.toUpperCase(Locale.US) + ".jpg");
		} catch (IOException e) {
			//Fall back to the aircraft group image
			try {
				is = this.assets.open("common_binaries/AircraftImages/" + group.toUpperCase(Locale.US) + "Image.jpg");
			} catch (IOException e2) {
				//No image available
			}
		}
		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The image is decoded as if made for 320 dpi and scaled to the densityDpi given at
			// construction.
			options.inDensity = 320;
			options.inTargetDensity = densityDpi;

			data = BitmapFactory.decodeStream(is, null, options);
		}
		return data;
	}

	public final void reset() {
		airlineText.setText("");
		flightNumberText.setText("");
		fromText.setText("");
		toText.setText("");
		fromIataText.setText("");
		toIataText.setText("");
		copyrightText.setText("");
		copyrightText.setVisibility(View.GONE);

		// Animations are cleared on the four from/to views and the shared fade is cancelled.
		fromFill.clearAnimation();
		fromGlow.clearAnimation();
		toGlow.clearAnimation();
		toFill.clearAnimation();

		fromFill.setVisibility(View.GONE);
		fromGlow.setVisibility(View.GONE);
		toGlow.setVisibility(View.GONE);
		toFill.setVisibility(View.GONE);

		fadeOut.cancel();
		// INVISIBLE keeps the thumbnail container's layout space, whereas the other views are set
		// to GONE.
		thumbContainer.setVisibility(View.INVISIBLE);
		thumb.setImageDrawable(null);

		if (animating) {
			animating = false;
		}
	}
}
