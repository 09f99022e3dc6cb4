/*
 * Tracks the app's live activities in one process-wide singleton. Each added activity goes into a
 * named group list and onto the front of a stack, so the front of the stack is the activity added
 * most recently. finishActivity and finishOthers scan every group; for each match they remove the
 * activity from the stack and from its group, call finish and decrement the count. getTopActivity
 * reads the stack front. A group list stays in the map even after it becomes empty.
 */
package com.sina.wabei;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * activity的管理工具类
 * 统一管理在App中的Activity
 */

public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    /**
     * Maps group name to activities; every added activity is also in activityStack, and removals
     * update both together.
     */
    private static final HashMap<String, ArrayList<Activity>> activityGroups = new HashMap<>();
    private static final LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Number of adds minus removals; an activity added twice counts twice.
     */
    private int activityCount;

    public static ActivityManager getInstance() {
        return instance;
    }

    private ActivityManager() {
    }

    /**
     * 关闭所有activity
     * 从集合中逐个移除,并finish,
     */
    public void finishAll() {
        finishOthers(null);
    }

    public void finishOthers(Activity except) {
        if (activityGroups.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ArrayList<Activity>> activityEntry : activityGroups.entrySet()) {
            ArrayList<Activity> value = activityEntry.getValue();
            if (null != value && !value.isEmpty()) {
                Iterator<Activity> iterator = value.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    // Identity comparison; with except null every tracked activity is finished,
                    // which is how finishAll works.
                    if (except != activity) {
                        // The activity leaves the stack and, through the iterator, its group
                        // before finish runs; iterator.remove keeps the group scan free of
                        // ConcurrentModificationException.
                        activityStack.remove(activity);
                        iterator.remove();
                        activity.finish();
                        activityCount--;
                    }
                }
            }
        }
    }

    public void addActivity(Activity activity) {
        String group = null;//未指定特定的组名称
        addActivityToGroup(group, activity);
    }

    /**
     * 添加activity到容器中按组管理
     *
     * @param groupName 组名称,为空时归入"other"组
     * @param activity 要管理的activity
     */
    public void addActivityToGroup(String groupName, Activity activity) {
        if (TextUtils.isEmpty(groupName)) {
            groupName = "other";
        }
        //根据所管理activity的组名称获取其从属activity对象集合
        ArrayList<Activity> activityList = activityGroups.get(groupName);
        if (activityList == null) {
            activityList = new ArrayList<>();
            activityGroups.put(groupName, activityList);
        }
        // Front insertion is what makes getTopActivity return the latest addition; adding the same
        // activity twice stores it twice in both lists.
        activityStack.addFirst(activity);
        activityList.add(activity);
        activityCount++;
    }

    /**
     * 根据指定的activity,关闭对应的activity
     *
     * @param activity 要关闭的activity
     */
    public void finishActivity(Activity activity) {
        if (activityGroups.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ArrayList<Activity>> activityEntry : activityGroups.entrySet()) {
            ArrayList<Activity> value = activityEntry.getValue();
            if (null != value && !value.isEmpty()) {
                Iterator<Activity> iterator = value.iterator();
                while (iterator.hasNext()) {
                    Activity managedActivity = iterator.next();
                    // Every group is searched and every matching entry is removed, so a duplicate
                    // add is fully cleared, with finish called once per entry.
                    if (managedActivity == activity) {
                        activityStack.remove(activity);
                        iterator.remove();
                        managedActivity.finish();
                        activityCount--;
                    }
                }
            }
        }
    }

    public Activity getTopActivity() {
        return activityStack.peekFirst();
    }
}
