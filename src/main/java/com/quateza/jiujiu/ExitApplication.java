/*
 * Keeps a list of open activities in the order they were added, so the last one can be read as the
 * top and all of them can be finished at once. Callers share one object from getInstance and must
 * call addActivity and removeActivity themselves to keep the list current.
 */
package com.quateza.jiujiu;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application{
    private static ExitApplication instance;
    private List<Activity> activityStack = new LinkedList<>();
    private ExitApplication() {
    }

    public static ExitApplication getInstance() {
        if(instance == null){
            instance = new ExitApplication();
        }
        return instance;
    }

    public Activity getTopActivity() {
        try {
            // An empty list makes get(-1) throw, and the catch turns that into a null result.
            return activityStack.get(activityStack.size() - 1);
        } catch (Exception e) {

            return null;
        }
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭当前应用所有的Activity
     */
    public void finishAll() {
        // Loops over a snapshot after clearing the shared list, so removeActivity calls made while
        // activities finish cannot change the list being iterated.
        List<Activity> copy = new LinkedList<>();
        for (Activity activity : activityStack) {
            copy.add(activity);
        }
        activityStack.clear();
        for(Activity activity : copy){
            try{
                activity.finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        copy.clear();
    }

    public int getActivityCount() {
        return activityStack.size();
    }
}
