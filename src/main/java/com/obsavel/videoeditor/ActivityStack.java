/*
 * Keeps a static, process-wide stack of activities so code anywhere can finish one by its class.
 * addActivity must run before removeActivity or finishActivity, because the stack is only created
 * on the first add.
 */
package com.obsavel.videoeditor;

import android.app.Activity;

import java.util.Stack;

/**
 * 堆栈堆内activity管理
 * 
 */
public class ActivityStack {

    private static Stack<Activity> activityStack;
    private static ActivityStack instance;

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activityStack == null)
            activityStack = new Stack<>();
        activityStack.add(activity);
    }

    // 在堆栈中移除指定Activity
    public void removeActivity(Activity activity) {
        if (activity != null)
            activityStack.remove(activity);
    }

    /**
     * Removes and finishes only the first match. The break prevents a
     * ConcurrentModificationException from iterating on after the removal.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            // Matching uses exact class equality, so an instance of a subclass of cls is not
            // finished.
            if (activity.getClass().equals(cls)) {
                removeActivity(activity);
                activity.finish();
                break;
            }
        }
    }
}
