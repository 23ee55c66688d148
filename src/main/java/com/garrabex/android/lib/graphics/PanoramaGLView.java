/*
 * Shows a panoramic image through an OpenGL renderer and turns device motion or finger drags into
 * the view matrix that renderer draws with. The constructor builds the renderer, reads the display
 * rotation, sets a starting matrix and picks a rotation-vector sensor; without one the view falls
 * back to touch navigation. Sensor events and touch moves share the yaw, pitch and
 * viewRotationOffsetX angles, so a drag made in motion mode still shifts the heading applied by
 * the next sensor event. Redraw requests from sensor and touch handling go through a throttle of
 * about thirty frames a second, while refresh calls the base requestRender directly.
 */
package com.garrabex.android.lib.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFHotspot;
import com.garrabex.android.lib.PFNavigationMode;
import com.garrabex.android.lib.PFView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PanoramaGLView extends GLSurfaceView implements PFView, SensorEventListener, PanoramaHost
{	
	private Activity activity;
	
	/// Asset being displayed
	private MediaAsset asset;
	
	/// Render engine
	private PanoramaRenderer renderer;
	
	/**
	 * Degrees derived from the display's Surface rotation; handleOrientationChange stores 270 as
	 * -90, and this value is handed to the renderer only in motion mode.
	 */
	private int displayRotation;
	
	// Navigation controls
	private PFNavigationMode navigationMode;
	/**
	 * Incremental rotation built by the angular-rate branch, in x, y, z, w order; it keeps its
	 * last value between events and starts as all zeros.
	 */
	private final float[] rotationQuaternion = new float[4];
	private float[] sensorMatrix = new float[16];
	private float[] accumulatedMatrix = new float[16];
	private float[] previousMatrix = new float[16];
	/**
	 * False until the first angular-rate event, which seeds accumulatedMatrix instead of
	 * multiplying into it.
	 */
	private boolean hasAccumulated = false;
	private float[] viewMatrix = new float[16];
	private float lastTouchX;
	private float lastTouchY;
	private double lastTimestamp;
	/**
	 * Heading and tilt in degrees, changed by 0.1 per pixel of drag; a 50 px drag to the right
	 * adds 5 to yaw.
	 */
	private float yaw;
	private float pitch;
	private float fieldOfView;
	/**
	 * Extra heading in degrees, added to yaw in both the touch matrix and the sensor matrix.
	 */
	private float viewRotationOffsetX = 0;
	
	// Sensor
	private SensorManager sensorManager;
	private Sensor sensor;
	
	/**
	 * Instance initializers run before the constructor body, so the constructor reads 2 here;
	 * assigning it after construction has no effect on the context.
	 */
	public int contextVersion = 2;
	
	/**
	 * Construct a view that contains a panoramic viewer.
	 * 
	 * @param activity
	 * The activity where the view should be attached.
	 */
	public PanoramaGLView(Activity activity)
	{
		// Parent constructor
		super(activity);
		
		new ArrayList<>();
		
		// Store the activity
		this.activity = activity;
		
		// Initialize properties
		this.navigationMode = PFNavigationMode.MOTION;
		this.asset = null;
		this.lastTouchX = 0.0f;
		this.lastTouchY = 0.0f;
		this.yaw = 0;
		this.pitch = 0;

		
		// Initialize the context
		Log.i("Garrabex", "Setting up context");
		// The client version has to be set before setRenderer, because the base view builds its
		// EGL context from it.
		setEGLContextClientVersion(contextVersion);
		
		// Configure the rendering engine
		Log.i("Garrabex", "Creating render engine");
        this.renderer = new PanoramaRenderer(this);
        
        // Set the GL renderer
        Log.i("Garrabex", "Setting up render engine");
        setRenderer(renderer);

        // Set up display orientation
        displayRotation = 0;
        
        int displayId = activity.getWindowManager().getDefaultDisplay().getDisplayId();
        switch(activity.getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90: displayRotation = 90; break;
            case Surface.ROTATION_180: displayRotation = 180; break;
            case Surface.ROTATION_270: displayRotation = 270; break;
        }
        
        // Runs after the renderer exists because it calls renderer.setOrientation; it also
        // recomputes displayRotation, so the value from the switch above is replaced.
        handleOrientationChange();

        // Initalize the view matrix
        float[] initialMatrix = new float[16];
        // Matrix.rotateM post-multiplies, so this matrix is identity × Rz(90) × Rx(-pitch) ×
        // Ry(yaw + 90 + offset); with all angles zero that is a 90° turn about z, then 90° about
        // y.
        Matrix.setIdentityM(initialMatrix, 0);
        Matrix.rotateM(initialMatrix, 0, 90, 0, 0, 1);
        Matrix.rotateM(initialMatrix, 0, -pitch, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(initialMatrix, 0, yaw + 90 + viewRotationOffsetX, 0.0f, 1.0f, 0.0f);
        
        // Set the initial view matrix
        renderer.setViewMatrix(initialMatrix);
        
        // Configure the rendering mode
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
		// Set focus
        Log.i("Garrabex", "Setting focus");
		requestFocus();
		setFocusableInTouchMode(true);
		
		// Set up the sensor
		Log.i("Garrabex", "Enabling sensors");
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		// The game rotation vector, which ignores the magnetometer, exists only from API 18; on
		// newer devices without it, and on older devices, the plain rotation vector is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);	
			if (sensor == null)
			{
			    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			}
		}
		else
		{
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);	
		}
		// With no rotation sensor, motion navigation is impossible, so the mode is forced to touch
		// and no listener is registered.
		if (sensor == null)
		{
			navigationMode = PFNavigationMode.TOUCH;
		}
		else
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	/**
	 * Forces the view to redraw on screen
	 */
	@Override
	public void refresh()
	{
		// Invalidate asset on the renderer so it gets refreshed
		if (renderer != null) { renderer.invalidate(); } 
		
		// Request the renderer to redraw
		super.requestRender();
	}

	public void clearAsset()
	{
		// The asset is released before the reference is dropped; calling this again with no asset
		// does nothing.
		if (asset != null) { asset.release(); }
		asset = null;
	}
	
	public void setPaused(boolean isPaused)
	{
	}
	
	public void stopAsset()
	{
		try
		{
			// Any exception thrown while stopping the asset is swallowed, so callers get no sign
			// of failure.
			if (this.asset != null) { this.asset.stop(); }
		}
		catch (Exception ex) { }
	}
	
	@Override
	public void displayAsset(PFAsset a)
	{
		// Store a reference to the specified asset
		this.asset = (MediaAsset)a;

		// Attach the view
		this.asset.attach(this);
	}
	
	public Activity getActivity() { return this.activity; }
	
	@Override
	public View getView() { return this; }
	
	@Override
	public void handleOrientationChange()
	{
		this.displayRotation = 0;
        // Maps the Surface constant to degrees: ROTATION_0 and any other value give 0, and
        // ROTATION_270 gives -90 instead of 270.
        switch(activity.getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90: this.displayRotation = 90; break;
            case Surface.ROTATION_180: this.displayRotation = 180; break;
            case Surface.ROTATION_270: this.displayRotation = -90; break;
        }

        // In touch mode the renderer always gets 0, so the drag matrix is not turned with the
        // screen.
        if (this.navigationMode == PFNavigationMode.MOTION)
        {
            renderer.setOrientation(this.displayRotation, this.activity.getResources().getConfiguration().orientation);
        }
        else
        {
            renderer.setOrientation(0, this.activity.getResources().getConfiguration().orientation);
        }
	}
	
	@Override
	public void injectImage(Bitmap b)
	{
		this.renderer.injectImage(b);
	}
	
	@Override
	public void injectImageFromResource(int imageResourceId)
	{
		// First get the dimensions
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding bounds only reads the width and height without allocating pixels; these sizes
		// then define a region that covers the whole image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), imageResourceId, opts);
		int imageHeight = opts.outHeight;
		int imageWidth = opts.outWidth;

		Bitmap b = null;
		try
		{
			InputStream is = this.activity.getResources().openRawResource(imageResourceId);
			
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
			b = decoder.decodeRegion(new Rect(0, 0, imageWidth, imageHeight), null);
			
			is.close();
		}
		catch (IOException exc) { }
		
		// If opening or decoding throws IOException, b is still null and null is passed on to the
		// renderer.
		this.injectImage(b);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
        try
        {
		    // Don't use sensor feedback if we're in touch mode or data isn't reliable
		    if (this.navigationMode == PFNavigationMode.TOUCH) { return; }
	        // Unreliable readings are dropped before any matrix is built, so the view keeps its
	        // last orientation.
	        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) { Log.w("Garrabex", "Gyroscope sensor data reported unreliable."); return; }
		
	        // Get the sensor in question
	        switch (event.sensor.getType())
	        {
	            case Sensor.TYPE_GAME_ROTATION_VECTOR:
	                
	                float[] vals1 = event.values;
	                float[] rotationMatrix1 = new float[16];
	                vals1[0] = vals1[0];
	                vals1[1] = vals1[1];
	                vals1[2] = vals1[2];
	                // Turns the rotation vector into a 4×4 matrix, then applies the heading offset
	                // about z and a 90° turn about x; with yaw 10 and offset 30 the z rotation is
	                // 20°.
	                SensorManager.getRotationMatrixFromVector(rotationMatrix1, vals1);
	                Matrix.rotateM(rotationMatrix1, 0, -yaw + viewRotationOffsetX, 0, 0, 1);
	                Matrix.rotateM(rotationMatrix1, 0, 90, 1, 0, 0);
	                if (this.renderer != null) { this.renderer.setViewMatrix(rotationMatrix1); }
	                if (this.renderer != null) { this.requestRender(); }
	                break;
	                
	            case Sensor.TYPE_ROTATION_VECTOR:
	                
	                float[] vals = event.values;
	                float[] rotationMatrix = new float[16];
	                vals[0] = vals[0];
	                vals[1] = vals[1];
	                vals[2] = vals[2];
	                SensorManager.getRotationMatrixFromVector(rotationMatrix, vals);
	                Matrix.rotateM(rotationMatrix, 0, -yaw + viewRotationOffsetX, 0, 0, 1);
	                Matrix.rotateM(rotationMatrix, 0, 90, 1, 0, 0);
	                if (this.renderer != null) { this.renderer.setViewMatrix(rotationMatrix); }
	                if (this.renderer != null) { this.requestRender(); }
	                break;
	                
	            case Sensor.TYPE_GYROSCOPE:
	                
	                float[] vals2 = event.values;
	                float[] rotationMatrix2 = new float[16];
	                vals2[0] = vals2[0];
	                vals2[1] = vals2[1];
	                vals2[2] = vals2[2];
	                SensorManager.getRotationMatrixFromVector(rotationMatrix2, vals2);
	                Matrix.rotateM(rotationMatrix2, 0, -yaw + viewRotationOffsetX, 0, 0, 1);
	                Matrix.rotateM(rotationMatrix2, 0, 90, 1, 0, 0);
	                if (this.renderer != null) { this.renderer.setViewMatrix(rotationMatrix2); }
	                if (this.renderer != null) { this.requestRender(); }
	                break;
	                
	            case 534535: // Custom type: angular rates integrated into a rotation
	                
	                if (lastTimestamp != 0)
	                {
	                    // Event timestamps are in nanoseconds, so this gives seconds: 20,000,000
	                    // ns apart gives dT = 0.02.
	                    final double dT = (event.timestamp - lastTimestamp) * 0.000000001f;
	                    float axisX = event.values[0];
	                    float axisY = -event.values[1];
	                    float axisZ = -event.values[2];
	                    
	                    final float omegaMagnitude = (float)Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
	                    // The axis is normalized only above 0.1 rad/s; slower rates keep the raw
	                    // vector, which shrinks the rotation instead of dividing by a tiny
	                    // magnitude.
	                    if (omegaMagnitude > 0.1f)
	                    {
	                        axisX /= omegaMagnitude;
	                        axisY /= omegaMagnitude;
	                        axisZ /= omegaMagnitude;
	                    }
	                    
	                    // Half of the angle turned in dT; at 1 rad/s over 0.02 s this is 0.01 rad,
	                    // so w ≈ 0.99995 and the x, y, z parts are about 0.01 times the unit axis.
	                    final double thetaOverTwo = (float)(omegaMagnitude * dT / 2.0f);
	                    final float sinThetaOverTwo = (float)Math.sin(thetaOverTwo);
	                    final float cosThetaOverTwo = (float)Math.cos(thetaOverTwo);
	                    this.rotationQuaternion[0] = sinThetaOverTwo * axisX;
	                    this.rotationQuaternion[1] = sinThetaOverTwo * axisY;
	                    this.rotationQuaternion[2] = sinThetaOverTwo * axisZ;
	                    this.rotationQuaternion[3] = cosThetaOverTwo;
	                }
	                // Stored after the step so the next event measures dT from this one; the first
	                // event only records the time and leaves the quaternion unchanged.
	                this.lastTimestamp = event.timestamp;
	                
	                this.sensorMatrix = new float[16];
	                SensorManager.getRotationMatrixFromVector(this.sensorMatrix, rotationQuaternion);
	                
	                this.sensorMatrix = this.sensorMatrix.clone();
	                
	                if (!this.hasAccumulated)
	                {
	                    this.accumulatedMatrix = this.sensorMatrix.clone();
	                    this.hasAccumulated = true;
	                }
	                else
	                {
	                    // multiplyMM needs result and inputs in separate arrays, so the old
	                    // product is copied first; the new total is this step × previous total.
	                    this.previousMatrix = this.accumulatedMatrix.clone();
	                    Matrix.multiplyMM(this.accumulatedMatrix, 0, this.sensorMatrix, 0, this.previousMatrix, 0);
	                }
	                
	                this.viewMatrix = this.accumulatedMatrix.clone();
	                // The same 90° turn about x as the other sensor branches, applied to a copy so
	                // accumulatedMatrix keeps only the integrated rotation.
	                Matrix.rotateM(this.viewMatrix, 0, 90, 1, 0, 0);
	                
	                if (this.renderer != null)
	                {
	                    this.renderer.setViewMatrix(this.viewMatrix);
	                }
	                
	                break;
	        }
        }
        catch (Exception exc) { };
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Only the first pointer's coordinates are used; getAction is not masked, so secondary
		// pointer events match no case.
		float x = e.getX();
		float y = e.getY();
		
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				
				// The down position is recorded in lastTouchX/lastTouchY after the switch, so the
				// first move is measured from the touch-down point.
				this.renderer.onTouchDown(x, y);
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				float dx = x - lastTouchX;
				// Yaw and pitch change in every mode, so in motion mode the drag is kept and shows
				// up as a heading shift on the next sensor event.
				this.yaw += dx * 0.1f;
				
				float dy = y - lastTouchY;
				this.pitch += dy * 0.1f;
				
				// If we're using motion sensing, we can ignore this
				if (this.navigationMode == PFNavigationMode.MOTION) 
				{ 
					// The early return skips the update at the end of the method, so the last
					// position is recorded here.
					lastTouchX = x;
					lastTouchY = y;
					
					return true; 
				}
				
				// Reorient the view matrix
				float[] viewMatrix = new float[16];
		        // Unlike the starting matrix, this one has no 90° z turn and uses -yaw, so
		        // dragging right lowers the rotation angle about y.
		        Matrix.setIdentityM(viewMatrix, 0);
		        Matrix.rotateM(viewMatrix, 0, -pitch, 1.0f, 0.0f, 0);
		        Matrix.rotateM(viewMatrix, 0, -yaw + 90 + viewRotationOffsetX, 0.0f, 1.0f, 0.0f);
				
		        // Set on the renderer
				renderer.setViewMatrix(viewMatrix);
				this.requestRender();
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				break;
		}

		try { Thread.sleep(33); } 
		catch (InterruptedException e1) { e1.printStackTrace(); }
		
		lastTouchX = x;
		lastTouchY = y;
		
		return true;
	}
	
	@Override
	public void release()
	{
		// Release the renderer and unregister from the sensor
		if (renderer != null) { renderer.release(); renderer = null; }
		// Stops sensor callbacks; the manager is then cleared, so this method expects to run once.
		sensorManager.unregisterListener(this);
		sensorManager = null;
	}

	@Override
	public PFHotspot createHotspot(Bitmap b)
	{
		return renderer.addHotspot(b);
	}
	
	@Override
	public void removeHotspot(PFHotspot h)
	{
		renderer.removeHotspot(h);
	}

	// Render throttling
	private long lastRenderTime = 0;
	private boolean rendering = false;
	
	@Override
    public void requestRender()
    {
		// Guards against re-entering while a request is in progress; the flag is cleared before
		// returning.
		if (rendering) { return; }
		rendering = true;
		
		long newTime = System.currentTimeMillis();
		
		// Minimum delay from last call
		if (newTime - lastRenderTime > 1000 / 30)
		{
			super.requestRender();
			lastRenderTime = newTime;
		}
		
		rendering = false;
    }
	
	@Override
	public void setBlindSpotImage(Bitmap b)
	{
		renderer.setBlindSpotImage(b);
	}

	@Override
	public void setBlindSpotPosition(int percentage)
	{
		renderer.setBlindSpotPosition(percentage);
	}

	@Override
	public void setBlindSpotScale(float scale)
	{
		renderer.setBlindSpotScale(scale);
	}
	
	@Override
	public void setFieldOfView(float fov) {
		this.fieldOfView = fov;
		renderer.setFieldOfView(this.fieldOfView);
	}

	@Override
	public void setFormat(int format)
	{
		if (renderer != null) { renderer.setFormat(format); }
	}

	@Override
	public void setMode(int mode, float scale)
	{
		if (renderer != null) { renderer.setMode(mode, scale); }	
	}
	
	@Override
	public void setNavigationMode(PFNavigationMode mode)
	{
		// Without a sensor, any requested mode becomes touch, matching supportsNavigationMode.
		if (this.sensor == null)
		{
			this.navigationMode = PFNavigationMode.TOUCH;
			renderer.setOrientation(0, this.activity.getResources().getConfiguration().orientation);
		}
		else
		{
			this.navigationMode = mode;
	        if (this.navigationMode == PFNavigationMode.TOUCH)
	        {
	            renderer.setOrientation(0, this.activity.getResources().getConfiguration().orientation);
	            
	            // Rebuilds the drag matrix from the current yaw and pitch so switching to touch
	            // keeps the heading reached so far.
	            float[] initialMatrix = new float[16];
	            Matrix.setIdentityM(initialMatrix, 0);
	            Matrix.rotateM(initialMatrix, 0, -pitch, 1.0f, 0.0f, 0.0f);
	            Matrix.rotateM(initialMatrix, 0, -yaw + 90 + viewRotationOffsetX, 0.0f, 1.0f, 0.0f);
	            
	            // Set the initial view matrix
	            renderer.setViewMatrix(initialMatrix);
	        }
	        else
	        {
	            // Motion mode sets no matrix here; the next sensor event supplies one.
	            renderer.setOrientation(this.displayRotation, this.activity.getResources().getConfiguration().orientation);
	        }
		}
	}

	@Override
	public boolean supportsNavigationMode(PFNavigationMode mode)
	{
		if (mode == PFNavigationMode.TOUCH) { return true; }
		if (mode == PFNavigationMode.MOTION) { return this.sensor != null; }
		// Any mode other than TOUCH and MOTION is reported as unsupported.
		return false;
	}
	
	@Override
	public void setViewRotationOffsetX(float offsetX) {
		this.viewRotationOffsetX = offsetX;
		
		// In touch mode the new offset is applied at once by rebuilding the matrix; in motion mode
		// it takes effect on the next sensor event.
		if (this.navigationMode == PFNavigationMode.TOUCH) {
			renderer.setOrientation(0, this.activity.getResources().getConfiguration().orientation);
			
			float[] initialMatrix = new float[16];
			Matrix.setIdentityM(initialMatrix, 0);
			Matrix.rotateM(initialMatrix, 0, -pitch, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(initialMatrix, 0, -yaw + 90 + viewRotationOffsetX, 0.0f, 1.0f, 0.0f);
			
			// Set the initial view matrix
			renderer.setViewMatrix(initialMatrix);
		}
	}
	
	@Override
	public void setViewRotation(float rotation) {
		this.renderer.setViewRotation(rotation);
	}
}
