/*
 * Shows one icon inside a frame. It first looks for a copy in app storage or a drawable with the
 * same base name. Only when neither exists and the device is online does it show a spinner and
 * download the image on a background thread. The download writes mBitmap and posts COMPLETE or
 * FAILED to imageLoadedHandler, which adds the image, hides the spinner and can save the bitmap
 * for later local loads. LocalIconExist decides whether a finished download adds the image view or
 * only swaps its bitmap.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.MalformedURLException;

import my.card.lib.R;
import my.card.lib.common.MyTools;

public class LoaderImageView extends FrameLayout {

    private ProgressBar mSpinner;
    public ImageView mImage;
    public Bitmap mBitmap;
    private Context mContext;
    boolean LocalIconExist = false; //icon was found in local storage or resources
    boolean isLoadFromLocal, isSaveImage  = false;
    String ImageFileName = "";
    
    public LoaderImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        // Only the image attribute with no namespace is read. isLoadFromLocal stays false on this
        // path, so the local lookup is skipped.
        String url = attrSet.getAttributeValue(null, "image");
        if (url != null) {
            instantiate(context, url);
        } else {
            instantiate(context, null);
        }
    }

    public LoaderImageView(Context context, String imageUrl, boolean IsLoadFromLocal, boolean IsSaveImage) {
        super(context);
        isLoadFromLocal = IsLoadFromLocal;
        isSaveImage = IsSaveImage;
        instantiate(context, imageUrl);
    }

    private void instantiate(Context context, final String imageUrl) {
        mContext = context;
        
        mImage = new ImageView(mContext);
        
        if (imageUrl != null) {
            // The file name is the last path segment, so a/b/icon.png gives icon.png. That name
            // keys both the stored copy and a later saved copy.
            String[] aryFileName = imageUrl.split("/");
            ImageFileName = aryFileName[aryFileName.length - 1];
        }
		try {
			if(isLoadFromLocal)
			{
				// saved copy first, then a bundled drawable with the same name
				mBitmap  = MyTools.GetBitmapFromStorage(mContext, mContext.getString(R.string.MyAppBarSavePath), ImageFileName);
				
				if(mBitmap  == null)
				{
					// The drawable name is the text before the first dot, so icon.png looks up
					// drawable icon. A result of 0 or less means no such drawable exists.
					int ResId = MyTools.getResourceIdByName(mContext, "drawable", ImageFileName.split("\\.")[0]);
					if(ResId > 0)
						mBitmap  = BitmapFactory.decodeResource(mContext.getResources(),ResId);
				}
					
				if(mBitmap  != null)
				{
					LocalIconExist = true;

					mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mImage.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					params.gravity = Gravity.CENTER;
					mImage.setLayoutParams(params);	 			
	 			
					mImage.setImageBitmap(mBitmap);
		            this.addView(mImage);
					// Returning here skips the spinner and the download.
					return;
				}
			}	
		} catch (Exception ex) {
			// A failure in the local lookup is only printed, and loading falls through to the
			// network path.
			ex.printStackTrace();
		}
        
		// When offline with no local icon, nothing is added and the frame stays empty.
		if (MyTools.isInternetConnected(mContext) && !LocalIconExist)
    	{
            mSpinner = new ProgressBar(mContext);
            mSpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mSpinner.setIndeterminate(true);
            this.addView(mSpinner);

            if (imageUrl != null) {
                this.setImageDrawable(imageUrl);
            }
    	}		
    }
    
    /**
     * Returns null until a bitmap is loaded. Otherwise it returns a new frame whose image view
     * shows the same Bitmap object, not a copy.
     */
    public FrameLayout CloneView()
    {
        FrameLayout layout = null;
        
        if(this.mBitmap != null)
        {  
        	layout = new FrameLayout(mContext);
        	
        	ImageView ivNew = new ImageView(mContext);
        	ivNew.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	ivNew.setImageBitmap(this.mBitmap);
    	 	FrameLayout.LayoutParams paramsIcon = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	 	paramsIcon.gravity = Gravity.CENTER;
    	 	ivNew.setLayoutParams(paramsIcon);
            layout.addView(ivNew);
        }
        
        return layout;
    }    
    
    /**
     * When no local icon exists this uses mSpinner, which must already have been created by
     * instantiate. mBitmap is written on the worker thread and read by the handler only after the
     * message arrives.
     */
    public void setImageDrawable(final String imageUrl) {
    	if(!LocalIconExist)
    	{
	        mBitmap = null;
	        mSpinner.setVisibility(View.VISIBLE);
	        mImage.setVisibility(View.GONE);
    	}

        new Thread() {
            @Override
            public void run() {
            	try {
					mBitmap = getBitmapFromUrl(imageUrl);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
            	} catch (Exception e) {
            		imageLoadedHandler.sendEmptyMessage(FAILED);
            	}
            }
        }.start();
    }

    /**
     * Built in a field initializer, so it binds to the Looper of the thread that constructs the
     * view, and its callbacks run there, where views can be changed.
     */
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FAILED:
                    // A failed download leaves the spinner as it is.
                    break;

                case COMPLETE:
                	
                	if (mBitmap != null)
                	{
                		if(!LocalIconExist)
                		{
			    	 		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    	 		mImage.setVisibility(View.VISIBLE);
			    	 		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			    	 		params.gravity = Gravity.CENTER;
			    	 		mImage.setLayoutParams(params);	 			
			 			
			    	 		mImage.setImageBitmap(mBitmap);
			    	 		LoaderImageView.this.addView(mImage);
			    	 		
			    	 		// When isSaveImage is set, saves under the same file name the local lookup
			    	 		// uses, so later loads can find it without a network.
			    	 		if (isSaveImage)
			    	 			MyTools.SaveBitmapToStorage(mContext, mBitmap, mContext.getString(R.string.MyAppBarSavePath), ImageFileName);
                		}
                		else
                			mImage.setImageBitmap(mBitmap);
                	}
                    
                    // The spinner is hidden after any COMPLETE, even when every retry returned
                    // null.
                    if(mSpinner!= null) mSpinner.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    private static final int FAILED = 1;
    private static final int COMPLETE = 0;

    private static Bitmap getBitmapFromUrl(String url) throws IOException, MalformedURLException {
    	// Makes up to three attempts and stops at the first non-null image, returning null after
    	// three null results. An exception from loadImageFromUrl ends the loop at once and reaches
    	// the caller's FAILED branch.
    	int RetryCount = 3;
    	Bitmap img = null;
    	for(;RetryCount>0;RetryCount--)
		{
    		img = MyTools.loadImageFromUrl(url);
    		
    		if(img != null)
    			break;
		}
    	return img;
    }
}
