/*
 * Saves captured frames as JPEG files on the SD card through one lazily created shared instance.
 * Each save method first checks that the card is usable and has enough space, then opens or
 * creates the target file. It writes either the raw JPEG bytes or a bitmap compressed at quality
 * 100, and deletes the file if writing throws. On success it records the path, so getFilePath and
 * getThumbnailsFilePath return the last successful picture and thumbnail, and a failed save leaves
 * the previous path in place.
 */
package com.pelnezo.ivms8700.component.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.framework.utils.Toaster;
import com.framework.utils.UtilSDCard;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.JpegData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureBusiness implements ICaptureBusiness
{
    
    private String mFilePath;
    
    private String mThumbnailsFilePath;
    
    private static final int THUMBNAIL_PICTURE_WIDTH = 88;
    
    private static final int THUMBNAIL_PICTURE_HEIGHT = 72;
    
    private static final int PICTURE_QUALITY = 100;
    
    /**
     * Free space must be strictly greater than this value, so isSDCardOK rejects a remaining size
     * that equals it.
     */
    public static final long MIN_FREE_SPACE_SIZE = 268435456L;
    
    private static CaptureBusiness mSingleton;
    
    private CaptureBusiness()
    {
    }
    
    public synchronized static CaptureBusiness getInstance()
    {
        if (mSingleton == null)
        {
            mSingleton = new CaptureBusiness();
        }
        return mSingleton;
    }
    
    @Override
    public boolean createThumbnailsPicture(JpegData jpegData, String filePath)
    {
        boolean result = false;
        if (isSDCardOK())
        {
            File thumbnailsFile = createNewFile(filePath);
            if (thumbnailsFile == null)
            {
                return result;
            }
            // Scales the JPEG down to an 88 x 72 thumbnail before writing, whereas createPicture
            // writes the bytes unchanged.
            Bitmap bitmap =
                getThumbailBitmap(jpegData.jpegBuffer, jpegData.jpegSize, jpegData.picWidth, jpegData.picHeight);
            try
            {
                FileOutputStream fOut = new FileOutputStream(thumbnailsFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOut);
                fOut.flush();
                fOut.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Deletes the partly written file. Because createNewFile reuses an existing path,
                // this also removes a file that was there before the call.
                thumbnailsFile.delete();
                return result;
            }
            mThumbnailsFilePath = filePath;
            result = true;
        }
        return result;
        
    }
    
    @Override
    public boolean createThumbnailsPicture(Bitmap imgBitmap, String filePath)
    {
        boolean result = false;
        if (isSDCardOK())
        {
            File thumbnailsFile = createNewFile(filePath);
            if (thumbnailsFile == null)
            {
                return result;
            }
            
            FileOutputStream fOut = null;
            try
            {
                fOut = new FileOutputStream(thumbnailsFile);
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOut);
                fOut.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                thumbnailsFile.delete();
                return result;
            }
            finally
            {
                // fOut stays null if the stream could not be opened, so only an opened stream is
                // closed. A failure while closing is logged, and the save still counts as
                // successful.
                if (fOut != null)
                {
                    try
                    {
                        fOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            mThumbnailsFilePath = filePath;
            result = true;
        }
        return result;
        
    }
    
    private boolean isSDCardOK()
    {
        // Each failed check shows a long toast before returning false, so callers need not report
        // the reason. Usability is checked first, so the size is read only from a usable card.
        if (!UtilSDCard.isSDCardUsable())
        {
            Toaster.showLong(MyApplication.getInstance().getApplicationContext(), R.string.sd_disable);
            return false;
        }
        
        if (UtilSDCard.getSDCardRemainSize() <= CaptureBusiness.MIN_FREE_SPACE_SIZE)
        {
            Toaster.showLong(MyApplication.getInstance().getApplicationContext(),
                R.string.sd_insufficientspace);
            return false;
        }
        return true;
        
    }
    
    @Override
    public boolean createPicture(JpegData jpegData, String filePath)
    {
        boolean result = false;
        if (isSDCardOK())
        {
            File picFile = createNewFile(filePath);
            if (picFile == null)
            {
                return result;
            }
            
            FileOutputStream fOut = null;
            try
            {
                fOut = new FileOutputStream(picFile);
                // Writes exactly jpegSize bytes from the start of jpegBuffer, so the buffer may be
                // longer than the image.
                fOut.write(jpegData.jpegBuffer, 0, jpegData.jpegSize);
                fOut.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                picFile.delete();
                return result;
            }
            finally
            {
                if (fOut != null)
                {
                    try
                    {
                        fOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            mFilePath = filePath;
            result = true;
            
        }
        
        return result;
        
    }
    
    @Override
    public boolean createPicture(Bitmap imgBitmap, String filePath)
    {
        return false;
    }
    
    private File createNewFile(String filePath)
    {
        // An existing file is returned as it is and is later truncated by FileOutputStream. Null
        // is returned only when creating a missing file throws IOException.
        File file = new File(filePath);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }
    
    private Bitmap getThumbailBitmap(byte[] bitmapByteArray, int bitmapDataLength, int picWidth, int picHeight)
    {
        
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        // The sample size is the square root of how many thumbnail areas fit in the picture, minus
        // 0.5, then truncated. For 1920 x 1080, integer division gives 2073600 / 6336 = 327. Its
        // square root is about 18.08, minus 0.5 gives 17.58, truncated to 17, and BitmapFactory
        // rounds that down to 16. A picture under 6336 pixels gives abs(0 - 0.5) = 0.5, truncated
        // to 0, which BitmapFactory treats as 1.
        tempOptions.inSampleSize =
            (int)Math.abs(Math.sqrt(picWidth * picHeight / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT)) - 0.5);
        Bitmap decoded = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapDataLength, tempOptions);
        if (decoded == null)
        {
            return null;
        }
        // Filtered scaling stretches the image to exactly 88 x 72 whatever the aspect ratio of the
        // source.
        Bitmap bmp =
            Bitmap.createScaledBitmap(decoded,
                THUMBNAIL_PICTURE_WIDTH,
                THUMBNAIL_PICTURE_HEIGHT,
                true);
        return bmp == null ? null : bmp;
    }
    
    public String getFilePath()
    {
        return mFilePath;
    }
    
    public String getThumbnailsFilePath()
    {
        return mThumbnailsFilePath;
    }
}
