/*
 * Application class that, when the splash screen's background load runs, sets the session's
 * initialize flag, sets up the image loader, starts the JavaLogic layer with the app cache
 * directory and starts JPush, then restores any saved user record. On exit it writes the current
 * user as JSON under "user_info" in shared preferences, or an empty string when nobody is logged
 * in. At the next start, a restore happens only if that stored value is non-empty. Static helpers
 * display images with shared options, and user icons get their own placeholder.
 */
package com.cn.obrenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.cn.obrenix.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tortalor.engine.ApplicationManager;
import com.tortalor.engine.core.extra.SplashScreen;
import com.tortalor.engine.util.AndroidUtil;

/**
 * describe:App
 */
public final class ObreNixApp extends ApplicationManager implements
        SplashScreen.SplashLoading {
    // 加载图片配置
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_default)
            .showImageOnFail(R.drawable.img_default).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    // 用户图标配置
    private static DisplayImageOptions touxiangOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.touxiang_default)
            .showImageOnFail(R.drawable.touxiang_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Uses the library defaults; init() calls this during background loading.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(context);
        ImageLoader.getInstance().init(configuration);
    }

    public static DisplayImageOptions getDefaultImageOptions() {
        return imageOptions;
    }

    @Override
    protected void doExit() {
        saveUserInfo();
    }

    private void saveUserInfo() {
        // Writing an empty string when logged out replaces any earlier saved user, so initUserInfo
        // skips the restore next time.
        String data = "";

        if (JavaLogic.nativeIsLogin()) {
            data = new Gson().toJson(JavaLogic.nativeGetUserInfo());
        }

        SharedPreferencesUtil.saveData(getApplicationContext(), "user_info", data);
    }

    @Override
    public void loadInBackground() {
        init();
    }

    /**
     * Restoring user info comes last, after JavaLogic.nativeInit has been given the cache
     * directory.
     */
    private void init() {
        ObreNixSession.initialize();

        // uil
        initImageLoader(getApplicationContext());
        // Java 逻辑层
        JavaLogic.nativeInit(AndroidUtil.getCacheDir(this).getAbsolutePath());

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        initUserInfo();
    }

    private void initUserInfo() {
        // getData returns Object; the "" default keeps the cast valid when nothing was saved.
        String data = (String)SharedPreferencesUtil.getData(getApplicationContext(), "user_info", "");

        if (!TextUtils.isEmpty(data)) {
            JavaLogic.nativeResetUserInfo(data);
        }
    }

    /**
     * Does nothing when there is no user info; otherwise shows the image at the user's path.
     */
    public static void loadUserIcon(ImageView userIcon) {
        BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
        if (null != info) {
            loadUserIcon(userIcon, info.path);
        }
    }

    public static void loadUserIcon(ImageView userIcon, String url) {
        // A null view is ignored rather than passed to the loader.
        if (null != userIcon) {
            ImageLoader.getInstance().displayImage(url, userIcon, touxiangOptions);
        }
    }
}
