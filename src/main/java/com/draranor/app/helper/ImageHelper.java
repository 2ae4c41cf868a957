/*
 * Bitmap utilities that crop a bitmap to a centred square, scale it to 150 by 150 pixels, or write
 * it as PNG. The file is either a fixed name in the app cache or a screenshot of a view on
 * external storage. The methods are independent and share no state.
 */
package com.draranor.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {
	
	public static Bitmap cropImageToSquare(Bitmap bitmap) {
		int sizeDifference = Math.abs(bitmap.getWidth() - bitmap.getHeight());
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// Cuts half the size difference from each end of the longer edge; e.g. 400x300 starts
			// at x=50 with width 300, and an odd difference leaves the extra pixel on the far
			// side.
			return Bitmap.createBitmap(bitmap, sizeDifference/2, 0, bitmap.getWidth() - sizeDifference, bitmap.getHeight());
		} else {
			return Bitmap.createBitmap(bitmap, 0, sizeDifference/2, bitmap.getWidth(), bitmap.getHeight() - sizeDifference);
		}
	}

	public static Bitmap resizeImageToSmaller(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 150;
		int newHeight = 150;

		// Width and height scale separately, so a non-square input is stretched to 150x150.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
	public static File getFile(Bitmap bitmap, Context context){
	    // A fixed name in the cache directory, so each call overwrites the previous file.
	    File f = new File(context.getCacheDir(), "im.jpg"); 
	    try {
			f.createNewFile();
			//Convert bitmap to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();

			//write the bytes in file
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(bitmapdata);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// On failure the stack trace is printed and the File is still returned, possibly empty
			// or missing.
			e.printStackTrace();
		} 
	    
	    return f;
	}
	
	public static android.net.Uri getViewScreenShot(View v){
	    String filePath = Environment.getExternalStorageDirectory().toString()+"/ScreenShot.png";
	    // A white background while capturing makes transparent areas render white; afterwards the
	    // background is set to transparent, not to its earlier value.
	    v.setBackgroundColor(Color.WHITE);
	    v.setDrawingCacheEnabled(true);
	    Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
	    v.setDrawingCacheEnabled(false);
	    v.setBackgroundColor(Color.TRANSPARENT);
	    File imagePath = new File(filePath);
	    OutputStream fos;
	    try {
	        fos = new FileOutputStream(imagePath);
	        try {
	            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
	            fos.flush();
	        } finally {
	            fos.close();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } 
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    Uri uri = Uri.fromFile(new File(filePath));
	    return uri;
	}
}
