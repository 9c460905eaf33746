/*
 * Turns accelerometer readings into a coarse device orientation and reports landscape or portrait
 * changes through OrientationCallback. onSensorChanged passes each event to detectOrientation,
 * which computes a tilt angle in degrees and sorts it into one of four quadrants. It calls back
 * only when the quadrant changes and the system auto-rotate setting is on. mOrientationDeg,
 * tempOrientRounded and mOrientationRounded carry state between events, so repeated readings in
 * one quadrant produce no callback. The constructor's defaultOrientation decides which quadrant
 * counts as landscape and which as portrait.
 */
package com.quavidor.classic.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.quavidor.classic.utils.Log;

@SuppressWarnings("unused")
public class SensorEventListener implements android.hardware.SensorEventListener{

	/**
	 * Quadrant codes stored in tempOrientRounded and mOrientationRounded; they differ from the 0/1
	 * values passed to the callback.
	 */
	public static final int UPSIDE_DOWN = 3;
	public static final int LANDSCAPE_RIGHT = 4;
	public static final int LANDSCAPE_LEFT = 2;
	public static final int PORTRAIT = 1;
	public int mOrientationDeg; //last resulting orientation (in degrees) 
	public int mOrientationRounded; //last rounded value of the orientation
	public int tempOrientRounded; 
	private boolean hasMagnetometer;
	/**
	 * -1 lies outside the normalized 0 to 359 range, so it marks a reading whose angle was not
	 * trusted.
	 */
	private int ORIENTATION_UNKNOWN = -1; 
	private int mLandscapeOrientation = LANDSCAPE_RIGHT;
	private int mPortraitOrientation = PORTRAIT;
	private static final String TAG = SensorEventListener.class.getSimpleName();
	private OrientationCallback mOrientationCallback;
	private final Context mContext;
	private static final int _DATA_X = 0;
	private static final int _DATA_Y = 1;
	private static final int _DATA_Z = 2;
	private final int mDefaultOrientation;
	public SensorEventListener(Context context, OrientationCallback callback, int defaultOrientation) {
		mContext = context;
		mOrientationCallback = callback;
		mDefaultOrientation = defaultOrientation;
		// With a landscape default, the PORTRAIT quadrant is reported as landscape and
		// LANDSCAPE_LEFT as portrait; otherwise LANDSCAPE_RIGHT and PORTRAIT are used as named.
		mLandscapeOrientation = defaultOrientation == Configuration.ORIENTATION_LANDSCAPE ? PORTRAIT : LANDSCAPE_RIGHT;
		mPortraitOrientation = defaultOrientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_LEFT : PORTRAIT;
	}

	public void setHasMagnetometer(boolean hasMagnetometer) {
		this.hasMagnetometer = hasMagnetometer;
	}

	public interface OrientationCallback{
		void onOrientationChanged(int mOrientationRounded);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		detectOrientation(event);
	}

	private void detectOrientation(SensorEvent event) {
		// Events from other sensor types are ignored here.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){

			int newOrientation = ORIENTATION_UNKNOWN; 
			//a threshold can be used for z, because if the phone is lying flat, the z value is above 9.5, usually above 9.6 
			float X = - event.values[_DATA_X]; 
			float Y = -event.values[_DATA_Y]; 
			float Z = -event.values[_DATA_Z]; 
			// Squared length of the X/Y part; the check requires it to be at least half of |Z|.
			// E.g. X=0, Y=-5, Z=-9 gives 100 >= 81 and passes, while a device lying flat (X, Y
			// near 0) fails and keeps -1.
			float magnitude = X * X + Y * Y; 
			//Don't trust the angle if the magnitude is small compared to the z value 
			if (magnitude * 4 >= Z * Z) { 
				float oneEightyOverPi = 57.29577957855f; 
				// atan2 result converted to degrees; e.g. X=0, Y=-9.8 gives 90 degrees, so
				// newOrientation = 0, which is PORTRAIT.
				float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi; 
				newOrientation = 90 - Math.round(angle); 
				//normalize to 0 - 359 range 
				while (newOrientation >= 360) { 
					newOrientation -= 360; 
				} 
				while (newOrientation < 0) { 
					newOrientation += 360; 
				} } 
			// Only a changed angle is re-sorted into a quadrant; a -1 reading updates
			// mOrientationDeg but leaves tempOrientRounded as it was.
			if (newOrientation != mOrientationDeg){ 
				// Quadrants: 316 to 45 PORTRAIT, 46 to 135 LANDSCAPE_LEFT, 136 to 225 UPSIDE_DOWN,
				// 226 to 315 LANDSCAPE_RIGHT; e.g. 270 maps to LANDSCAPE_RIGHT.
				mOrientationDeg = newOrientation; 
				//figure out actual orientation
				if (mOrientationDeg == ORIENTATION_UNKNOWN) { 
					//unknown orientation keeps the last rounded value
				}else if(mOrientationDeg <=45 || mOrientationDeg > 315){
					tempOrientRounded = PORTRAIT;
				}else if (mOrientationDeg > 45 && mOrientationDeg <= 135) {
					tempOrientRounded = LANDSCAPE_LEFT;
				}else if (mOrientationDeg > 135 && mOrientationDeg <= 225) {
					tempOrientRounded = UPSIDE_DOWN;
				}else if (mOrientationDeg > 225 && mOrientationDeg <= 315) {
					tempOrientRounded = LANDSCAPE_RIGHT;
				}
			}

			// mOrientationRounded starts at 0, which matches no quadrant, so the first known
			// quadrant always counts as a change; the system setting is queried on each change.
			if(mOrientationRounded != tempOrientRounded){
				int accelerometerSetting = getAccelerometerSetting();
				Log.d(TAG, "Orientation: "+tempOrientRounded);
				// A setting of 1 means auto-rotate is on; quadrants other than the mapped
				// landscape and portrait ones produce no callback.
				if(accelerometerSetting == 1){
					if(tempOrientRounded == mLandscapeOrientation){
						Log.d(TAG,"Landscape");
						// The callback receives 0 for landscape and 1 for portrait.
						mOrientationCallback.onOrientationChanged(0);
					}else if(tempOrientRounded == mPortraitOrientation){
						Log.d(TAG,"Portrait");
						mOrientationCallback.onOrientationChanged(1);
					}
				}

				// Updated even when no callback fires, so leaving UPSIDE_DOWN for the portrait
				// quadrant reports portrait again.
				mOrientationRounded = tempOrientRounded;
			}



		}
	}

	/**
	 * Returns 0, treated as auto-rotate off, when the setting cannot be read.
	 */
	private int getAccelerometerSetting() {
		int accelerometerSetting = 0;
		try {
			accelerometerSetting = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
			Log.d(TAG, "getAccelerometerSetting(): "+accelerometerSetting);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return accelerometerSetting;
	}

	/**
	 * Derives azimuth, pitch and roll from a rotation vector, remaps the axes for the current
	 * display rotation and only logs the result; no orientation fields change.
	 */
	private void detectOrientationVector(SensorEvent event) {
		float[] inR = new float[9];
		float[] normOrientation=new float[3];
		float[] outR=new float[9];
		if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){

			SensorManager.getRotationMatrixFromVector(inR, event.values);

			SensorManager.getOrientation(inR, normOrientation);

			//Convert radians to degrees
			normOrientation[0]=(float) Math.toDegrees(normOrientation[0]);
			normOrientation[1]=(float) Math.toDegrees(normOrientation[1]);
			normOrientation[2]=(float) Math.toDegrees(normOrientation[2]);

			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int rotation= display.getRotation();
			int left= SensorManager.AXIS_X;
			int up=SensorManager.AXIS_Y;


			// Chooses remap axes for each display rotation so that orientation is measured
			// relative to the screen as currently shown.
			switch(rotation){
			case Surface.ROTATION_0: { left= SensorManager.AXIS_X; up= SensorManager.AXIS_Y; break;}
			case Surface.ROTATION_90: { left= SensorManager.AXIS_Y; up= SensorManager.AXIS_MINUS_X; break;}
			case Surface.ROTATION_180: { left= SensorManager.AXIS_X; up= SensorManager.AXIS_MINUS_Y; break;}
			case Surface.ROTATION_270: { left= SensorManager.AXIS_MINUS_Y; up= SensorManager.AXIS_X; break;}
			}

			SensorManager.remapCoordinateSystem(inR, left, up, outR);

			SensorManager.getOrientation(outR, normOrientation);
			Log.d(TAG, "outR: "+outR[0]+" "+ outR[1]+outR[2]);
			Log.d(TAG, "values: "+normOrientation[0]+" "+ normOrientation[1]+normOrientation[2]);
		}
	}

	private float[] accelerometerValues;
	private float[] magneticFieldValues;
	/**
	 * Keeps the latest accelerometer and magnetic readings and computes only once both have
	 * arrived at least once.
	 */
	private void detectOrientationMagneto(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			accelerometerValues = event.values;
		} 
		if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			magneticFieldValues = event.values;
		}
		if(accelerometerValues != null && magneticFieldValues != null){
			float[] outR=new float[9];
			float[] values = new float[3];
			float[] r = new float[9];

			SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues);

			SensorManager.getOrientation(r, values);

			//Convert radians to degrees
			values[0]=(float) Math.toDegrees(values[0]);
			values[1]=(float) Math.toDegrees(values[1]);
			values[2]=(float) Math.toDegrees(values[2]);

			WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int rotation= display.getRotation();
			int left= SensorManager.AXIS_X;
			int up=SensorManager.AXIS_Y;

			switch(rotation){
			case Surface.ROTATION_0: { left= SensorManager.AXIS_X; up= SensorManager.AXIS_Y; break;}
			case Surface.ROTATION_90: { left= SensorManager.AXIS_Y; up= SensorManager.AXIS_MINUS_X; break;}
			case Surface.ROTATION_180: { left= SensorManager.AXIS_X; up= SensorManager.AXIS_MINUS_Y; break;}
			case Surface.ROTATION_270: { left= SensorManager.AXIS_MINUS_Y; up= SensorManager.AXIS_X; break;}
			}

			SensorManager.remapCoordinateSystem(r, left, up, outR);

			SensorManager.getOrientation(outR, values);


			// getOrientation at the previous step refills values in radians, so the azimuth is
			// converted again and truncated by the int cast; e.g. 0.5 rad gives 28, so
			// newOrientation = 62, which is LANDSCAPE_LEFT.
			int newOrientation = 90 - Math.round((int)(values[0] * 180/Math.PI));
			//normalize to 0 - 359 range 
			while (newOrientation >= 360) { 
				newOrientation -= 360; 
			} 
			while (newOrientation < 0) { 
				newOrientation += 360; 
			} 

			Log.d(TAG, "values: "+values[0]+" "+ values[1]+" "+values[2]+"   "+newOrientation);
			if (newOrientation != mOrientationDeg){ 
				mOrientationDeg = newOrientation; 
				//figure out actual orientation
				if (mOrientationDeg == ORIENTATION_UNKNOWN) { 
					//unknown orientation keeps the last rounded value
				}else if(mOrientationDeg <=45 || mOrientationDeg > 315){
					tempOrientRounded = PORTRAIT;
				}else if (mOrientationDeg > 45 && mOrientationDeg <= 135) {
					tempOrientRounded = LANDSCAPE_LEFT;
				}else if (mOrientationDeg > 135 && mOrientationDeg <= 225) {
					tempOrientRounded = UPSIDE_DOWN;
				}else if (mOrientationDeg > 225 && mOrientationDeg <= 315) {
					tempOrientRounded = LANDSCAPE_RIGHT;
				}
			}

			// Unlike detectOrientation, this path uses LANDSCAPE_RIGHT and PORTRAIT directly and
			// ignores the defaultOrientation mapping.
			if(mOrientationRounded != tempOrientRounded){
				int accelerometerSetting = getAccelerometerSetting();
				Log.d(TAG, "Orientation: "+tempOrientRounded);
				if(accelerometerSetting == 1){
					if(tempOrientRounded == LANDSCAPE_RIGHT){
						Log.d(TAG,"Landscape");
						mOrientationCallback.onOrientationChanged(0);
					}else if(tempOrientRounded == PORTRAIT){
						Log.d(TAG,"Portrait");
						mOrientationCallback.onOrientationChanged(1);
					}
				}

				mOrientationRounded = tempOrientRounded;
			}
		}
	}

	/**
	 * Accuracy changes do not affect orientation tracking.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}



}
