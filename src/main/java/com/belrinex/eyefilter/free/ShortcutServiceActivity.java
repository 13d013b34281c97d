/*
 * Turns a shortcut's integer code into a filter change without showing any UI. onCreate reads the
 * code and updates the on/off flag in FilterService.sharedData. For the percentage codes it also
 * sets the level, degree and colour through applyFilterLevel. It then starts FilterService with an
 * action code naming the change, and in every branch sharedData is written before startService is
 * called. Any exception in this sequence is caught, and the activity finishes regardless.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity with no layout, started by shortcuts. It reads "shortcutFilterService", updates
 * FilterService.sharedData, starts FilterService and finishes within onCreate.
 */
public class ShortcutServiceActivity extends android.support.v7.app.AppCompatActivity
{
	private Context appContext;
	/**
	 * percent is a float, so the division keeps fractions. The degree scales the level by 180/80:
	 * level 40 gives 90, level 80 gives 180 and level 100 gives 225, and the cast drops any
	 * fractional part.
	 */
	public void applyFilterLevel(int level)
	{
		float percent = level / 80.0F;
		int percentDegree = (int) ( percent * 180.0F );
		switch (FilterService.sharedData.getFilterIndex())
		{
			case 0:
			// Every tinted preset scales linearly with (level - 85) / 15. Level 85 gives alpha 180
			// plus each base channel, here (180,10,10,0). Level 100 gives alpha 240 with zero
			// channels. Level 50 gives alpha 40, red and green 33.
			int aB = (int) ((double)( level - 85 ) / 15 * 60 + 180 );
			int rB = (int) ((double)( level - 85 ) / 15 * -10 + 10 );
			int gB = (int) ((double)( level - 85) / 15 * -10 + 10 );
			int bB = (int) ((double)( level - 85 ) / 15 * 0.0 + 0.0 );
			int colorB = Color.argb(aB, rB, gB, bB);
			FilterService.sharedData.setFilterAutoColor(colorB);
			break;
			case 1:
			// Preset 1 ignores the level and always uses black at alpha 220.
			int colorW = Color.argb(220, 0, 0, 0);
			FilterService.sharedData.setFilterAutoColor(colorW);
			break;
			case 2:
			// Uses the same linear form as preset 0, with base channels (18,13,11). At level 90
			// the factor is 1/3, giving alpha 200 and red 12, while green and blue are truncated
			// from 8.67 and 7.33 to 8 and 7.
			int aR = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rR = (int) ((double)(level - 85) / 15 * -18 + 18 );
			int gR = (int) ((double)(level - 85) / 15 * -13 + 13 );
			int bR = (int) ((double)(level - 85) / 15 * -11 + 11 );
			int colorR = Color.argb(aR, rR, gR, bR);
			FilterService.sharedData.setFilterAutoColor(colorR);
			break;
			case 3:
			int aO = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rO = (int) ((double)(level - 85) / 15 * -30 + 30 );
			int gO = (int) ((double)(level - 85) / 15 * -10 + 10 );
			int bO = (int) ((double)(level - 85) / 15 * 0.0 + 0.0 );
			int colorO = Color.argb(aO, rO, gO, bO);
			FilterService.sharedData.setFilterAutoColor(colorO);
			break;
			case 4:
			int aY = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rY = (int) ((double)(level - 85) / 15 * -38 + 38 );
			int gY = (int) ((double)(level - 85) / 15 * -23 + 23 );
			int bY = (int) ((double)(level - 85) / 15 * 0.0 + 0.0 );
			int colorY = Color.argb(aY, rY, gY, bY);
			FilterService.sharedData.setFilterAutoColor(colorY);
			break;
			case 5:
			int aG = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rG = (int) ( (double)(level - 85) / 15 * -20 + 20 );
			int gG = (int) ((double)(level - 85) / 15 * -20 + 20 );
			int bG = (int) ((double)(level - 85) / 15 * 0.0 + 0.0 );
			int colorG = Color.argb(aG, rG, gG, bG);
			FilterService.sharedData.setFilterAutoColor(colorG);
			break;
			case 6:
			int aA = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rA = (int) ( (double)(level - 85) / 15 * -10 + 10 );
			int gA = (int) ((double)(level - 85) / 15 * -30 + 30 );
			int bA = (int) ((double)(level - 85) / 15 *  0.0 + 0.0 );
			int colorA = Color.argb(aA, rA, gA, bA);
			FilterService.sharedData.setFilterAutoColor(colorA);
			break;
			case 7:
			// At level 70 the factor is -1, so every channel doubles from its base: alpha 120, red
			// 50, green 22, blue 76.
			int aN = (int) ((double)(level - 85) / 15 * 60 + 180 );
			int rN = (int) ( (double)(level - 85) / 15 * -25 + 25 );
			int gN = (int) ((double)(level - 85) / 15 * -11 + 11 );
			int bN = (int) ((double)(level - 85) / 15 *  -38 + 38 );
			int colorN = Color.argb(aN, rN, gN, bN);
			FilterService.sharedData.setFilterAutoColor(colorN);
			break;
		}
		// The level and degree are stored for every preset. When the preset matches no case, the
		// stored colour is left unchanged.
		FilterService.sharedData.setFilterLevel(level);
		FilterService.sharedData.setFilterDegree(percentDegree);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("ShortcutActivity", "onCreate");
		appContext = getApplicationContext();
		try
		{
			// A missing extra reads as 0, which falls through to the percentage branch.
			int filterType = getIntent().getIntExtra("shortcutFilterService", 0);
			if (filterType == 1)
			{
				//filter on / off
				if (FilterService.sharedData.isFilterOn())
					FilterService.sharedData.setFilterOn(false);
				else
					FilterService.sharedData.setFilterOn(true);
				// Each branch sends its own action code so FilterService can tell toggle, on, off
				// and percent apart.
				Intent intent = new Intent(appContext, FilterService.class);
				intent.putExtra("actionEvent", 30003);
				appContext.startService(intent);
			}
			else if (filterType == 2)
			{
				//filter on
				FilterService.sharedData.setFilterOn(true);
				Intent intent = new Intent(appContext, FilterService.class);
				intent.putExtra("actionEvent", 10001);
				appContext.startService(intent);
			}
			else if (filterType == 3)
			{
				//filter off
				FilterService.sharedData.setFilterOn(false);
				Intent intent = new Intent(appContext, FilterService.class);
				intent.putExtra("actionEvent", 10002);
				appContext.startService(intent);
			}
			else
			{
				//filter percent
				int percentage = 0;
				// Codes 4 to 23 map to (code - 3) × 5, so 4 gives 5 percent, 13 gives 50 and 23
				// gives 100. The percentage is passed to applyFilterLevel as the level.
				if (filterType == 4)
					percentage = 5;
				else if (filterType == 5)
					percentage = 10;
				else if (filterType == 6)
					percentage = 15;
				else if (filterType == 7)
					percentage = 20;
				else if (filterType == 8)
					percentage = 25;
				else if (filterType == 9)
					percentage = 30;
				else if (filterType == 10)
					percentage = 35;
				else if (filterType == 11)
					percentage = 40;
				else if (filterType == 12)
					percentage = 45;
				else if (filterType == 13)
					percentage = 50;
				else if (filterType == 14)
					percentage = 55;
				else if (filterType == 15)
					percentage = 60;
				else if (filterType == 16)
					percentage = 65;
				else if (filterType == 17)
					percentage = 70;
				else if (filterType == 18)
					percentage = 75;
				else if (filterType == 19)
					percentage = 80;
				else if (filterType == 20)
					percentage = 85;
				else if (filterType == 21)
					percentage = 90;
				else if (filterType == 22)
					percentage = 95;
				else if (filterType == 23)
					percentage = 100;
				// unknown types leave the current level unchanged
				if (percentage > 0)
					applyFilterLevel(percentage);
				// Even when the code is unknown and the level is untouched, the filter is switched
				// on and 30004 is sent.
				FilterService.sharedData.setFilterOn(true);
				Intent intent = new Intent(appContext, FilterService.class);
				intent.putExtra("actionEvent", 30004);
				appContext.startService(intent);
			}
		}
		catch (Exception e)
		{}
		// Runs after the dispatch or a caught exception, so this activity closes as soon as it has
		// handled the shortcut.
		finish();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
