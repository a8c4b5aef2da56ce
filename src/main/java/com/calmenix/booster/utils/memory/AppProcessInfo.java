/*
 * Holds one running app's details as a scan result: its name, package, memory in bytes, CPU use,
 * process fields and flags. Instances sort by memory with the largest first, compare equal by
 * package name alone, and cross a Parcel carrying only the app name, memory size, package name and
 * system flag.
 */
package com.calmenix.booster.utils.memory;

import android.os.Parcel;
import android.os.Parcelable;

public class AppProcessInfo implements Parcelable , Comparable{
    public String appName;
    public long memorySize;
    public boolean enabled = true;
    public boolean systemApp;
    public String processName;
    public int pid;
    public int cpuUsage;
    public String packageName;
    public String userName;
    public String priority;
    public String niceValue;
    public boolean hasBootPermission;

    public AppProcessInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. Fields not in the parcel come back at their defaults, with enabled still true from
     * its initializer.
     */
    protected AppProcessInfo(Parcel in) {
        appName = in.readString();
        memorySize = in.readLong();
        packageName = in.readString();
        systemApp = in.readInt() == 1;
    }

    public static final Creator<AppProcessInfo> CREATOR = new Creator<AppProcessInfo>() {
        @Override
        public AppProcessInfo createFromParcel(Parcel in) {
            return new AppProcessInfo(in);
        }

        @Override
        public AppProcessInfo[] newArray(int size) {
            return new AppProcessInfo[size];
        }
    };

    /**
     * Orders by descending memory: 200 against 100 gives -1, so the larger entry comes first under
     * Collections.sort.
     */
    public int compareMemory(AppProcessInfo o) {
        if (this.memorySize > o.memorySize) {
            return -1;
        } else if (this.memorySize < o.memorySize) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeLong(memorySize);
        dest.writeString(packageName);
        // The boolean travels as an int, 1 for true, and the reading constructor treats only 1 as
        // true.
        dest.writeInt(systemApp ? 1 : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pid: ").append(pid)
          .append(", uid: ").append(userName)
          .append(", appName: ").append(appName)
          .append(", \nprocessName: ").append(processName);
        return sb.toString();
    }

    @Override
    public int compareTo(Object o) {
        return compareMemory((AppProcessInfo) o);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppProcessInfo) {
            AppProcessInfo anotherInst = (AppProcessInfo) obj;
            if (this.packageName.equals(anotherInst.packageName)) {
                return true;
            }
        }
        return false;
    }
}
