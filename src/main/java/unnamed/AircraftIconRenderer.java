/*
 * Builds the map marker bitmap for one aircraft. The vehicle image is loaded through ImageLoader
 * and can be multiply-tinted for warning, emergency or FAA state. It can also be stacked under an
 * airline logo or a band of text labels. render is the main entry and chooses between
 * renderWithLogo, drawLabels and drawTinted; renderWithLabels is a second entry that takes
 * ready-made strings. Each path that returns a bitmap writes the anchor into the caller's Pivot as
 * fractions of the output size, pointing at the centre of the vehicle image, so a block above it
 * does not shift the marker. LogoLoader is a separate static helper that decodes logo and flag
 * PNGs from assets.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;

import com.dalrevio.google.entity.FlightData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AircraftIconRenderer {
	private ImageLoader imageRepository;
	private float scale;
	private int densityDpi;
	/**
	 * Both are derived from the display scale in the constructor and are shared by every layout
	 * below.
	 */
	private int textSize;
	private float padding;
	/**
	 * Black text on the backgroundPaint band is the normal label style; for emergency flights,
	 * whiteTextPaint on highlightPaint replaces them.
	 */
	private Paint textPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	/**
	 * Each filter paint multiplies the vehicle pixels by a fixed ARGB colour, so transparent areas
	 * stay transparent and white areas take the tint colour.
	 */
	private Paint emergencyFilter = new Paint();
	private Paint whiteTextPaint = new Paint();
	private Paint highlightPaint = new Paint();
	private Paint faaFilter = new Paint();
	private Paint warningFilter = new Paint();

	public AircraftIconRenderer(Context context, float scale,int densityDpi) {
		this.imageRepository = ImageLoader.getInstance(context);
		this.scale = scale;
		this.densityDpi = densityDpi;
		// At scale 2 labels are 24 px and padding 4 px; textSize is truncated, so at scale 1.33
		// the value 15.96 becomes 15.
		textSize = (int) (12 * scale);
		padding = 2 * scale;
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.BLACK);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		emergencyFilter.setColorFilter(new PorterDuffColorFilter(0xFFEB0000, PorterDuff.Mode.MULTIPLY));
		faaFilter.setColorFilter(new PorterDuffColorFilter(0xCCFFA64D, PorterDuff.Mode.MULTIPLY));
		warningFilter.setColorFilter(new PorterDuffColorFilter(0xFFFF6633, PorterDuff.Mode.MULTIPLY));
		whiteTextPaint.setStyle(Paint.Style.FILL);
		whiteTextPaint.setTextSize(textSize);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xCCFFEC31);
		highlightPaint.setColor(0xFFEB0000);
	}
	
	public AircraftIconRenderer(Context context,DisplayMetrics dlMetrics) {
		// Density factor and densityDpi come from the same DisplayMetrics, so label sizes and
		// image scaling follow one display.
		this(context, dlMetrics.density, dlMetrics.densityDpi);
	}
	
	public final Bitmap renderWithLogo(String aircraftType, boolean isFAA,boolean isEmergency, boolean isWarning, String logo, Pivot pivot, int imageSize) {
		// Returns null without touching pivot when no vehicle image is available.
		Bitmap bitmap = imageRepository.loadVehicleBitmap(aircraftType, densityDpi, imageSize);
		if (bitmap == null) return null;
		Bitmap logoBitmap = imageRepository.loadAirlineLogo(logo);
		// Without a logo, the plain untinted vehicle bitmap is returned with a centred pivot.
		if (logoBitmap == null) {pivot.pivotX = 0.5f;pivot.pivotY = 0.5f; return bitmap; }
		//Limit logo image to 124x32
		float xRatio = (124.0f * (densityDpi / 320.0f))/logoBitmap.getWidth();
		float yRatio = (32.0f * (densityDpi / 320.0f))/logoBitmap.getHeight();
		float ratio = Math.min(xRatio, yRatio);
		// When width is the tighter limit, height gets a further 26 px cap at 320 dpi. For
		// example, a 124x30 logo has xRatio 1 and yRatio about 1.07, so ratio 1 would leave it 30
		// px high, and it is cut to 26/30 ≈ 0.87.
		if (ratio == xRatio) {
			if (logoBitmap.getHeight() * ratio > 26.0f * (densityDpi / 320.0f)) {
				ratio = (26.0f*(densityDpi / 320.0f))/(float)logoBitmap.getHeight();
			}
		}
		if (ratio > 1) ratio = 1; //Limit to no upscalling
		// Filter false scales without bilinear smoothing, and the target sizes are truncated to
		// ints.
		logoBitmap = Bitmap.createScaledBitmap(logoBitmap, (int)(logoBitmap.getWidth() * ratio), (int)(logoBitmap.getHeight() * ratio), false);		
		int width = (bitmap.getWidth() >= logoBitmap.getWidth()) ? bitmap.getWidth() : logoBitmap.getWidth();
		// The output is as wide as the wider image and tall enough for the logo, the padding gap
		// and the vehicle stacked; the float sum is truncated.
		Bitmap output = Bitmap.createBitmap(width, (int) (bitmap.getHeight() + logoBitmap.getHeight() + padding),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		canvas.drawBitmap(logoBitmap, output.getWidth() / 2 - logoBitmap.getWidth() / 2, 0, null);		
		float left = output.getWidth() / 2 - bitmap.getWidth()/2;
		// Tint precedence is warning, then emergency, then FAA, and only one filter is applied.
		if (isWarning) {
			canvas.drawBitmap(bitmap, left, logoBitmap.getHeight() + padding, warningFilter);
		} else if (isEmergency) {
			canvas.drawBitmap(bitmap, left, logoBitmap.getHeight() + padding, emergencyFilter);
		} else if (isFAA) {
			canvas.drawBitmap(bitmap, left, logoBitmap.getHeight() + padding, faaFilter);
		} else {
			canvas.drawBitmap(bitmap, left, logoBitmap.getHeight() + padding, null);
		}
		pivot.pivotX = 0.5f;
		// For example, a 20 px logo, padding 4 and a 40 px vehicle give height 64 and pivotY
		// (20+4+20)/64 = 0.6875.
		pivot.pivotY = (logoBitmap.getHeight() + padding + bitmap.getHeight()/2f)/output.getHeight();
		return output;
	}
	
	public final Bitmap renderWithLabels(String aircraftType, boolean isFAA, boolean isEmergency, List<String> labelList, Pivot pivot, int imageSize){
		// The pivot is centred before any early return, so a null result or a plain icon leaves
		// the anchor in the middle.
		pivot.pivotX = 0.5f;
		pivot.pivotY = 0.5f;
		Bitmap bitmap = imageRepository.loadVehicleBitmap(aircraftType, densityDpi, imageSize);
		if (bitmap == null) return null;
		
		Bitmap output;
		// This entry has no warning flag, so labelled icons here use only the emergency or FAA
		// tint.
		if (labelList.size() > 0) {
			output = drawLabels(bitmap, labelList, isFAA, isEmergency, false, pivot);			
		} else if (isFAA || isEmergency) {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(output);
			if (isEmergency) {
				canvas.drawBitmap(bitmap, output.getWidth() / 2 - bitmap.getWidth() / 2, output.getHeight() / 2 - bitmap.getHeight() / 2, emergencyFilter);
			} else if (isFAA) {
				canvas.drawBitmap(bitmap, output.getWidth() / 2 - bitmap.getWidth() / 2, output.getHeight() / 2 - bitmap.getHeight() / 2, faaFilter);
			}
		} else {
			// With no labels and no tint, the loaded bitmap itself is returned rather than a new
			// one.
			return bitmap;
		}
		
		return output;
	}
	
	private Bitmap drawLabels(Bitmap bitmap, List<String> labelList, boolean isFAA, boolean isEmergency, boolean isWarning, Pivot pivot){
		pivot.pivotX = 0.5f;
		pivot.pivotY = 0.5f;
		// Each label takes one textSize-high row above the vehicle.
		int labelHeight = textSize * labelList.size();
		float targetHeight = labelHeight + (bitmap.getHeight() + padding);
		float targetWidth = 0;
		for (String label : labelList) {
			float width = textPaint.measureText(label);
			if  (width > targetWidth) targetWidth = width;
		}
		targetWidth += padding; //Left Padding
		targetWidth += padding; //Right Padding
		// At scale 2 (textSize 24, padding 4), two labels with the widest at 60 px and a 48x48
		// vehicle give width 60+8 = 68 and height 48+48+4 = 100.
		if (targetWidth < bitmap.getWidth()) targetWidth = bitmap.getWidth();
		Bitmap output = Bitmap.createBitmap((int)targetWidth, (int)targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		// The vehicle is centred horizontally, here (68-48)/2 = 10, and sits just below the label
		// band and its padding.
		int logoOffset = (output.getWidth() - bitmap.getWidth())/2;
		if (isWarning) {
			canvas.drawBitmap(bitmap, logoOffset, labelHeight + padding, warningFilter);
		} else if (isEmergency) {
			canvas.drawBitmap(bitmap, logoOffset, labelHeight + padding, emergencyFilter);
		} else if (isFAA) {
			canvas.drawBitmap(bitmap, logoOffset, labelHeight + padding, faaFilter);
		} else {
			canvas.drawBitmap(bitmap, logoOffset, labelHeight + padding, null);
		}
		
		int offset = 1;
		// The band spans y 0 to labelHeight+padding, which is exactly where the vehicle starts, so
		// drawing it after the vehicle does not cover it.
		canvas.drawRect(0, 0, output.getWidth(), labelHeight + padding, isEmergency ? highlightPaint : backgroundPaint);
		// Baselines fall at textSize, 2*textSize and so on, so each label sits at the bottom of
		// its own row; x is truncated to an int.
		for (String label : labelList){
			//Draw text center aligned
			canvas.drawText(label, (int) ((output.getWidth() - textPaint.measureText(label)) / 2), textSize * offset++,isEmergency ? whiteTextPaint : textPaint);
		}
		pivot.pivotX = 0.5f;
		// With the numbers above, pivotY = (48+4+24)/100 = 0.76.
		pivot.pivotY = (labelHeight + padding + bitmap.getHeight()/2f)/output.getHeight();
		return output;
	}
	
	public final Bitmap render(String aircraftType, boolean isWarning, List<Integer> labelList, boolean allowLabels, FlightData flight, Pivot pivot, int imageSize){
		// The pivot is centred first; the drawTinted path relies on that because it sets no pivot.
		pivot.pivotX = 0.5f;
		pivot.pivotY = 0.5f;
		Bitmap bitmap  = imageRepository.loadVehicleBitmap(aircraftType, densityDpi, imageSize);
		if (bitmap == null) return null;
		
		List<String> labels = new ArrayList<String>();
		
		if (allowLabels){
			// Strings come from FeedManager.getLabels for the requested label ids; when
			// allowLabels is false the list stays empty.
			labels.addAll(FeedManager.getLabels(flight, labelList));
		}
		
		// Id 1 selects the airline-logo layout and takes priority over text labels. When no logo
		// exists under logoName, flow goes on to drawTinted, so text labels are not drawn in that
		// case.
		if (allowLabels && labelList.contains(1)) {
			String logoName = AircraftImagePaths.logoName(flight);
			if (imageRepository.hasAirlineLogo(logoName)) {
				// renderWithLogo loads the vehicle bitmap again and applies the same warning,
				// emergency, FAA tint order.
				return renderWithLogo(aircraftType, flight.isFaa, flight.isEmergency,isWarning, logoName, pivot, imageSize); 
			}
		} else if (labels.size() > 0 ) {
			return drawLabels(bitmap, labels, flight.isFaa, flight.isEmergency,isWarning, pivot);			
		}
		return drawTinted(bitmap, isWarning, flight);
	}



	private Bitmap drawTinted(Bitmap bitmap, boolean isWarning, FlightData flight) {
		// Always returns a new same-size ARGB_8888 bitmap, even when no tint applies.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(output);
		if (isWarning) {
			canvas.drawBitmap(bitmap, 0, 0, warningFilter);
		}else if (flight.isEmergency) {
			canvas.drawBitmap(bitmap, 0, 0, emergencyFilter);
		} else if (flight.isFaa) {
			canvas.drawBitmap(bitmap, 0, 0, faaFilter);
		} else  {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		return output;
	}

	/**
	 * Static helpers that decode PNGs from the app's assets scaled to the density of the given
	 * resources; they work independently of ImageLoader.
	 */
	public static final class LogoLoader {
		public static Bitmap loadAirlineLogo(String logo, Resources resources) {
			Bitmap logoBitmap = null;
			AssetManager assets = resources.getAssets();
			// A missing asset makes open throw; the exception is swallowed, and the null stream
			// makes the method return null.
			InputStream is = null;
			try {
				is = assets.open("common_binaries/airline_logos/" + logo + ".png");
			} catch (IOException e) {
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// With inDensity 320 and the device density as target, BitmapFactory scales the
			// result, for example 1.5x on a 480 dpi screen.
			options.inDensity = 320;
			options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
			if (is != null) {
				logoBitmap = BitmapFactory.decodeStream(is, null, options);
			}
			return logoBitmap;
		}

		public static Bitmap loadFlagIcon(String country, Resources resources) {
			// Names map to lower-case file names with underscores for spaces, so "United States"
			// becomes united_states.png; country must not be null.
			country = country.toLowerCase(Locale.US).replace(" ", "_");
			Bitmap logoBitmap = null;
			AssetManager assets = resources.getAssets();
			InputStream is = null;

			try {
				is = assets.open("common_binaries/flags_small/" + country + ".png");
			}
			catch (IOException e) {
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDensity = 320;
			options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
			if (is != null) {
				logoBitmap = BitmapFactory.decodeStream(is, null, options);
			}
			return logoBitmap;
		}

	}

}
