/*
 * Loads bitmaps for ImageViews through a memory cache, a file cache and a shared thread pool.
 * addTask checks the memory cache by the request's url first. On a miss, or when a refresh is
 * forced, it tags the view with the request and parks the view in taskMap. Unless lock() has
 * paused loading, doTask then submits every parked view to the pool. Each pool task reads the file
 * cache via getBitmap and posts the result to a TaskHandler, which sets the bitmap only if the
 * view still carries the same request and then forwards it to the caller's Handler.
 */
package com.caltador.custom.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.caltador.custom.MyApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
  /**
   * These values are stored in picType.type and come back as Message.what with each result; file
   * and apk hits are shown as is, while head hits are scaled and framed.
   */
  public static final int TYPE_HEAD = 0;
  public static final int TYPE_FILE = 1;
  public static final int TYPE_APK = 2;
  private static ImageLoader instance;
  private ExecutorService executorService;
  private ImageMemoryCache memoryCache;
  private ImageFileCache fileCache;
  private Map<String, ImageView> taskMap;
  /**
   * When false, addTask still queues requests but does not start them; unlock() later starts
   * everything that was queued.
   */
  private boolean allowLoad = true;
  private Object waitObject = new Object();

  public static Point screenSize;

  private ImageLoader()
  {
    int cpuNums = Runtime.getRuntime().availableProcessors();
    // There is one thread more than the core count, and every file-cache read runs here, so at
    // most cpuNums + 1 loads run at once.
    this.executorService = Executors.newFixedThreadPool(cpuNums + 1);
    this.memoryCache = new ImageMemoryCache();
    this.fileCache = new ImageFileCache();
    this.taskMap = new HashMap();
    // This public static stays null until getInstance has built the loader once.
    screenSize = PublicFunction.getDisplayMetrics();
  }

  /**
   * Synchronized so that two threads making the first call still create only one loader.
   */
  public static synchronized ImageLoader getInstance()
  {
    if (instance == null)
    {
      LogUtil.i("gwtest", "no ImageLoader instance");
      instance = new ImageLoader();
    }

    return instance;
  }

  public synchronized void restore()
  {
    this.allowLoad = true;
  }

  public synchronized void lock()
  {
    this.allowLoad = false;
  }

  /**
   * Unlike restore(), this also starts every request that was queued while loading was locked.
   */
  public void unlock()
  {
    restore();
    doTask();
  }

  public void addAPKPhotoTask( String apkUrl, ImageView img )
  {
    picType data = new picType();
    data.type = TYPE_APK;
    data.fileName = apkUrl;
    int slash = apkUrl.lastIndexOf( '/' );
    if ( slash > 0 )
    {
      data.fileName = apkUrl.substring( slash + 1 );
    }
    data.url = apkUrl;
    data.update = false;
    addTask(data, img);
  }

  public void addPhotoTask(String iconUrl, ImageView img)
  {
    picType data = new picType();
    data.type = TYPE_FILE;
    data.fileName = iconUrl;
    // Same file-name rule as addAPKPhotoTask.
    int slash = iconUrl.lastIndexOf( '/' );
    if ( slash > 0 )
    {
      data.fileName = iconUrl.substring( slash + 1 );
    }
    data.url = iconUrl;
    data.update = false;
    addTask(data, img);
  }

  public void addHeadPhotoTask(String personID, long lastUpdateTime, Handler handler, ImageView img)
  {
    // A request with an empty id, a zero update time or no SD path is dropped, and the view is
    // left untouched.
    if (("".equals(personID)) || (lastUpdateTime == 0L) || ("".equals(PublicFunction.getSDPath())))
    {
      return;
    }

    picType data = new picType();
    data.type = TYPE_HEAD;
    data.fileName = personID;
    data.lastUpdateTime = lastUpdateTime;

    data.handler = new WeakReference<Handler>(handler);
    // The update time is part of the key: id 7 at time 100 maps to "<icon path>7_100". A newer
    // time therefore misses both caches instead of reusing the old picture.
    data.url = PublicFunction.getPersonIconPath() + data.fileName + "_" + data.lastUpdateTime;
    data.update = false;
    addTask(data, img);
  }

  public void addHeadPhotoTask(String personID, int lastUpdateTime, Handler handler, ImageView img, boolean update)
  {
    if (("".equals(personID)) || ("".equals(PublicFunction.getSDPath())))
    {
      return;
    }

    picType data = new picType();
    // In this overload the int argument is kept in pic_type and never enters the key. The key is
    // <files dir>/<id>.jpg, so only update=true forces a fresh load.
    data.pic_type = lastUpdateTime;
    data.type = TYPE_HEAD;
    data.fileName = personID;

    data.handler = new WeakReference<Handler>(handler);
    data.url = MyApplication.mContext.getFilesDir().getAbsolutePath() + File.separator + data.fileName + ".jpg";
    data.update = update;
    addTask(data, img);
  }

  private Bitmap getBigBitmap(Bitmap src)
  {
    // Scales proportionally so the width becomes dip2px(183) pixels. For example, if that is 549
    // and the source is 366x244, the scale is 1.5 and the result is 549x366.
    int desWidth = PublicFunction.dip2px(183);
    float scale = (float) desWidth / src.getWidth();
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  }

  @SuppressLint({"NewApi"})
  private void addTask(picType data, ImageView img)
  {
    // Memory hits are applied synchronously on the caller's thread, and no task is queued for
    // them.
    Bitmap bitmap = this.memoryCache.getBitmapFromCache(data.url);
    if ((bitmap != null) && (!data.update))
    {
      LogUtil.i( "gwtest", "exists in memoryCache" );
      if ( ( data.type == TYPE_FILE ) || ( data.type == TYPE_APK ) )
      {
        img.setImageBitmap(bitmap);
      }
      else
      {
        // Head photos get a white 10px frame around the scaled image
        Bitmap thumbnail = Bitmap.createBitmap( getBigBitmap( bitmap ).getWidth() + 20, getBigBitmap( bitmap ).getHeight() + 20, Bitmap.Config.ARGB_8888);
        // With the 549x366 example the canvas is 569x386, because the scaled image is drawn at
        // (10,10).
        Canvas canvas = new Canvas(thumbnail);
        canvas.drawColor(Color.WHITE);
        Paint bPaint = new Paint();
        canvas.drawBitmap(getBigBitmap(bitmap), 10.0F, 10.0F, bPaint);
        canvas.save();
        img.setImageBitmap(thumbnail);
        // Head hits return here, so the queueing test below only sees head requests on a miss or a
        // forced update.
        return;
      }

    }

    // File and apk hits fall through to here but fail this test, so only misses, forced updates
    // and head requests are queued.
    if (((data.update) || (bitmap == null)) || (data.type == TYPE_HEAD))
    {
      synchronized (this.taskMap)
      {
        // The tag is the current request, and TaskHandler compares against it to drop results for
        // a view that has since been given another request.
        img.setTag(data);
        // The map is keyed by the view's hash, so a second request for the same view before doTask
        // runs replaces the first instead of loading both.
        this.taskMap.put(Integer.toString(img.hashCode()), img);
      }

      if (this.allowLoad)
        doTask();
    }
  }

  private void doTask()
  {
    synchronized (this.taskMap)
    {
      // Runs with taskMap locked, so an addTask on another thread waits until every parked view
      // has been submitted and the map cleared.
      Collection c = this.taskMap.values();
      Iterator t = c.iterator();
      while (t.hasNext())
      {
        ImageView img = (ImageView)t.next();
        if ((img != null) && (img.getTag() != null))
        {
          LogUtil.i("gwtest", img.getTag() + " is on background running");
          loadImage((picType)img.getTag(), img);
        }
      }

      // Clearing after submission means each parked request is started exactly once.
      this.taskMap.clear();
    }
  }

  private void loadImage(picType data, ImageView img)
  {
    // The TaskHandler is built here on the calling thread, so results from the pool are delivered
    // to that thread's Looper.
    this.executorService.submit(new TaskWithResult(new TaskHandler(data, img), data));
  }

  /**
   * Runs on a pool thread. A forced update skips the file cache and returns null, so no message is
   * posted. A head miss is not added to the memory cache; other results are added under data.url.
   */
  private Bitmap getBitmap(Handler handler, picType data)
  {
    Bitmap bitmap = null;

    if (!data.update)
    {
      bitmap = this.fileCache.getImage(data);
    }

    if ((data.update) || ((bitmap == null) && (data.type == TYPE_HEAD)))
    {
      LogUtil.i("getest", "update head image");
      LogUtil.e( "caik", "++++++++++++++++++++++" );

    }
    else
    {

      this.memoryCache.addBitmapToCache(data.url, bitmap);
    }

    LogUtil.e( "caik", (bitmap == null) + "" );
    return bitmap;
  }

  public void clearCache()
  {
    this.memoryCache.clearCache();
  }

  /**
   * A plain request record that defines no equals, so TaskHandler compares it by identity with the
   * object stored as the view's tag.
   */
  class picType
  {
    int type;
    String fileName;
    String url;
    /**
     * Held weakly so that a queued request does not keep the caller's Handler alive.
     */
    WeakReference<Handler> handler;
    long lastUpdateTime;
    Object lockStatus;
    boolean update;
    int pic_type;

    picType()
    {
    }
  }

  private class TaskHandler extends Handler
  {
    ImageLoader.picType data;
    /**
     * Held weakly so a pending load does not keep a discarded view alive; once the reference is
     * cleared, handleMessage ignores the result.
     */
    protected WeakReference<ImageView> img;

    public TaskHandler( ImageLoader.picType data, ImageView views )
    {
      this.img = null;
      this.data = data;
      this.img = new WeakReference( views );
    }

    @Override
    @SuppressLint({"NewApi"})
    public void handleMessage( Message msg )
    {
      // Both checks are needed: the view may have been collected, or reused for a newer request
      // whose tag is a different picType.
      if ( ( this.img.get() != null ) && ( this.data.equals( this.img.get().getTag() ) ) )
      {
        this.img.get().setImageBitmap( (Bitmap) msg.obj );
        // Pass the result on to the caller's handler while it is still alive
        if ( ( this.data.handler != null ) && ( this.data.handler.get() != null ) )
        {
          LogUtil.i( "gwtest", "handler is no null" );
          Handler handler = this.data.handler.get();
          Message m = handler.obtainMessage();
          // The copy carries the type in what and the bitmap in obj; a fresh message is obtained
          // because msg is still being dispatched to this handler.
          m.what = msg.what;
          m.arg1 = msg.arg1;
          m.obj = msg.obj;
          m.sendToTarget();
        }
        else
        {
          LogUtil.i( "gwtest", "handler is null" );
        }
      }
    }
  }

  private class TaskWithResult implements Callable<String>
  {
    private Handler handler;
    private ImageLoader.picType data;

    public TaskWithResult(Handler handler, ImageLoader.picType data)
    {
      this.data = data;
      this.handler = handler;
    }

    @Override
    public String call() throws Exception {
      Message msg = new Message();
      // msg.what carries data.type; a null bitmap posts nothing, so the view keeps its current
      // image.
      msg.what = data.type;
      msg.obj = getBitmap(handler, data);
      if (msg.obj != null)
        handler.sendMessage(msg);
      return data.url;
    }
  }
}
