/*
 * Makes real processes on this Linux machine look like running Android apps to code under
 * Robolectric. start creates the app's data directory and a bash process named after the package
 * that holds a chosen amount of memory. install registers the package in Robolectric's package
 * manager. ProcessActivityManager answers memory queries and background kills from /proc, so the
 * app's own scans see these processes. Call stopAll after each use: it is the only place the
 * processes are ended and the created directories removed.
 */
package com.calmenix.booster;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Running apps as Android shows them, on this machine's /proc: a process whose command line is the
 * package name (as zygote names an app's process), the app's /data/data directory, and the package
 * installed in the package manager. The processes are shells waiting on their input, holding a
 * string of the asked size, so each app has its own private dirty memory.
 */
public class RunningApps {

    /**
     * Every process start launched, in start order; stopAll force-ends each one whether or not it
     * is still alive.
     */
    private final List<Process> processes = new ArrayList<>();
    /**
     * Only directories makeDirs itself created, parents before children, so deleting them in
     * reverse removes children first; directories that already existed are never recorded and so
     * never deleted.
     */
    private final List<File> createdDirs = new ArrayList<>();

    /** Starts the app's process, holding about the given kB, with its data directory. */
    public Process start(String packageName, int kiloBytes) throws Exception {
        makeDirs(new File("/data/data/" + packageName));
        // The outer bash execs a second bash whose argv[0] is the package name, so
        // /proc/<pid>/cmdline starts with the package name followed by NUL, which processName
        // reads; without exec -a the name would be bash.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " bash").start();
        processes.add(process);
        Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // With kiloBytes 2000, printf pads an empty string to width 2048000 and keeps it in the
        // variable held, then prints ready once the memory is written; the shell then waits on its
        // still-open input and stays alive.
        in.write("printf -v held '%*s' " + kiloBytes * 1024 + " ''; echo ready\n");
        in.flush();
        // Blocks until the first output line; if the shell dies first, readLine gives null and the
        // check below throws. The writer is left open because closing the input would give bash
        // end of file and end the process.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IllegalStateException("app process " + packageName + " did not start");
        }
        return process;
    }

    /** Installs the package in the device's package manager. */
    public static void install(String packageName, String label, boolean systemApp) {
        // Only the fields the package manager needs to list the app; loadLabel returns
        // nonLocalizedLabel when it is set, and FLAG_SYSTEM is set only for systemApp.
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Ends the processes still running and removes the directories made for them. */
    public void stopAll() {
        for (Process process : processes) {
            process.destroyForcibly();
        }
        // File.delete fails on a non-empty directory and its result is not checked here, so the
        // reverse order is what lets parents go after their children.
        for (int i = createdDirs.size() - 1; i >= 0; i--) {
            createdDirs.get(i).delete();
        }
    }

    /**
     * Recursive: missing ancestors are made first. With /data present but /data/data missing, it
     * records /data/data and then /data/data/<package>; the recursion ends at the first existing
     * ancestor, at the latest the root.
     */
    private void makeDirs(File dir) {
        if (!dir.exists()) {
            makeDirs(dir.getParentFile());
            if (!dir.mkdir()) {
                throw new IllegalStateException("cannot create " + dir + " (the test runs as root)");
            }
            createdDirs.add(dir);
        }
    }

    /** The process's private dirty memory in bytes, as the kernel counts it. */
    public static long privateDirty(long pid) {
        try {
            // The rollup line looks like "Private_Dirty:     2100 kB"; splitting on whitespace
            // puts 2100 at index 1, and times 1024 gives 2150400 bytes. A process that has ended
            // has no file, so the IOException is rethrown unchecked.
            for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/smaps_rollup"))) {
                if (line.startsWith("Private_Dirty:")) {
                    return Long.parseLong(line.split("\\s+")[1]) * 1024;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no Private_Dirty for " + pid);
    }

    /** The process name Android would show: its command line up to the first NUL. */
    private static String processName(File procDir) {
        try {
            // cmdline holds the arguments separated by NUL; a process whose file cannot be read
            // gets the empty name.
            String cmdline = new String(Files.readAllBytes(new File(procDir, "cmdline").toPath()), StandardCharsets.UTF_8);
            int end = cmdline.indexOf('\0');
            return end < 0 ? cmdline : cmdline.substring(0, end);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The device's answers that Robolectric leaves out: the memory of running processes and the
     * killing of a package's background processes, both on this machine's processes.
     */
    @Implements(ActivityManager.class)
    public static class ProcessActivityManager extends ShadowActivityManager {

        /**
         * Only otherPrivateDirty is filled, in kB from the byte count, so getTotalPrivateDirty,
         * which adds the dalvik, native and other parts, equals the kernel's figure; a pid without
         * a readable smaps_rollup makes the whole call throw.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPrivateDirty = (int) (privateDirty(pids[i]) / 1024);
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // The base shadow's handling of the call still runs before the real processes are
            // ended.
            super.killBackgroundProcesses(packageName);
            File[] procDirs = new File("/proc").listFiles();
            for (File procDir : procDirs) {
                // Only all-digit entries under /proc are processes; a name equal to the package,
                // or starting with the package and a colon as Android names an app's extra
                // processes, is matched. destroy asks for normal termination, and ProcessHandle.of
                // is empty when the process is already gone.
                String name = procDir.getName().matches("\\d+") ? processName(procDir) : "";
                if (name.equals(packageName) || name.startsWith(packageName + ":")) {
                    ProcessHandle.of(Long.parseLong(procDir.getName())).ifPresent(ProcessHandle::destroy);
                }
            }
        }
    }
}
