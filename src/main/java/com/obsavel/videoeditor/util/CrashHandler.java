/*
 * Turns uncaught exceptions into text reports once init has installed it as the process-wide
 * default handler; init should run first so the context used for analytics is set. Each report is
 * built on a new thread, which sends it to analytics and the log and, when a Handler has been set,
 * posts it as a message. If the crashing thread is named main, another thread kills the process
 * about three seconds later; crashes on other threads are only logged.
 */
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
  
  /**
   * Sleeps 3000 ms, then kills its own process and exits with status 1; an interrupt only cuts the
   * wait short and the kill still happens.
   */
  private void killProcessDelayed(final Thread thread, final Throwable throwable)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        Looper.prepare();
        try
        {
          Thread.sleep(3000L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
        Looper.loop();
      }
    }.start();
  }
  
  private void reportCrash(final Thread thread, final Throwable throwable)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        Looper.prepare();
        StringBuilder report = new StringBuilder();
        report.append("At thread:").append(thread.getName()).append("\n");
        report.append("Exception cause:").append(throwable.getMessage());
        report.append("\nStack callback trace: \n");
        report.append(LogUtil.getStackTraceString(throwable));
        com.umeng.analytics.MobclickAgent.onEvent(CrashHandler.this.context, "UNEXCEPTIONMANAGER", report.toString());
        LogUtil.info("UnExceptionManager", report.toString());
        if (CrashHandler.this.handler != null)
        {
          Message message = Message.obtain();
          // The receiver tells crash reports apart by what == -1, with the report text in obj.
          message.what = -1;
          message.obj = report.toString();
          CrashHandler.this.handler.sendMessage(message);
        }
        // Only a crash on the thread named main ends the process; every other thread name leads to
        // a log line only.
        if (thread.getName().equals("main"))
        {
          CrashHandler.this.killProcessDelayed(thread, throwable);
        }
        else if (thread.getName().startsWith("AdWorker"))
        {
          LogUtil.info("Admob", "Admob Error");
        }
        else
        {
          LogUtil.info("Unkown", "Unknow Error threadName:" + thread.getName());
        }
        Looper.loop();
      }
    }.start();
  }
  
  public void init(Context context)
  {
    this.context = context;
    Thread.setDefaultUncaughtExceptionHandler(getInstance());
  }
  
  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }
  
  /**
   * Runs on the crashing thread and returns at once; the reporting work happens on the thread that
   * reportCrash starts.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    reportCrash(thread, throwable);
  }
}
