/*
 * Draws a circular bubble level from accelerometer readings, with a bottom button bar, calibrate
 * and reset buttons, and a translucent pad showing the X and Y inclination. The single-argument
 * constructor measures the screen, loads saved preferences, scales every bitmap and lays out the
 * hit rectangles, then registers the accelerometer listener. Each reading updates the tilt, yaw
 * and calibrated inclination fields and calls invalidate; onDraw reads those fields to place the
 * bubble, rotate the middle bar and format the angle text. Taps are named by getPressKey and
 * passed to the host activity, which the code casts the context to. Calibration offsets and the
 * chosen style and theme are stored in the default SharedPreferences.
 */
package com.zaltevik.bullseyelevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LevelView extends View{
	private Context context;
	private int screenWidth               = 0;
	private int screenHeight              = 0;
	private int btnHeight                 = 0;
	private int btnWidth                  = 0;
	private float bubble_x                = 0;  //x axis of the center of the bubble bitmap
	private float bubble_y                = 0;  //y axis of the center of the bubble bitmap
	/**
	 * Both radii are pixel sizes derived from the screen width in the constructor.
	 */
	private int roundLevelRadius          = 0;
	private int roundBubbleRadius         = 0;
	/**
	 * A spacing unit used for all margins: screenWidth/72, so a 720 px wide screen gives 10 px.
	 */
	private int sideOffset                = 0;
	private int px ,py;                         //x, y axis of the center of the circle(round level)
	
	private Resources res;
	private Bitmap bit_lock;
	private Bitmap bit_unlock;  
	private Bitmap bit_style;  
	private Bitmap bit_style_click; 
	private Bitmap bit_theme; 
	private Bitmap bit_theme_click; 
	private Bitmap bit_calibrate; 
	private Bitmap bit_reset;
	private Bitmap bit_base_of_btn;
	private Bitmap bit_mid_bar;
	private Bitmap bit_bulls_eye_label;
	private Bitmap bit_menu;
	private Bitmap bit_round_level;
	private Bitmap bit_round_bubble;
	private Rect lockRect;
	private Rect styleRect;
	private Rect themeRect;
	private Rect menuRect;
	private Rect calibrateRect;
	private Rect resetRect;
	private Rect roundLevelRect;
	private Rect roundBubbleRect;
	private Rect baseBtnRect;
	private Rect levelLabelRect;
	private Paint resultTextPaint;
	private Paint labelTextPaint;
	private Paint rotationTextPaint;
	private Paint markLinePaint;
	private Paint padFillPaint;
    private Paint smoothPaint;
	
	/**
	 * onDraw draws the level only when this is 1; buttons and the angle pad are drawn in every
	 * mode.
	 */
	public int mode = 1;
	/**
	 * While true, the sensor listener drops readings, so the last tilt, yaw and inclination stay
	 * frozen on screen; the lock button toggles it.
	 */
	private boolean locking = false;
	/**
	 * Degrees: 90 when lying face up, 0 when upright, -90 face down; onDraw uses its absolute
	 * value to choose between the middle bar and the crosshair.
	 */
	private float tilt = 0;
	/**
	 * Rotation about the screen normal in degrees: 0 when held upright in portrait, about -90 when
	 * turned so gravity lies along +x.
	 */
	private float yaw = 0;
	private float acc_1 = 0;
	private float acc_2 = 0;
	private float acc_3 = 0;
	private float   inclination_x = 0;
	private float   inclination_y = 0;
	/**
	 * Calibration offsets subtracted from the raw x and y readings before inclination is computed;
	 * loaded from and saved to preferences.
	 */
	private float      net_acc_1             = 0;
	private float      net_acc_2             = 0;
	private float 	sensorUpdateCounter = 0;

	
	/**
	 * Style ids 1 to 5 pick bubble colours and theme ids 1 to 4 pick backgrounds; a temp value of
	 * 0 means no pending choice, and commitStyleTheme copies nonzero temps into the current
	 * values.
	 */
	public int currentStyle = 1;
	public int currentTheme = 1;
	public int tempStyle = 0;
	public int tempTheme = 0;
	private String sensorRateString = "Fast";
	private String textSizeString = "Normal";
	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	private int labelTextSize = 14;
	private int resultTextSize = 20;
	/**
	 * Replaced by the event's own values array on each accepted reading.
	 */
	private float[] accelerometerValues;
	private NumberFormat numberFormat;
	
	public LevelView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		context = c;
	}
	//creation for XML
	public LevelView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
	}

	public LevelView(Context c) {
		super(c);
		context = c;
		
		//screen size
		Display display = ((BullsEyeLevelActivity) context).getWindowManager().getDefaultDisplay();		
		// The context must be a BullsEyeLevelActivity, or the cast above fails; this constructor
		// and onDraw depend on that host.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		//size of buttons 
		btnWidth = screenWidth/5;
		// Buttons are square and five fit across the width; a 720 px screen gives 144 px buttons.
		btnHeight = btnWidth;
		
		//radius of level circle and bubble
		roundLevelRadius = (int)(screenWidth*0.475); 
		// The level diameter is 95% of the width and the bubble diameter 15%; at 720 px the radii
		// are 342 and 54.
		roundBubbleRadius = (int)(screenWidth*0.075); 
		
		sideOffset = screenWidth/72;
		
		//retrieve preference
    	pref = PreferenceManager.getDefaultSharedPreferences(context);
    	pref_editor = pref.edit();
    	// Same keys and defaults that renewData reads again; style defaults to 1 and theme to 4.
    	sensorRateString = pref.getString("SensorRatePref", "Fast");
    	textSizeString = pref.getString("TextSizePref", "Normal");
    	currentStyle = pref.getInt(BullsEyeLevelActivity.STYLE_PREF, 1);
    	currentTheme = pref.getInt(BullsEyeLevelActivity.THEME_PREF, 4);
    	net_acc_1 = pref.getFloat(BullsEyeLevelActivity.NET_ACC_1_PREF,0);
    	net_acc_2 = pref.getFloat(BullsEyeLevelActivity.NET_ACC_2_PREF,0);
    	// Called before the paints exist, so only the size fields change here; the paints created
    	// below pick those sizes up.
    	setTextSize();
	
		accelerometerValues = new float[] {0,0,0};		
		
		//text formate
		numberFormat = DecimalFormat.getInstance();
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumIntegerDigits(2);
		numberFormat.setMinimumIntegerDigits(2);
		
		px = screenWidth/2;
		// The level is centred horizontally and halfway down the area above the button bar; 1280
		// high with 144 px buttons gives py = 568.
		py = (int)((screenHeight-btnHeight)*0.50); 
		bubble_x = px;
		bubble_y = py;
		
		resultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		resultTextPaint.setColor(Color.WHITE); 
		resultTextPaint.setTextSize(resultTextSize); 
		Typeface fontA = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        resultTextPaint.setTypeface(fontA);
        resultTextPaint.setShadowLayer(3f, 1, 1, Color.BLACK);
		
		labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        labelTextPaint.setTextSize(labelTextSize);  
        fontA = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);  
        labelTextPaint.setTypeface(fontA); 
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSkewX(-0.25f);
        labelTextPaint.setShadowLayer(3f, 1, 1, Color.BLACK);
		
        rotationTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        rotationTextPaint.setColor(Color.BLACK); 
        rotationTextPaint.setTextSize(screenWidth/10); 
        fontA = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); 
        rotationTextPaint.setTypeface(fontA); 
        rotationTextPaint.setShadowLayer(3f, 1, 1, Color.WHITE);

        markLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);   
        markLinePaint.setStrokeWidth(3.8f);  
        markLinePaint.setStyle(Paint.Style.STROKE);      
        // Alpha 119 makes the crosshair and the pad below translucent black.
        markLinePaint.setColor(Color.argb(119, 0, 0, 0));

        padFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        padFillPaint.setStyle(Paint.Style.FILL);  
        padFillPaint.setColor(Color.argb(119, 0, 0, 0));
        
        smoothPaint = new Paint();  
        smoothPaint.setAntiAlias(true);
        // Bitmap filtering and dithering smooth the bitmaps that are drawn into rectangles of a
        // different size.
        smoothPaint.setFilterBitmap(true);
        smoothPaint.setDither(true);   
        
        
		//set up bitmaps and rectangles
        res = context.getResources();
		bit_lock = BitmapFactory.decodeResource(res, R.drawable.btn_lock);
		// Each bitmap is decoded and then replaced by a copy scaled to its drawn size, so drawing
		// needs no further scaling.
		bit_lock = Bitmap.createScaledBitmap(bit_lock, btnWidth, btnHeight, true);
		bit_unlock = BitmapFactory.decodeResource(res, R.drawable.btn_unlock_selected);
		bit_unlock = Bitmap.createScaledBitmap(bit_unlock, btnWidth, btnHeight, true);
		bit_style = BitmapFactory.decodeResource(res, R.drawable.btn_style);
		bit_style = Bitmap.createScaledBitmap(bit_style, btnWidth, btnHeight, true);
		bit_style_click = BitmapFactory.decodeResource(res, R.drawable.btn_style_selected);
		bit_style_click = Bitmap.createScaledBitmap(bit_style_click, btnWidth, btnHeight, true);
		bit_theme = BitmapFactory.decodeResource(res, R.drawable.btn_theme);
		bit_theme = Bitmap.createScaledBitmap(bit_theme, btnWidth, btnHeight, true);
		bit_theme_click = BitmapFactory.decodeResource(res, R.drawable.btn_theme_selected);
		bit_theme_click = Bitmap.createScaledBitmap(bit_theme_click, btnWidth, btnHeight, true);
		bit_calibrate = BitmapFactory.decodeResource(res, R.drawable.btn_calibrate);
		bit_calibrate = Bitmap.createScaledBitmap(bit_calibrate, btnWidth, btnHeight, true);
		bit_reset = BitmapFactory.decodeResource(res, R.drawable.btn_reset);
		bit_reset = Bitmap.createScaledBitmap(bit_reset, btnWidth, btnHeight, true);
		bit_base_of_btn = BitmapFactory.decodeResource(res, R.drawable.base_of_btn10);
		bit_base_of_btn = Bitmap.createScaledBitmap(bit_base_of_btn, screenWidth, btnHeight, true);
		bit_mid_bar = BitmapFactory.decodeResource(res, R.drawable.mid_bar_6);
		// Scaled to the level diameter so it overlays roundLevelRect exactly when drawn rotated.
		bit_mid_bar = Bitmap.createScaledBitmap(bit_mid_bar, roundLevelRadius*2, roundLevelRadius*2, true);
		bit_bulls_eye_label = BitmapFactory.decodeResource(res, R.drawable.bulls_eye_label);
		// Height is 11/40 of the width, the same ratio levelLabelRect uses.
		bit_bulls_eye_label = Bitmap.createScaledBitmap(bit_bulls_eye_label, screenWidth, screenWidth*11/40, true);
		bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
		bit_menu = Bitmap.createScaledBitmap(bit_menu, btnWidth*5/6,btnHeight*5/6,true);
		
		// Bottom bar slots of one button width: slot 0 is empty, then lock, style and theme; the
		// menu button is centred at 4.5 button widths with a half-size of 5/12 button width.
		lockRect = new Rect(btnWidth*1 , screenHeight-btnHeight, btnWidth*2, screenHeight);
		styleRect = new Rect(btnWidth*2 , screenHeight-btnHeight, btnWidth*3, screenHeight);
		themeRect = new Rect(btnWidth*3 , screenHeight-btnHeight, btnWidth*4, screenHeight);
		menuRect = new Rect(btnWidth*9/2 -btnWidth*5/12, screenHeight-btnHeight/2-btnWidth*5/12,
				btnWidth*9/2 +btnWidth*5/12, screenHeight-btnHeight/2+btnWidth*5/12);
		// Reset sits top-left and calibrate top-right, both centred btnHeight/3 below the top of
		// the level circle; onDraw may move them below the circle.
		calibrateRect = new Rect(screenWidth-sideOffset*2-btnWidth, 
				py-roundLevelRadius-btnHeight/2+btnHeight/3,
				screenWidth-sideOffset*2, 
				py-roundLevelRadius+btnHeight/2+btnHeight/3);
		resetRect = new Rect(sideOffset*2+0 , py-roundLevelRadius-btnHeight/2+btnHeight/3,
				btnWidth+sideOffset*2, py-roundLevelRadius+btnHeight/2+btnHeight/3);
		roundLevelRect = new Rect(px-roundLevelRadius, py-roundLevelRadius, px+roundLevelRadius, py+roundLevelRadius);
		baseBtnRect = new Rect(0 , screenHeight-btnHeight, screenWidth, screenHeight);
		// Centred halfway between the top of the screen and the top of the level circle, with
		// height 11/40 of the width to match the label bitmap.
		levelLabelRect = new Rect(0,(py-roundLevelRadius)/2-screenWidth*11/80,
				screenWidth,(py-roundLevelRadius)/2+screenWidth*11/80);

		// These need res and both radii, so they must run after those are set above.
		renewLevelStyle(currentStyle);
		renewLevelTheme(currentTheme);

		//start sensor
		startSensor();
	}

	/**
	 * Draws buttons, then the level, then the angle pad and the menu button, reading the fields
	 * the sensor listener last wrote.
	 */
	public void onDraw(Canvas canvas) {
		//hide the ad if it overlaps the level, otherwise move calibration and reset buttons below it
		if(roundLevelRect.top < ((BullsEyeLevelActivity) context).adHeight*1.1){
			((BullsEyeLevelActivity) context).terminateAd();
		}else if(resetRect.top < ((BullsEyeLevelActivity) context).adHeight*1.15){
			// Moves both side buttons so they are centred btnHeight/3 above the bottom of the
			// level circle, mirroring their top placement; the rectangles stay changed for all
			// later frames and taps.
			resetRect.bottom = py+roundLevelRadius+btnHeight/2-btnHeight/3;
			resetRect.top = resetRect.bottom-btnHeight;
			calibrateRect.bottom = resetRect.bottom;
			calibrateRect.top = resetRect.top;
		}
		
		
		//draw lock and unlock buttons
		if(locking == true){
			canvas.drawBitmap(bit_unlock, null, lockRect, null);
		}else{
			canvas.drawBitmap(bit_lock, null, lockRect, null);
		}
		//draw style whell buttons
		if(((BullsEyeLevelActivity) context).styleSelecting == true){
			canvas.drawBitmap(bit_style_click, null, styleRect, null);
		}else{
			canvas.drawBitmap(bit_style, null, styleRect, null);
		}
		//draw theme whell buttons
		if(((BullsEyeLevelActivity) context).themeSelecting == true){
			canvas.drawBitmap(bit_theme_click, null, themeRect, null);
		}else{
			canvas.drawBitmap(bit_theme, null, themeRect, null);
		}
		//draw calibration and reset button
		canvas.drawBitmap(bit_calibrate, null, calibrateRect, smoothPaint);
		canvas.drawBitmap(bit_reset, null, resetRect, smoothPaint);

		
	//draw level
		if(mode == 1){		
			// The title label shares space with the ad, so it is only drawn while no ad is shown.
			if(((BullsEyeLevelActivity) context).adAppear != true){
				//draw level label "bulls eye level"
				canvas.drawBitmap(bit_bulls_eye_label, null, levelLabelRect, smoothPaint);
			}
			//draw ball picture
			canvas.drawBitmap(bit_round_level, null, roundLevelRect, smoothPaint);
			
			// The direction comes from the inclination vector and the distance from |x|+|y|,
			// capped at 90, so the bubble reaches 72% of the radius at full tilt.
			float normalDistance = (float)Math.sqrt(Math.pow(inclination_x,2) + Math.pow(inclination_y,2));
			float totalAngle = Math.abs(inclination_x)+Math.abs(inclination_y);
			if(totalAngle > 90){
				totalAngle = 90;
			}
			
			// Example: inclination (30, 40) with radius 342 gives normalDistance 50, totalAngle 70
			// and totalDistance 191.5, so the bubble moves 114.9 right and 153.2 up; y is
			// subtracted because screen y grows downward.
			float totalDistance = Math.abs((totalAngle/90)*roundLevelRadius*0.72f);
			// Guards the division; with zero inclination the bubble sits at the centre.
			if(normalDistance != 0){
				bubble_x =  px+(totalDistance/normalDistance)*inclination_x;
				bubble_y =  py-(totalDistance/normalDistance)*inclination_y;
			}

			else{
				bubble_x =  px;
				bubble_y =  py;
			}

			//draw bubble picture
			roundBubbleRect = new Rect((int)(bubble_x-roundBubbleRadius),
					(int)(bubble_y-roundBubbleRadius),
					(int)(bubble_x+roundBubbleRadius),
					(int)(bubble_y+roundBubbleRadius));
			// The rectangle is rebuilt each frame centred on the bubble and two bubble radii wide.
			canvas.drawBitmap(bit_round_bubble, null, roundBubbleRect, smoothPaint);
			
			float tiltAngle = Math.abs(tilt);
			if(tiltAngle > 90){
				tiltAngle = 90;
			}
			
			// Near-upright poses (|tilt| up to 35) show the rotating middle bar and the rotation
			// angle, fading linearly between 30 and 35 (32.5 gives alpha 127); flatter poses show
			// the crosshair.
			if(tiltAngle<=35){
				//draw base line picture
				if(tiltAngle<=30)
					smoothPaint.setAlpha(255);
				else
					smoothPaint.setAlpha((int)(255*(35 - tiltAngle)/5));
				// save and restore keep the rotation about the level centre from affecting
				// anything drawn later.
				canvas.save();
		        canvas.rotate(-yaw,px,py);      
		        canvas.drawBitmap(bit_mid_bar, null, roundLevelRect, smoothPaint);				

		        // Whole-degree format for the rotation text; the setters after drawText restore
		        // the shared format that the angle pad relies on.
		        numberFormat.setMaximumFractionDigits(0);
		        numberFormat.setMinimumFractionDigits(0);
		        numberFormat.setMaximumIntegerDigits(2);
		        numberFormat.setMinimumIntegerDigits(1);
		        // Upright portrait (yaw 0) reads 90°, landscape (yaw ±90) reads 0°, and yaw -30
		        // reads 60°.
		        float rotationAngle = Math.abs(90-Math.abs(yaw));
		        String rotationText = numberFormat.format(rotationAngle)+"\u00B0";
		  		Rect rotationTextBounds = new Rect();
		        rotationTextPaint.getTextBounds(rotationText, 0, rotationText.length(), rotationTextBounds);
				int rotationTextWidth = rotationTextBounds.width();
				int rotationTextHeight = rotationTextBounds.height();
				// Text bounds centre the label on the level centre in both directions.
				canvas.drawText(rotationText, px-rotationTextWidth/2,py+rotationTextHeight/2 , rotationTextPaint);
		        numberFormat.setMaximumFractionDigits(1);
		        numberFormat.setMinimumFractionDigits(1);
		        numberFormat.setMaximumIntegerDigits(2);
		        numberFormat.setMinimumIntegerDigits(2);
		        
				canvas.restore();
		        // smoothPaint is shared with the other bitmap draws, so its alpha must go back to
		        // opaque.
		        smoothPaint.setAlpha(255);
			}
			else{
				// Crosshair: a circle of radius 0.1 screen width with four ticks reaching out to
				// 0.2 screen width.
				canvas.drawCircle(px, py, screenWidth*0.1F, markLinePaint);
				canvas.drawLine(px, 
						py-screenWidth*0.1F, 
						px, 
						py-screenWidth*0.2F, 
						markLinePaint);
				canvas.drawLine(px, 
						py+screenWidth*0.1F, 
						px, 
						py+screenWidth*0.2F, 
						markLinePaint);
				canvas.drawLine(px-screenWidth*0.1F, 
						py, 
						px-screenWidth*0.2F, 
						py, 
						markLinePaint);
				canvas.drawLine(px+screenWidth*0.1F, 
						py, 
						px+screenWidth*0.2F, 
						py, 
						markLinePaint);
			}
		}
		

        
  //setup paint for xyz angles
	int labelTextRectWidth = screenWidth*3/5+sideOffset*6;

	// Non-negative values get an extra leading space so they line up with negative ones; X -3.2
	// and Y 5 give " X: -03.2°   Y:  05.0° ".
	String resultText = " X: "+((inclination_x<0)?"":" ")+numberFormat.format(inclination_x)+"\u00B0"+"   "
			+"Y: "+((inclination_y<0)?"":" ")+numberFormat.format(inclination_y)+"\u00B0"+" ";

	Rect resultTextBounds = new Rect(); 
	int resultTextWidth = 0;
	int resultTextHeight = 0;
	int resultTextSizeTemp = resultTextSize+2;
	// Starts at resultTextSize, since it begins 2 higher and subtracts first, then shrinks in
	// steps of 2 until the text fits in labelTextRectWidth or the size reaches 2; the paint keeps
	// that size and the measured height sizes the pad.
	do{
		resultTextSizeTemp = resultTextSizeTemp - 2;
		resultTextPaint.setTextSize(resultTextSizeTemp); 
		resultTextPaint.getTextBounds(resultText, 0, resultText.length(), resultTextBounds); 
		resultTextWidth = resultTextBounds.width(); 
		resultTextHeight = resultTextBounds.height(); 
	}while(resultTextWidth > labelTextRectWidth && resultTextSizeTemp > 2);		

	
	String labelInclinationText = context.getString(R.string.inclination_string);
	Rect labelInclinationTextBounds = new Rect(); 
	labelTextPaint.getTextBounds(labelInclinationText, 0, labelInclinationText.length(), labelInclinationTextBounds); 
	int labelInclinationTextWidth = labelInclinationTextBounds.width(); 
	int labelInclinationTextHeight = labelInclinationTextBounds.height();
	
	// The corner radius is a quarter of the button height.
	int fillet = btnHeight/4;
	// Two rounded rectangles share the same top: the first spans the whole pad, the second only
	// the label band, so the band is drawn twice and looks darker.
	Rect resultRect = new Rect(screenWidth/5-sideOffset*5,
							screenHeight-btnHeight-sideOffset*12-resultTextHeight-labelInclinationTextHeight, 
							screenWidth*4/5+sideOffset*5, 
							screenHeight-btnHeight-sideOffset*3); 
	// RectF is needed because drawRoundRect takes float bounds.
	canvas.drawRoundRect(new   RectF(resultRect), fillet, fillet, padFillPaint);
	resultRect = new Rect(screenWidth/5-sideOffset*5,
			screenHeight-btnHeight-sideOffset*12-resultTextHeight-labelInclinationTextHeight, 
			screenWidth*4/5+sideOffset*5, 
			screenHeight-btnHeight-sideOffset*9-resultTextHeight);
	canvas.drawRoundRect(new   RectF(resultRect), fillet, fillet, padFillPaint);

	//draw angle values
	canvas.drawText(resultText,screenWidth/2-resultTextWidth/2, 
			screenHeight-btnHeight-sideOffset*6, resultTextPaint);
	
	//draw label "Inclination"
	canvas.drawText(labelInclinationText,screenWidth/2-labelInclinationTextWidth/2, 
			screenHeight-btnHeight-(int)(10.5*sideOffset)-resultTextHeight, labelTextPaint);
	
	//draw menu button
	canvas.drawBitmap(bit_menu, null, menuRect, null);
	
	// Super is called last, so nothing from View draws over the level.
	super.onDraw(canvas);
	}//void onDraw
	
	
	
	
	//when tapping screen
	public boolean onTouchEvent(MotionEvent event){
		// Only ACTION_DOWN acts; returning true keeps the rest of the gesture coming to this view,
		// and each event redraws.
		super.onTouchEvent(event);
	    int action = event.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    
	    int x = (int) event.getX();
	    int y = (int) event.getY();
		
	    switch (actionCode) {  
		    case MotionEvent.ACTION_DOWN:{
		    	String keyString = getPressKey(x,y);
		    	// Each press on the lock button flips the freeze state.
		    	if(keyString.equals("Locking")){
		    		if(locking == false){
		    			locking = true;
		    		}else if(locking == true){
		    			locking = false;
		    		}
		    	}else if(keyString.equals("Change Theme")){
					// Style and theme selection never run together: pressing theme while the style
					// wheel is open closes it and opens the theme wheel; otherwise theme selection
					// toggles.
					if(((BullsEyeLevelActivity) context).styleSelecting != true){
						if(((BullsEyeLevelActivity) context).themeSelecting != true){
							((BullsEyeLevelActivity) context).startThemeSelection();
						}else{
							((BullsEyeLevelActivity) context).stopThemeSelection();
						}
					}
					else{
						((BullsEyeLevelActivity) context).stopStyleSelection();
						((BullsEyeLevelActivity) context).startThemeSelection();
					}
		    	}
		    	else if(keyString.equals("Change Style")){
					// Same exclusive toggle as the theme branch, with the roles swapped.
					if(((BullsEyeLevelActivity) context).themeSelecting != true){
						if(((BullsEyeLevelActivity) context).styleSelecting != true){
							((BullsEyeLevelActivity) context).startStyleSelection();
						}else{
							((BullsEyeLevelActivity) context).stopStyleSelection();
						}
					}
					else{
						((BullsEyeLevelActivity) context).stopThemeSelection();
						((BullsEyeLevelActivity) context).startStyleSelection();
					}
		    		
		    	}else if(keyString.equals("Calibration")){
    				((BullsEyeLevelActivity) context).showDialog(BullsEyeLevelActivity.COMFIRM_TO_CALIBRATE_DIALOG);	
		    	}else if(keyString.equals("Reset")){
    				((BullsEyeLevelActivity) context).showDialog(BullsEyeLevelActivity.COMFIRM_TO_RESET_DIALOG);		    		
		    	}else if(keyString.equals("Open Menu")){
		    		((BullsEyeLevelActivity) context).startMenu();
		    	}
		        // Any other key string, including "nothing", falls through without action.
		        break;
		    }
		}//switch
	    
	    invalidate();
		return true;
	}//when tapping screen
	
	//return the name of the button being pressed
	public String getPressKey(int x, int y){

		// Checked in this order and the first hit wins, so overlapping rectangles would resolve to
		// the earlier button.
		if(lockRect.contains(x, y) == true){
			return "Locking";
		}else if(styleRect.contains(x, y) == true){
			return "Change Style";
		}else if(themeRect.contains(x, y) == true){
			return "Change Theme";
		}
		else if(calibrateRect.contains(x, y) == true){
			return "Calibration";
		}
		else if(resetRect.contains(x, y) == true){
			return "Reset";
		}else if(menuRect.contains(x, y) == true){
			return "Open Menu";
		}
		else{
			return "nothing";
		}
	}
	
	//the accelerometer sensor listenner
	private SensorEventListener accelerateListener = new SensorEventListener(){
		
	//accuracy of the sensor detector
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		
	//When sensor values are changed
		public void onSensorChanged(SensorEvent event) {
			// Readings that arrive while locked are dropped entirely, including for calibration,
			// which then uses the last unlocked values.
			if(locking != true){
				accelerometerValues = event.values;//detect sensor values
				
		    	acc_1 = accelerometerValues[0];//x axis side ways
		    	acc_2 = accelerometerValues[1];//y axis direction of the top of the phone   
		    	acc_3 = accelerometerValues[2];//z axis direction of the back of the phone
		    	
		    	float[] g = new float[3];
		    	// Scales the reading to a unit gravity vector so the angles do not depend on its
		    	// magnitude.
		    	float norm = (float)Math.sqrt(acc_1*acc_1+acc_2*acc_2+acc_3*acc_3);
		    	g[0] = acc_1 / norm;
		    	g[1] = acc_2 / norm;
		    	g[2] = acc_3 / norm;
		    	// acos of the z component is the angle from the screen normal: face up gives 0 so
		    	// tilt 90, upright gives 90 so tilt 0.
		    	tilt = 90-(float)Math.round(Math.toDegrees(Math.acos(g[2])));
		    	// atan2(x, y) is the roll within the screen plane, negated so that
		    	// canvas.rotate(-yaw) turns the bar the other way.
		    	yaw = -(float)Math.round(Math.toDegrees(Math.atan2(g[0], g[1])));
		    	

				// Offsets come off x and y only while raw z is kept; each component times 90 gives
				// 90 times the sine of the tilt on that axis. Example: (0.98, 0, 9.75) with no
				// offsets has norm 9.8, so inclination_x is about 9.0.
				norm = (float)Math.sqrt((acc_1-net_acc_1)*(acc_1-net_acc_1)
						+(acc_2-net_acc_2)*(acc_2-net_acc_2)+acc_3*acc_3);
				g[0] = (acc_1-net_acc_1)/ norm;
				g[1] = (acc_2-net_acc_2)/ norm;
		    	
				inclination_x = g[0]*90;
				inclination_y = g[1]*90;

				// Each accepted reading triggers a redraw.
				invalidate();				
			}
		
		}

	};	
	
	
	//start accroding to preference setup
	public void startSensor(){
		// "Fast" maps to the fastest rate and any other string to the normal rate; renewData only
		// reloads the string, so a new rate applies on the next call here.
		int sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
		
		if(sensorRateString.equals("Normal") == true){
			sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
		}else if(sensorRateString.equals("Fast") == true){
			sensorRate = SensorManager.SENSOR_DELAY_FASTEST;
		}
		
	        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	        Sensor accelerateSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        if(accelerateSensor!= null){
	            sm.registerListener (accelerateListener, accelerateSensor, sensorRate);        	
	        }else{
	        	// Without an accelerometer no listener is registered and the bubble stays centred.
	        	Toast.makeText(context, context.getString(R.string.could_not_detect_accelerate_sensor),
	        			Toast.LENGTH_LONG).show();        	
	        }
	}
	
	//stop the sensor
	public void stopSensor(){
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerateSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerateSensor != null){
            // Removes the same listener instance that startSensor registered.
            sm.unregisterListener(accelerateListener, accelerateSensor);
        }
	}
	
	//select a theme from menu
	public void renewLevelTheme(int id){
		// Theme ids 1 to 4 set the view background; other ids leave it unchanged but still redraw.
		switch(id){
	    case 1:{
    		setBackgroundResource(R.drawable.theme_1);
	        break;
	      }
	    case 2:{
    		setBackgroundResource(R.drawable.theme_2);
	        break;
	      }
	    case 3:{
    		setBackgroundResource(R.drawable.theme_3);
	        break;
	      }
	    case 4:{
    		setBackgroundResource(R.drawable.theme_4);
	        break;
	      }
	    default:{
	    	break;
	      }
		}	
		invalidate();
	}
	
	//select a style from menu
	public void renewLevelStyle(int id){
		// Each style id pairs a ball and a bubble bitmap scaled to the level and bubble diameters;
		// ids outside 1 to 5 keep the current bitmaps.
		if(id == 1){
			bit_round_level = BitmapFactory.decodeResource(res, R.drawable.ball_green_mark);
			bit_round_level = Bitmap.createScaledBitmap(bit_round_level, roundLevelRadius*2, roundLevelRadius*2, true);
			bit_round_bubble = BitmapFactory.decodeResource(res, R.drawable.bubble_green);
			bit_round_bubble = Bitmap.createScaledBitmap(bit_round_bubble, roundBubbleRadius*2, roundBubbleRadius*2, true);
		}else if(id == 2){
			bit_round_level = BitmapFactory.decodeResource(res, R.drawable.ball_red_mark);			
			bit_round_level = Bitmap.createScaledBitmap(bit_round_level, roundLevelRadius*2, roundLevelRadius*2, true);
			bit_round_bubble = BitmapFactory.decodeResource(res, R.drawable.bubble_red);
			bit_round_bubble = Bitmap.createScaledBitmap(bit_round_bubble, roundBubbleRadius*2, roundBubbleRadius*2, true);
		}else if(id == 3){
			bit_round_level = BitmapFactory.decodeResource(res, R.drawable.ball_blue_mark);
			bit_round_level = Bitmap.createScaledBitmap(bit_round_level, roundLevelRadius*2, roundLevelRadius*2, true);
			bit_round_bubble = BitmapFactory.decodeResource(res, R.drawable.bubble_blue);
			bit_round_bubble = Bitmap.createScaledBitmap(bit_round_bubble, roundBubbleRadius*2, roundBubbleRadius*2, true);
		}else if(id == 4){
			bit_round_level = BitmapFactory.decodeResource(res, R.drawable.ball_grey_mark);
			bit_round_level = Bitmap.createScaledBitmap(bit_round_level, roundLevelRadius*2, roundLevelRadius*2, true);
			bit_round_bubble = BitmapFactory.decodeResource(res, R.drawable.bubble_grey);
			bit_round_bubble = Bitmap.createScaledBitmap(bit_round_bubble, roundBubbleRadius*2, roundBubbleRadius*2, true);
		}else if(id == 5){
			bit_round_level = BitmapFactory.decodeResource(res, R.drawable.ball_orange_mark);
			bit_round_level = Bitmap.createScaledBitmap(bit_round_level, roundLevelRadius*2, roundLevelRadius*2, true);
			bit_round_bubble = BitmapFactory.decodeResource(res, R.drawable.bubble_orange);
			bit_round_bubble = Bitmap.createScaledBitmap(bit_round_bubble, roundBubbleRadius*2, roundBubbleRadius*2, true);
		}
		invalidate();
	}
	
	//save the selected style and theme
	public void commitStyleTheme(){
	    	// Only choices that were made (nonzero) are saved; both temps are cleared afterwards
	    	// so a later commit without new choices writes nothing new.
	    	if(tempTheme != 0){
	    		currentTheme = tempTheme;
	    		pref_editor.putInt(BullsEyeLevelActivity.THEME_PREF, currentTheme);
	    	}
	    	if(tempStyle != 0){
	    		currentStyle = tempStyle;
	    		pref_editor.putInt(BullsEyeLevelActivity.STYLE_PREF, currentStyle);
	    	}		
	    	// commit writes synchronously before returning.
	    	pref_editor.commit();
	    	tempTheme = 0;
	    	tempStyle = 0;
	}
	
	//select a text size from setting menu 
	public void setTextSize(){
		// Sizes are fractions of the width; at 720 px "Normal" gives 55 and 40. An unrecognised
		// string keeps the previous sizes.
		if(textSizeString.equals("Small") == true){
			this.resultTextSize = screenWidth/16;
			this.labelTextSize = screenWidth/23;
		}else if(textSizeString.equals("Normal") == true){
			this.resultTextSize = screenWidth/13;
			this.labelTextSize = screenWidth/18;
		}else if(textSizeString.equals("Large") == true){
			this.resultTextSize = screenWidth/10;
			this.labelTextSize = screenWidth/14;
		}
		//set text size
		if(resultTextPaint != null){
			resultTextPaint.setTextSize(resultTextSize);
		}
		if(labelTextPaint != null){
			labelTextPaint.setTextSize(labelTextSize);
		}
	}
	
	//use the current reading as the zero point
	public void startCalibration(){
		// Takes the current raw x and y as the zero point, so the present orientation reads 0 on
		// both axes; for example acc_1 = 0.5 makes later x readings use acc_1 - 0.5.
		net_acc_1 = acc_1;
		net_acc_2 = acc_2;
	    saveCalibrationData();
	}
	
	//clear the calibration offset
	public void resetCalibrationData(){
		// Zero offsets make inclination come straight from the raw readings again.
		net_acc_1 = 0;
		net_acc_2 = 0;
		saveCalibrationData();
	}

	//save shared preference
	public void saveCalibrationData(){
    	// Written together and committed at once so both offsets are stored as a pair.
    	pref_editor.putFloat(BullsEyeLevelActivity.NET_ACC_1_PREF, net_acc_1);
    	pref_editor.putFloat(BullsEyeLevelActivity.NET_ACC_2_PREF, net_acc_2);
    	pref_editor.commit();
	}
	
	//reload preferences changed in the setting menu
	public void renewData(){
		// pref is set only by the single-argument constructor; with the other constructors this
		// method does nothing.
		if(pref !=null){
	    	sensorRateString = pref.getString("SensorRatePref", "Fast");
	    	textSizeString = pref.getString("TextSizePref", "Normal");
			setTextSize();
			invalidate();
		}
	}
	
}//public class LevelView extends View
