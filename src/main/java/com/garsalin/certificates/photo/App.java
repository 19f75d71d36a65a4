/*
 * Application subclass that stores itself in a static field during onCreate and sets up the
 * swipe-back manager, AppUtils and the LitePal database there. Other code reaches the app context
 * and its cache and picture folders through it.
 */
package com.garsalin.certificates.photo;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.garsalin.certificates.photo.util.AppUtils;
import com.garsalin.certificates.photo.util.FileUtils;

import java.io.File;

import org.litepal.LitePal;

public class App extends Application
{


    private static App instance;

    public static App getContext()
    {
        return instance;
    }


    public String getCacheDirPath() {
        File dir = getExternalCacheDir();
        // 外部缓存目录不可用时使用内部缓存目录
        if (dir == null || !dir.exists()) {
            dir = getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex right after the base context is attached, before onCreate runs, so
        // classes in secondary dex files can load.
        androidx.multidex.MultiDex.install(this);
    }


    /**
     * 图片保存目录
     */
    public String getPicturesPath() {
        // Builds the path as the public Pictures directory plus "/" and the app name, and calls
        // ensureDir on it before returning the path.
        String prefix = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.ensureDir(prefix));
        return prefix;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        QMUISwipeBackActivityManager.init(this);
        //初始化工具类
        AppUtils.init(this);
        LitePal.initialize(this);
    }
}
