/*
 * Shows image and video files as a list of day groups, one row per four thumbnails, with a title
 * over the first row of each day. AddItem files each path into a newest-first item list and a
 * matching newest-first group list, and getCount and getView turn groups into rows. Thumbnail
 * views come from a fixed pool indexed by item position modulo the pool size. Two loader threads
 * take queued tasks near the last requested position, decode each file and post the bitmap to a
 * UI-thread handler. The handler shows the bitmap only if the slot still holds that item. The
 * dayGroups lock guards both lists, and the adapter's own lock guards the task maps and the load
 * window.
 */
package com.xm.ui.widget.XImages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.PathUtils;
import com.utils.XUtils;
import com.xm.ui.base.APP;

import demo.xm.com.libxmfunsdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each row holds one GridView whose adapter draws up to four items, starting at the row's first
 * item index.
 */
@SuppressLint("UseSparseArrays")
public class XImagesListAdapter extends BaseAdapter {
    Context mContext;
    IImagesAdapter imagesAdapter;
    LayoutInflater mInflater;
    ListView mListView;
    static String cachePath;
    /**
     * Shared by every loader thread; setting it false ends each thread's loop once its current
     * pass finishes.
     */
    boolean mRunning = true;
	Handler mHandler;
	int poolSize = 0;
	/**
	 * Pool slot for item position p is itemPool[p % poolSize], so positions one pool length apart
	 * share a view.
	 */
	ImageTask[] itemPool = null;
	int pageCount = 0;
	int pendingCount = 0;
	/**
	 * The load window [mStartPosition, mEndPosition) of item indexes is recomputed in takeNextTask
	 * whenever the requested position moves.
	 */
	int mStartPosition = 0;
	int mEndPosition = 0;	
	/**
	 * Starts different from lastRequestPosition, so the first takeNextTask call computes a window.
	 */
	int requestPosition = -1;
	int lastRequestPosition = 0;
	int thumbSize = 180;
	int thumbDecodeSize = 180;
	Bitmap defBitmap = null;
	List<DayGroup> dayGroups = new ArrayList<DayGroup>();
	List<XImagesItemData> items = new ArrayList<XImagesItemData>();
    ThumbnailLoader[] loaders = new ThumbnailLoader[2];
    List<RowHolder> rowHolders = new ArrayList<RowHolder>();
    /**
     * Tasks waiting for a loader, keyed by item index; loadingTasks holds those a loader has taken
     * but whose result the handler has not yet handled.
     */
    Map<Integer, ImageTask> mTasks = new HashMap<Integer,ImageTask>();
    // 正在处理的图片
	@SuppressLint("UseSparseArrays")
	Map<Integer, ImageTask> loadingTasks = new HashMap<Integer,ImageTask>();

	class ThumbnailLoader extends Thread {
		Handler mHandler = null;
		
		public ThumbnailLoader(Handler handler) {
			mHandler = handler;
		}
		
		public void startWorker() {
			this.start();
		}

		public void run() {
			ImageTask task;
			while (mRunning) {
				task = takeNextTask();
				if (task == null) {
					try {
						// No task queued: poll again after a short sleep rather than block.
						Thread.sleep(4);
					} catch (InterruptedException e) {
					}
					continue;
				}
				// The path was taken with the task, so Clear or RemoveItem cannot pull the item
				// from under this thread.
				String path = task.mPath;
				// Only absolute paths to existing files are decoded; anything else, or a failed
				// decode, falls back to defBitmap, which stays null until SetDefBitmap is called.
				if (path.startsWith("/") && new File(path).isFile()) {
					task.bitmap = getThumbnail(cachePath, path, thumbDecodeSize, thumbDecodeSize);
				}
				if (task.bitmap == null) {
					task.bitmap = defBitmap;
				}
				pendingCount ++;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = task;
				// The result goes to the handler's thread, which decides whether the slot still
				// wants it.
				mHandler.sendMessage(msg);
			}
        }
	}

	class RowHolder {
        int mPosition;
        TextView mTextView;
        View lineView;
        GridView gridView;
        XImagesGridViewAdt gridAdapter;
	
        public RowHolder() {
            gridAdapter = null;
        }
		/**
		 * A recycled row keeps its grid adapter, so only the first bind of a holder creates one,
		 * with four columns and the computed thumbnail size.
		 */
		public void bind(int position, TextView textView, View line, GridView grid) {
			mPosition = position;
			mTextView = textView;
			lineView = line;
			gridView = grid;
			if (gridAdapter == null) {
				gridAdapter = new XImagesGridViewAdt(gridView, XImagesListAdapter.this, mContext , 4, thumbSize);
			}
			gridView.setAdapter(gridAdapter);
        }
	}
	
	/**
	 * Serves both as a pool slot, holding the view and its shown bitmap, and as a queued or
	 * loading task. The handler compares the data references of the two to spot stale results.
	 */
	class ImageTask {
		View mView = null;
		Bitmap bitmap = null;
		Object data = null;
		String mPath = "";
		int slot = 0;
		int mPosition = 0;
	}

	/**
	 * Row fields are refreshed by getCount and findDayGroupByPosition; endRow is exclusive and
	 * itemOffset is the index in items of the group's first item.
	 */
	class DayGroup {
        public String mTitle;
        public int mCount;
        public int mDays;
        public int firstRow;
        public int endRow;
        public int itemOffset;
	}

	public XImagesListAdapter(Context context, View listView, IImagesAdapter imgAdapter) {
		mContext = context;
		imagesAdapter = imgAdapter;
		mInflater = LayoutInflater.from(context);
		mListView = (ListView)listView;
		mListView.setAdapter(this);
        cachePath = PathUtils.getAndroidPath(context);
        // Four thumbnails fit the width after margins; with a 1080-pixel width this gives
        // (1080-14)/4 = 266, and decoding uses 265.
        thumbSize = (APP.GetScreenWidth() - 10 - 2 * 2) / 4;
        thumbDecodeSize = thumbSize - 1;
        // Rows per screen height, rounded to the nearest row, times four; a 1920-pixel height
        // gives (1920+133)/266 = 7 rows, so 28 items, and a pool of 84.
        pageCount = (APP.GetScreenHeight() + thumbSize/2) / thumbSize * 4;
        poolSize = pageCount * 3;

        System.out.println("N_IMAGE_SIZE:" + poolSize);
        itemPool = (new ImageTask[poolSize]);
        for (int i=0; i < poolSize; i++) {
        	itemPool[i] = new ImageTask();
        	// Each slot keeps the same view for the adapter's lifetime; only its bitmap and bound
        	// item change.
        	itemPool[i].mView = imagesAdapter.NewView(context);
            itemPool[i].mView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
        }

		// Created without a looper argument, so it runs on the looper of the thread that builds
		// the adapter.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
				    pendingCount --;
					ImageTask task = (ImageTask)msg.obj;
					ImageTask current = itemPool[task.slot];
					// 待加载的图片已经更新
					if (current.data != task.data) {
					    releaseLoadingTask(task);
						return ;
					}
					ImageView view = imagesAdapter.GetImageView(current.mView);
					if (view != null) {
						if (current.bitmap != task.bitmap) {
							view.setImageBitmap(task.bitmap);
							if (current.bitmap != null) {
								// The shared default bitmap is never recycled, since other slots
								// may still show it.
								if (!current.bitmap.equals(defBitmap)) {
									current.bitmap.recycle();
								}
								current.bitmap = null;
							}
							current.bitmap = task.bitmap;
						}
						// The bitmap now belongs to the slot; clearing the task's reference keeps
						// releaseLoadingTask from recycling it.
						task.bitmap = null;
						System.gc();
					}

					releaseLoadingTask(task);
				}
			}
		};

		StartLoadThread();
	}

	/**
	 * Removes one item and decrements its group, dropping the group when it empties; row ranges
	 * are rebuilt on the next getCount.
	 */
	private void removeItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        
        XImagesItemData data = items.get(index);
        items.remove(index);
        DayGroup dg = data.parent;
        dg.mCount --;
        if (dg.mCount == 0) {
            dayGroups.remove(dg);
        }
	}

    /**
     * Linear search returning the first item with an equal path, or -1.
     */
    private int indexOfFilePath(String path) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).mFilePath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Replaces any existing file with a JPEG at quality 90; I/O failures are printed and not
	 * rethrown.
	 */
	public static void saveBitmap(Bitmap bitmap, String filename) {
        File f = new File(filename);
        if (f.exists()){
            f.delete();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }     
    }

    /**
     * 获取图片的缩略图
     */
    public static Bitmap getImageThumbnail(String cachePath, String path, int width, int height) {
        // Returns null for a path with no extension, no slash before the extension, or no file on
        // disk.
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        int slash = path.lastIndexOf('/', dot);
        
        if (slash == -1) {
            return null;
        }

        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        String ext = path.substring(dot, path.length());
        String folderPath = cachePath + File.separator;
        String filePath = path.substring(slash + 1, dot);
        filePath = folderPath + "ximages_temp/" + filePath + "_" + width + "_" + height + "_" + f.lastModified() + ".png";
        return getImageThumbnail2(path, width, height);
    }

    /**
     * 获取图片的缩略图 
     */
    public static Bitmap getImageThumbnail2(String imagePath, int width, int height) {
        if (imagePath == null) {
            return null;
        }

        Bitmap bitmap = null;
        // Reads only the image bounds first, so the sample size can be chosen before any pixels
        // are allocated.
        if (imagePath.endsWith(".mp4") 
        		|| imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg")
        		|| imagePath.endsWith(".bmp") || imagePath.endsWith(".png")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度
            options.inJustDecodeBounds = true;
            // 通过处理生成Bitmap对象，此时options.outWidth，options.outHeight为原来文件的某个属性值
            bitmap = BitmapFactory.decodeFile(imagePath, options);

            // inJustDecodeBounds设置为false后，就可以操作bitmap了。
            options.inJustDecodeBounds = false;
            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            if (width <= 0) {
                width = imgWidth;
            }
            if (height <= 0) {
                height = imgHeight;
            }

            // Sample size is the smaller of the two integer ratios, at least 1; a 4000x3000 image
            // at 265x265 gives min(15, 11) = 11, and the decoder may round it down to a power of
            // two.
            int widthScale = imgWidth / width;
            int heightScale = imgHeight / height;
            int scale = widthScale < heightScale ? widthScale : heightScale;
            scale = scale > 0 ? scale : 1;
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(imagePath, options);       
            // 获取剪切到的图片
            if (bitmap != null) {
                // Center-crops the sampled bitmap to exactly width by height and recycles the
                // larger one.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } else {
        	// Other file types get a thumbnail only if the callback maps them to a .jpg or .jpeg
        	// icon, which is then decoded the same way.
        	if (fileThumbnailCallback != null) {
        		String icoPath = fileThumbnailCallback.Thumbnail(imagePath);
        		if (icoPath.endsWith(".jpg") || icoPath.endsWith(".jpeg")) {
        			bitmap = getImageThumbnail2(icoPath, width, height);
        		}
        	}
        }
        return bitmap;        
    }

    public static Bitmap getThumbnail(String cachePath, String path, int width, int height) {
    	// Chosen by extension alone: .mp4 goes through the video frame path, everything else
    	// through the image path.
    	if (path.endsWith(".mp4")) {
			return getVideoThumbnail(cachePath, path, width, height, MediaStore.Images.Thumbnails.MINI_KIND);
    	}
    	return getImageThumbnail(cachePath, path, width, height);
    }

    /**
     * 获取视频的缩略图
     * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
     */
    static Bitmap getVideoThumbnail(String cachePath, String path, int width, int height, int kind) {
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        int slash = path.lastIndexOf('/', dot);
        
        if (slash == -1) {
            return null;
        }
        String ext = path.substring(dot, path.length());
        String folderPath = cachePath + File.separator;
        String filePath = path.substring(slash + 1, dot);
        filePath = folderPath + "ximages_temp/" + filePath + "_" + width + "_" + height + ".png";
        return createVideoThumbnail(path, width, height, kind);
    }

    static Bitmap createVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = null;
        // Takes a frame-based thumbnail of the requested kind, then crops it to the target size,
        // recycling the frame.
        bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    static IOnFileThumbnail fileThumbnailCallback = null;
    public static void SetOnFileTypeThumbnail(IOnFileThumbnail callback) {
    	fileThumbnailCallback = callback;
    }
    public int GetOnPageCount() {
        return pageCount;
    }
    
    /**
     * Views are returned in slot order, not item order.
     */
    public View[] GetShowItems() {
    	View[] items = new View[itemPool.length];
    	for (int i=0; i < itemPool.length; i++) {
    		items[i] = itemPool[i].mView;
    	}
        return items;
    }
    
    public List<XImagesItemData> GetItemsData() {
        return items;
    }

    /**
     * Each call creates and starts two new threads, replacing the references held in loaders.
     */
    public void StartLoadThread() {
        mRunning = true;
        for (int i=0; i<loaders.length; i++) {
            loaders[i] = new ThumbnailLoader(mHandler);
            loaders[i].startWorker();
        }
    }

    /**
     * Threads are not interrupted; each exits after finishing its current pass once it sees
     * mRunning false.
     */
    public void StopLoadThread() {
        mRunning = false;
        for (int i=0; i<loaders.length; i++) {
            if (loaders[i] != null) {
            	loaders[i] = null;
            }
        }
    }
    
    public ListView GetView() {
    	return mListView;
    }

    /**
     * Only the lists are emptied; pool views keep their bitmaps until Update clears them.
     */
    public void Clear() {
        synchronized(dayGroups) {
            dayGroups.clear();
            items.clear();
        }
    }
	
    /**
     * dateAndTime holds year, month, day, hour, minute and second in that order. The returned
     * value is the new item's index in items.
     */
    public int AddItem(String path,  int[] dateAndTime, Object obj) {
    	int ret = 0;
    	String dateStr = dateAndTime[0] + "/" + dateAndTime[1] + "/" + dateAndTime[2];
		int sec = dateAndTime[3]*60*60 + dateAndTime[4]*60 + dateAndTime[5];
		// Day key year*480 + month*40 + day orders days by date for calendar months and days,
		// since one year spans at most 12*40+31 = 511 < 480 + 41.
		int dateValue = dateAndTime[0]*40*12 + dateAndTime[1]*40 + dateAndTime[2];
		
    	synchronized(dayGroups) {
    		DayGroup dayGroup = null;
    		for (int i=0; i<dayGroups.size(); i++) {
    			dayGroup = dayGroups.get(i);
    			if (dayGroup.mDays == dateValue) {
    				break;
    			}
    			dayGroup = null;
    		}
    		if (dayGroup == null) {
    			dayGroup = new XImagesListAdapter.DayGroup();
    			dayGroup.mTitle = dateStr;
    			dayGroup.mDays = dateValue;

                // 日期分组按从新到旧排列
                ret = dayGroups.size();
    			for (int i=0; i<dayGroups.size(); i++) {
    				if (dayGroups.get(i).mDays <= dateValue) {
    	                ret = i;
    					break;
    				}
    			}
                dayGroups.add(ret, dayGroup);
    		}
    		dayGroup.mCount++;
    		
    		XImagesItemData data = new XImagesItemData();
    		data.mDays = dateValue;
    		// Seconds within a day are below 86400, so sorting by this value keeps each day's
    		// items together and in group order.
    		data.mSeconds = sec + data.mDays * 86400L;
    		data.mFilePath = path;
    		data.mUserObj = obj;
    		data.parent = dayGroup;
    		
    		ret = 0;
    		// 按时间找到合适的位置
    		for (int i=0; i<items.size() && items.get(i).mSeconds > data.mSeconds; i++) {
    		    ret = i + 1;
    		}
    		items.add(ret, data);
    	}
    	return ret;
    }
    
    /**
     * The lookup runs before the lock is taken; only the removal is locked.
     */
    public void RemoveItem(String path) {
        int pos = indexOfFilePath(path);
        if (pos != -1) {
            synchronized(dayGroups) {
                removeItemAt(pos);
            }
        }    
    }

    /**
     * Empties every slot and redraws the list.
     */
    public void Update() {
    	synchronized (this) {
            for (int i=0; i<itemPool.length; i++) {
            	clearBitmap(itemPool[i]);
            }
            XImagesListAdapter.this.notifyDataSetChanged();
            // Forces the next takeNextTask to recompute the window and reschedule visible items,
            // unless the requested position is itself -1.
            lastRequestPosition = -1;
    	}
    }

    /**
     * Reloads only the first pool slot bound to this path, and only if its position lies inside
     * the current window.
     */
    public void ImageUpdate(String path) {
    	synchronized (this) {
            for (int i=0; i<itemPool.length; i++) {
            	if (itemPool[i].mPath != null && itemPool[i].mPath.equals(path)) {
                	clearBitmap(itemPool[i]);
                	scheduleTask(itemPool[i].mPosition);
            		break;
            	}
            }
    	}
    }

    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap.
     */
    void clearBitmap(ImageTask item) {
		ImageView view = imagesAdapter.GetImageView(item.mView);
    	if (item.bitmap != null) {
            view.setImageBitmap(null);
        	if (!item.bitmap.equals(defBitmap)) {
        		item.bitmap.recycle();
        	}
        	item.bitmap = null;
    	}
    }

    /**
     * Returns the index of the first item of that day, which, with items sorted newest first, is
     * the day's newest item; -1 if none.
     */
    public int getDaysPosition(int[] dateAndTime) {
        int date = dateAndTime[0]*40*12 + dateAndTime[1]*40 + dateAndTime[2];
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).mDays == date) {
                return i;
            }
        }
        return -1;
    }

	@Override
	public int getCount() {
		int dayRows = 0;
		int dayIndex = 0;
		synchronized(this.dayGroups) {
			for (int i=0; i<this.dayGroups.size(); i++) {
				DayGroup dg = this.dayGroups.get(i);
				int rows = ( dg.mCount + 4 - 1 ) / 4;
				dg.firstRow = dayRows;
				dg.endRow = dg.firstRow + rows;
				dg.itemOffset = dayIndex;
				dayIndex += dg.mCount;
				dayRows += rows;
			}
		}
		return dayRows;
	}

	/**
	 * Walks the same layout as getCount and returns the group whose row range contains the
	 * position, or null past the last row.
	 */
	DayGroup findDayGroupByPosition(int position) {
		int dayRows = 0;
		int dayIndex = 0;

		// 先查找日期
		synchronized(this.dayGroups) {
			for (int i=0; i<this.dayGroups.size(); i++) {
				DayGroup dg = this.dayGroups.get(i);
				int rows = dayRows + ( dg.mCount + 4 - 1 ) / 4;
				if ( rows > position ) {
					dg.firstRow = dayRows;
					dg.endRow = rows;
					dg.itemOffset = dayIndex;
					return dg;
				}
				dayIndex += dg.mCount;
				dayRows = rows;
			}
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).mUserObj;
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("TEST_CC:" + position);
		RowHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_images, null);
            holder = new RowHolder();
            rowHolders.add(holder);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		DayGroup dg = findDayGroupByPosition(position);
        holder.bind(
        	position,
        	(TextView)convertView.findViewById(R.id.tvTitle),
        	convertView.findViewById(R.id.img_line),
        	(GridView)convertView.findViewById(R.id.gvImages)
        	);

        if (dg.firstRow != position) {
    		holder.mTextView.setVisibility(View.GONE);
    		holder.lineView.setVisibility(View.GONE);
        } else {
    		holder.mTextView.setVisibility(View.VISIBLE);
    		holder.lineView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(dg.mTitle);
        }

        // Adds a gap under the last row of each day group.
        if (dg.endRow - 1 == position) {
			convertView.setPadding(0, 0, 0, XUtils.dp2px(mContext, 6));
        } else {
			convertView.setPadding(0, 0, 0, 0);
        }

        // A group at itemOffset 12 with firstRow 5 and 9 items: last row 7 starts at 12 + 2*4 = 20
        // and shows 9 % 4 = 1 item.
        int firstItemIndex = dg.itemOffset + (position - dg.firstRow) * 4;
        int n = 4;
        if (position == dg.endRow - 1) {
        	if ( dg.mCount%4 > 0) {
        		n = dg.mCount % 4;
        	}
        }
        holder.gridAdapter.Update(firstItemIndex, n);
		return convertView;
	}

	/**
	 * Returns the pooled view for item index position + offset and records that index as the
	 * newest request for the loaders.
	 */
	public View getView(int position, int offset, View convertView, ViewGroup parent) {
		int index = position + offset;
		System.out.println("TEST_AA:" + position + "/" + offset + "/" + index);
		View view = itemPool[index%poolSize].mView;
		requestPosition = index;
		imagesAdapter.OnShow(view, items.get(index).mUserObj);
		return view;
	}
	
	/**
	 * Drops a loading task and frees any bitmap it still holds, unless that bitmap is the default
	 * one.
	 */
	void releaseLoadingTask(ImageTask task) {
        synchronized(this) {
            if (loadingTasks.containsKey(task.mPosition)) {
                if (task.bitmap != null) {
                    if (!task.bitmap.equals(defBitmap)) {
                        task.bitmap.recycle();
                    }
                    task.bitmap = null;
                }
                loadingTasks.remove(task.mPosition);
            }
        }
	}
	
	/**
	 * Ignores positions outside the window. Otherwise it rebinds the slot to this item and makes
	 * sure exactly one queued task exists for it.
	 */
	void scheduleTask(int position) {
		if (position >= mStartPosition && position < mEndPosition) {
			int slot = position % poolSize;
			ImageTask item = itemPool[slot];
			// 已经有加载
			if (item.mPosition == position && item.bitmap != null) {
				return;
			}
			item.mPosition = position;
			item.slot = slot;
			item.data = items.get(position);
			item.mPath = items.get(item.mPosition).mFilePath;
			// The loader threads call this too, and the view and its bitmap belong to the UI
			// thread, so they are cleared there, ahead of the new task's result.
			final ImageTask cleared = item;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					clearBitmap(cleared);
				}
			});

			// 是否已经在任务队列里
			if (mTasks.containsKey(position)) {
				ImageTask task = mTasks.get(position);
				task.slot = slot;
				task.mPosition = position;
				task.data = item.data;
				task.mPath = item.mPath;
				return;
			}
			
			// 是否已经在处理当中
			if (loadingTasks.containsKey(position)) {
				ImageTask task = loadingTasks.get(position);
				// 更新过?
				if (task.data == item.data) {
					return;
				}
				// 已经不是当前关注的图片，可以停止
				if (task.bitmap != null) {
					if (!task.bitmap.equals(defBitmap)) {
						task.bitmap.recycle();
					}
					task.bitmap = null;
				}
				loadingTasks.remove(position);
			}
			// The new task carries the item's path, so the loader does not read the items list.
			ImageTask task = new ImageTask();
			task.slot = slot;
			task.mPosition = position;
			task.data = item.data;
			task.mPath = item.mPath;
			task.bitmap = null;
			mTasks.put(position, task);
		}
	}
	
	/**
	 * Called by the loader threads under the adapter's lock; it refreshes the window when the
	 * request moved, then hands out one task.
	 */
	ImageTask takeNextTask() {
        synchronized(this) {
		    if (requestPosition != lastRequestPosition) {
			    lastRequestPosition = requestPosition;
			    // The window spans about one pool length centred on the request; with poolSize 84
			    // and request 100 it covers 58 to 138, capped at the item count.
			    mStartPosition = lastRequestPosition - poolSize/2;
			    if (mStartPosition < 0) {
			    	mStartPosition = 0;
			    }
			    // The items' lock keeps Clear and RemoveItem from shrinking the list while it is read.
			    synchronized(dayGroups) {
				    mEndPosition = mStartPosition + poolSize - 4;
				    if (mEndPosition > items.size()) {
					    mEndPosition = items.size();
				    }

				    for (int i=mStartPosition; i<mEndPosition; i++) {
					    scheduleTask(i);
				    }
			    }
		    }
		    
		    int position = 0;
		    // HashMap order is unrelated to position, so any in-window task may be returned first.
		    Iterator<Integer> iterator = mTasks.keySet().iterator();
		    while (iterator.hasNext()) {
			    position = iterator.next();
			    if (position >= mStartPosition && position <= mEndPosition) {
				    ImageTask task = mTasks.get(position);
				    mTasks.remove(position);
				    loadingTasks.put(position, task);
				    return task;
				}
				// Out-of-window tasks are discarded; the iterator is rebuilt because removing
				// through the map would break the current one.
				mTasks.remove(position);
				iterator = mTasks.keySet().iterator();
		    }
		    return null;
		}
	}

	/**
	 * Zero leaves the current default bitmap unchanged; otherwise the raw resource is decoded into
	 * the bitmap used for missing or failed thumbnails.
	 */
	public void SetDefBitmap(int rID) {
		if (rID != 0) {
			InputStream inputStream = mContext.getResources().openRawResource(rID); 
			BitmapDrawable drawable = new BitmapDrawable(inputStream); 
			defBitmap = drawable.getBitmap();
		}
	}
}
