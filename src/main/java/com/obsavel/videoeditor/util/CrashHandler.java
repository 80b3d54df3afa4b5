package com.obsavel.videoeditor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obsavel.videoeditor.tool.LogUtil;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * The instance is created eagerly, so the null check in getInstance never fires.
   */
  private static CrashHandler instance = new CrashHandler();
  private Context context;
  private Handler handler = null;
  
  public static CrashHandler getInstance()
  {
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }
  
  private void killProcessDelayed(final Thread paramThread, final Throwable paramThrowable)
  {
    // Delays the kill by 3 s so the report thread can send and log first.
    new Thread()
    {
      @Override
      public void run()
      {
        // A Looper is prepared so Looper-based APIs can run on this thread; loop() is never
        // reached after exit.
        Looper.prepare();
        try
        {
          Thread.sleep(3000L);
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
        Looper.loop();
      }
    }.start();
  }
  
  private void reportCrash(final Thread paramThread, final Throwable paramThrowable)
  {
    // The report runs on a fresh thread because the crashing thread cannot be relied on.
    new Thread()
    {
      @Override
      public void run()
      {
        Looper.prepare();
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("At thread:").append(paramThread.getName()).append("\n");
        localStringBuilder.append("Exception cause:").append(paramThrowable.getMessage());
        localStringBuilder.append("\nStack callback trace: \n");
        localStringBuilder.append(LogUtil.getStackTraceString(paramThrowable));
        com.umeng.analytics.MobclickAgent.onEvent(CrashHandler.this.context, "UNEXCEPTIONMANAGER", localStringBuilder.toString());
        LogUtil.info("UnExceptionManager", localStringBuilder.toString());
        if (CrashHandler.this.handler != null)
        {
          Message localMessage = Message.obtain();
          // A what of -1 marks a crash message, with the report text in obj.
          localMessage.what = -1;
          localMessage.obj = localStringBuilder.toString();
          CrashHandler.this.handler.sendMessage(localMessage);
        }
        // Only a crash on the main thread ends the process; crashes on other threads are only
        // logged and the app keeps running.
        if (paramThread.getName().equals("main"))
        {
          CrashHandler.this.killProcessDelayed(paramThread, paramThrowable);
        }
        else if (paramThread.getName().startsWith("AdWorker"))
        {
          LogUtil.info("Admob", "Admob Error");
        }
        else
        {
          LogUtil.info("Unkown", "Unknow Error threadName:" + paramThread.getName());
        }
        // Loops forever, so this thread stays alive after the report.
        Looper.loop();
      }
    }.start();
  }
  
  public void init(Context paramContext)
  {
    this.context = paramContext;
    // Replaces any earlier default handler without chaining to it.
    Thread.setDefaultUncaughtExceptionHandler(getInstance());
  }
  
  public void setHandler(Handler paramHandler)
  {
    this.handler = paramHandler;
  }
  
  @Override
  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    reportCrash(paramThread, paramThrowable);
  }
}
