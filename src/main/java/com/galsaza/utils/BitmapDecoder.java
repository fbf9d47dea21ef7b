/*
 * Decodes an image file at reduced resolution. A bounds-only pass reads its size,
 * calculateSampleSize turns that size into an inSampleSize, and a second pass decodes the pixels.
 * Running out of memory returns null instead of throwing.
 */
package com.galsaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

public class BitmapDecoder {

	public static Bitmap decodeSampledBitmap(String file) 
	{
        // Pixel budget of 518,400 (720×720); minSideLength is passed as -1, so only this budget
        // sets the ratio.
        int DEFAULT_DECODE_LARGE_BITMAP_MAX_PIXELS_COUNT = 720*720;
        
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        
        opts.inJustDecodeBounds = true; 
        
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no bitmap.
        BitmapFactory.decodeFile(file, opts);

        opts.inSampleSize = calculateSampleSize(opts, -1, DEFAULT_DECODE_LARGE_BITMAP_MAX_PIXELS_COUNT);

        opts.inJustDecodeBounds = false;
        try {
					bm = BitmapFactory.decodeFile(file, opts);
			}catch(OutOfMemoryError ex)
			{
				bm= null;
			}

        return bm;
        }
	
	
    public static int calculateSampleSize(Options options, int minSideLength, int maxNumOfPixels)
    {
        // Rounds the ratio up: to the next power of two while it is 8 or less (3 gives 4), and to
        // the next multiple of 8 above that (11 gives 16).
        int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);

        int sampleSize = 1;

        if (initialSize > 8) 
            sampleSize = (initialSize + 7) / 8 * 8 ;
        else
            while (sampleSize < initialSize) 
                sampleSize <<= 1;

        return sampleSize;
    }

    private static int computeSampleRatio(Options options, int minSideLength, int maxNumOfPixels) 
    {
        double w = options.outWidth;
        double h = options.outHeight;
    	
        // Smallest ratio that keeps w·h/ratio² within the budget. A 4000×3000 image:
        // 12,000,000/518,400 ≈ 23.15, sqrt ≈ 4.81, ceil gives 5, and calculateSampleSize turns 5
        // into 8.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); 

        // With no minimum side the upper bound is fixed at 128, so when only a pixel budget is
        // given the result is lowerBound.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        
        if (upperBound < lowerBound) 
            return lowerBound; 

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) 
            return 1; 

        if (minSideLength == -1) 
            return lowerBound;
        else
            return upperBound;
    }
    
}
