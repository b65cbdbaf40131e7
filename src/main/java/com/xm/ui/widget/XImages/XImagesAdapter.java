/*
 * Shows a list of image file paths through a fixed ring of slotCount reusable views, about three
 * screen pages, and fills them with thumbnails decoded on two background threads. getView returns
 * the view at position modulo slotCount and records the scrolled position. Each loader thread
 * polls nextSlotToLoad, which, under the adapter's lock, recentres a load window on that position
 * and queues the slots by list index. A decoded thumbnail is posted to the handler built in the
 * constructor, which shows it only if the slot still holds that index. UpdateList reloads the
 * paths and resets all of this state.
 */
package com.xm.ui.widget.XImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xm.ui.base.APP;
import com.xm.ui.widget.listener.OnSelectedImageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class XImagesAdapter extends BaseAdapter implements OnClickListener{
	IImagesAdapter imageProvider=null;
	/**
	 * Static, so every instance shares it and the last adapter constructed sets it for all.
	 */
	static int slotCount=0;
	/**
	 * views and slots run in parallel: list position p always uses entry p % slotCount of both.
	 */
	View []views=null;	
	ImageSlot []slots=null;
	/**
	 * Holds queued load requests, guarded by the adapter's lock.
	 */
	ArrayList<ImageSlot> pendingSlots=new ArrayList<ImageSlot>();
	
	
	ArrayList<String> filePaths = new ArrayList<String>();
	int reserved = 0;
	final int selectedAlpha=196;
	OnSelectedImageListener selectedListener = null;
	Handler handler = null;
	boolean running=true;
	int pageSize=0;
	/**
	 * Counts thumbnails posted to the handler but not yet handled; nextSlotToLoad hands out no
	 * work while it is above 16.
	 */
	int pendingLoads=0;
	Bitmap defaultBitmap=null;
	Context _context;
	
	/**
	 * index is the list position the slot holds (-1 when empty), and slot is its place in the
	 * arrays.
	 */
	class ImageSlot
	{
	 Bitmap bitmap=null;
	 int index=0;
	 int slot=0;
	}
		
	class ThumbnailLoader extends Thread
	{
		Handler handler=null;
		public ThumbnailLoader(Handler handler) {
			this.handler=handler;
		}
		public void startLoading()
		{
			this.start();
		}
			
		public void run()
		{
			while(XImagesAdapter.this.running) 
			{
				ImageSlot slot=nextSlotToLoad();
				if(slot==null)
				{
					try {
						Thread.sleep(4);
					} catch (InterruptedException e) {
						// keep polling until the adapter is destroyed
					}
					continue;
				}
				int index=slot.index;				
				// The window may have moved or the list changed since this slot was queued, so
				// out-of-window indexes are dropped without decoding. The lock keeps UpdateList from
				// changing the list between the check and the read.
				String fileName;
				synchronized(XImagesAdapter.this) {
					// The continue inside the synchronized block releases the lock before the next
					// poll.
					if(index<XImagesAdapter.this.windowStart||index>=XImagesAdapter.this.windowEnd) continue;	
					fileName=getFilePath(index);
				}
				File file = new File(fileName); 
				// Entries that are not regular files are skipped, so their slot keeps no bitmap.
				if(!file.isFile()) continue;
				
				slot.bitmap=getImageThumbnail(fileName,180,180);
				if(slot.bitmap!=null)
				{
				  // Counted before posting; the handler decrements it for every message, even one
				  // it discards.
				  XImagesAdapter.this.pendingLoads++;
				  Message msg=new Message();
				  msg.what=1;
				  msg.obj=slot;
				  handler.sendMessage(msg);
				}
				else
				{
				 slot.bitmap=null;
				}
				
			}
		}
	}		
	
	
	public XImagesAdapter(Context c,IImagesAdapter imageProvider) {
		_context = c;
	    this.imageProvider=imageProvider;
	    // Four columns of square cells, with rows rounded to the nearest whole row. For example, a
	    // 1080x1920 screen gives offset 270, (1920+135)/270 = 7 rows, pageSize 28 and slotCount
	    // 84.
	    int offset = APP.GetScreenWidth()/4;
	    pageSize=(APP.GetScreenHeight()+offset/2)/offset*4;	
	    slotCount=pageSize*3;
	    System.out.println("N_IMAGE_SIZE:"+slotCount);
	    this.views=new View[slotCount];
	    this.slots=new ImageSlot[slotCount];
	    
	    for(int i=0;i<slotCount;i++)
		{
	    	// Each view is created once here and reused for every position that maps to the same
	    	// slot.
	    	views[i] =imageProvider.NewView(c);	    	
	    	ImageView imageView=imageProvider.GetImageView(this.views[i]);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			final ImageSlot slot=new ImageSlot();
			// With -1, no real index matches, so nextSlotToLoad queues this slot the first time
			// the window covers it.
			slot.index=-1;
			slot.slot=i;
			slots[i]=slot;
		}
	    this.handler  = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1)
				{
					XImagesAdapter.this.pendingLoads--;
					ImageSlot slot=(ImageSlot)msg.obj;
					ImageSlot current=XImagesAdapter.this.slots[slot.slot];
					if(slot.bitmap==null) return ;
					// The ring slot may have been reassigned to another index while decoding, and
					// a stale thumbnail would then show in the wrong cell.
					if(current.index!=slot.index) return ;
					ImageView imageView=XImagesAdapter.this.imageProvider.GetImageView(views[slot.slot]);
					if(imageView!=null)
					{
						if(XImagesAdapter.this.slots[slot.slot].bitmap!=null)
						{
							XImagesAdapter.this.slots[slot.slot].bitmap=null;
						}
						XImagesAdapter.this.slots[slot.slot].bitmap=slot.bitmap;
						imageView.setImageBitmap(XImagesAdapter.this.slots[slot.slot].bitmap);	
					}
					slot.bitmap=null;
					System.gc();
				}
			}
		};
		//开启线程加载Image
		for(int i=0;i<2;i++)
		{
		 // Both threads share this handler and the adapter's lock, and they run until Destoy
		 // clears running.
		 ThumbnailLoader loader=new ThumbnailLoader(this.handler);
		 loader.startLoading();
		}
	   
	}
	/**
	 * Decodes at full size; a missing file prints the trace and returns null.
	 */
	public static Bitmap LoadImage(String fileName)
	{
			Bitmap bitmap=null;
			try
			{
				bitmap=BitmapFactory.decodeStream(new FileInputStream(fileName));
			} catch (FileNotFoundException e) {				
				e.printStackTrace();
			}
			return bitmap;
	}
	/**
	 * The first pass reads only the bounds, so the second pass can decode at the reduced sample
	 * size.
	 */
	public static Bitmap LoadImage(String fileName,int reqWidth,int reqHeight)
	{
		Bitmap bitmap=null;
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(fileName, options);
		options.inSampleSize=GetSampleSize(options.outWidth,options.outHeight,reqWidth,reqHeight);
		options.inJustDecodeBounds=false;
		bitmap=BitmapFactory.decodeFile(fileName, options);
		return bitmap;		
	}
	/**
	 * Scales by the shorter side. For example, 4000x3000 with a requested 180x180 gives
	 * round(3000/180) = 17; an image within the requested size returns 1.
	 */
	public static int GetSampleSize(int outWidth,int outHeight,int reqWidth,int reqHeight)
	{
		int inSampleSize=1;
		int width=outWidth;
		int height=outHeight;
		if(width>reqWidth||height>reqHeight)
		{
		  if(width>height) inSampleSize=Math.round(((float)height/reqHeight));
		  else inSampleSize=Math.round(((float)width/reqWidth));
		}
		return inSampleSize;
	}
	 //根据指定的图像路径和大小来获取缩略图
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		bitmap =BitmapFactory.decodeFile(imagePath, options); 
		options.inJustDecodeBounds = false; // 设为 false
		// 计算缩放比
		int h =options.outHeight; 
		int w = options.outWidth; 
		// A non-positive requested size means the image's own width or height.
		if(width<=0) width=w;
		if(height<=0) height=h;
		// For example, a 4000x3000 image at 180x180 gives 22 and 16, so be = 16. The smaller ratio
		// keeps both decoded sides at least the requested size before extractThumbnail
		// centre-crops.
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) be = beWidth;
		else be = beHeight;
		// A ratio of 0 means the image is smaller than requested, so it is decoded at full size.
		if (be <= 0) be = 1;
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// Null when the video yields no frame.
		if(bitmap==null) return null;
		System.out.println("w"+bitmap.getWidth());
		System.out.println("h"+bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	public void Destoy()
	{
		// Loader threads see this only at the top of their loop, so each finishes its current
		// decode first.
		running=false;
	}
	synchronized ImageSlot nextSlotToLoad()
	{
	  // The window is rebuilt only when getView has moved currentPosition since the last rebuild.
	  if(currentPosition!=lastLoadedPosition)
	   {
		lastLoadedPosition=currentPosition;	  
		// The window is centred on the position and at most slotCount wide. For example, with
		// slotCount 84 and position 100, it covers 58 up to 142, clamped to the list size.
		windowStart=lastLoadedPosition-slotCount/2;
		if(windowStart<0) windowStart=0;
		windowEnd=windowStart+slotCount;
		if(windowEnd>filePaths.size()) windowEnd=filePaths.size();
		for(int i=windowStart;i<windowEnd;i++)
		{
			// The window spans at most slotCount consecutive indexes, so no two of them share a
			// slot.
			int j=i%slotCount;
			if(slots[j].index!=i)
			{
				// Claiming the slot now lets the handler reject any earlier decode still in flight
				// for this slot.
				slots[j].index=i;
				ImageSlot lastSlot=new ImageSlot();	
				lastSlot.slot=j;
				lastSlot.index=i;
				System.out.println("TEST_ADD0:"+i+"  "+j);
				int count=pendingSlots.size();
				if(count>0)
				{
				  // Searches back from the tail for the insertion point by index.
				  int k=count-1;
				  while(k>0&&pendingSlots.get(k).index>i) k--;
				  pendingSlots.add(k+1, lastSlot);
				}
				else
					pendingSlots.add(lastSlot);			
			}
			else
			{
				System.out.println("TEST_ADD1:"+i+"  "+j);
			}
		}
	   }
	  if(pendingLoads>16) return null;
	  if(pendingSlots.isEmpty()) return null;

	  // Prefers queued entries no earlier than one page plus four before the position. For
	  // example, position 100 with pageSize 28 gives 68.
	  int minIndex=(currentPosition-pageSize-4);
	  if(minIndex<0) minIndex=0;
	  int i=0;
	  for(i=0;i<pendingSlots.size();i++)
	  {
		  ImageSlot slot=pendingSlots.get(i);
		  // Entries that fell out of a rebuilt window are dropped here.
		  if(slot.index<windowStart||slot.index>=windowEnd)
		  {
			  pendingSlots.remove(i);
			  System.out.println("TEST_DEL:"+slot.index+"  "+slot.slot);
		  }
		  else if(slot.index>=minIndex) break;
	  }
	  if(pendingSlots.isEmpty()) return null;
	  // If nothing lies at or after minIndex, the first remaining entry is taken.
	  if(i>=pendingSlots.size()) i=0;
	  ImageSlot slot=pendingSlots.get(i);
	  pendingSlots.remove(i);
	  System.out.println("TEST_ADD2:"+slot.index+" Last:"+currentPosition+" page:"+pageSize);
	  return slot;	  
	}
	public void SetSelectedListener(OnSelectedImageListener listener) {
		selectedListener = listener;
	}
	public void SetDefultBmp(Bitmap bmp)
	{
		this.defaultBitmap=bmp;
	}

	/**
	 * Files are taken in reverse of the order listFiles returns. fType is matched as a suffix, and
	 * an empty filter accepts every name. A missing directory leaves the list empty and returns 0.
	 * Synchronized with the loader threads; the slots, the queue and the window start over, so the
	 * new files are queued.
	 */
	public synchronized int UpdateList(String fPath, String fType,String filter) {
		filePaths.clear();
		for(ImageSlot slot:slots) slot.index=-1;
		pendingSlots.clear();
		windowStart=windowEnd=lastLoadedPosition=0;
		// Differing from lastLoadedPosition 0 forces the next nextSlotToLoad call to rebuild the
		// window.
		currentPosition=-1;
		File file = new File(fPath); 
		 File[] files = null;
		 if (file.exists()) files =file.listFiles(); 
		  
		 if(files!=null) {
		 for(int i=files.length-1;i>-1;i--) {
			String filePath=files[i].getPath();
			if(!files[i].isFile()) continue;
			if(!filePath.endsWith(fType)) continue;
			if(!filter.equals("")&&!files[i].getName().contains(filter))  continue;
			filePaths.add(filePath);
		 }
		 }		 
		notifyDataSetChanged();
		if(filePaths.size()>0) views[0].setTag(filePaths.get(0));
		return filePaths.size();
	}
	@Override
	public int getCount() {
		return filePaths.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	int windowStart=0;
	int windowEnd=0;
	int lastLoadedPosition=0;
	int currentPosition=-1;
	
	/**
	 * Names ending in neither .bmp nor .jpg get their last three characters replaced, so a.mp4
	 * becomes a.jpg. position must be within the list.
	 */
	String getFilePath(int position)
	{
		String filePath=filePaths.get(position);			
		if(!filePath.endsWith(".bmp")&&!filePath.endsWith(".jpg"))
		{
			filePath=filePath.substring(0,filePath.length()-3)+"jpg";
		}
		return filePath;
	
	}	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		System.out.println("TEST_AA:"+position);
		// convertView is ignored: positions that share p % slotCount get the same View object.
		View view=views[position%slotCount];
		view.setOnClickListener(this);
		// Any non-zero position recentres the load window on the next loader poll; position 0
		// never does.
		if(position!=0) currentPosition=position;
		return view;
	}
	void selectImage(ImageView imageView)
	{
	    // Alpha 196 out of 255 marks the image as selected.
	    imageView.setAlpha(selectedAlpha);
		if(selectedListener!=null) selectedListener.OnSelectedImage(imageView);
	}
	@Override
	public void onClick(View v) {
		selectImage(imageProvider.GetImageView(v));		
	}
}
