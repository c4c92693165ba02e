/*
 * Shows a splash once, loads data on a background thread, and calls onSplashFinished only after
 * both the splash has ended and loading is done. display calls onSplashDisplayed and starts the
 * load. It then ends at once for a zero duration, or schedules finish on a Timer for a positive
 * one; a negative duration leaves ending to finish or cancel. Whichever of finish and the loading
 * thread comes last reaches over with initOver set, and getAndSet(false) lets the callback fire at
 * most once. setDuration must precede display to take effect.
 */
package com.tortalor.engine.core.extra;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashScreen {
	public interface SplashCallbacks {
		void onSplashDisplayed();
		void onSplashFinished();
	}

	public interface SplashLoading {
		void loadInBackground();
	}

	private AtomicBoolean firstDisplay = new AtomicBoolean(true);
	private AtomicBoolean splashFinished = new AtomicBoolean();

	/** 是否已开始初始化 */
	private AtomicBoolean isInitializing = new AtomicBoolean();
	/** 是否初始化完毕 */
	private AtomicBoolean initOver = new AtomicBoolean();
	/** 已经取消闪屏 */
	private volatile boolean isCancelled;

	private final SplashCallbacks callbacks;
	private final SplashLoading loading;

	private long showTime;
	private Timer timer;

	public SplashScreen(SplashCallbacks callbacks, SplashLoading loading) {
		this.callbacks = callbacks;
		this.loading = loading;
	}

	/**
	 * 显示闪屏，仅第一次调用有效
	 */
	public void display() {
		if (firstDisplay.compareAndSet(true, false)) {
			callbacks.onSplashDisplayed();

			// 初始化
			init();
			if (showTime == 0) {
				finish();
			}
			// 启动计时器
			else if (showTime > 0) {
				// Locking on this with the splashFinished check means a finish racing display
				// either cancels this timer or stops it from being created.
				synchronized (this) {
					if (!splashFinished.get()) {
						timer = new Timer("闪屏计时器");
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								finish();
							}
						}, showTime);
					}
				}
			}
		}
	}

	/**
	 * 结束闪屏
	 */
	public void finish() {
		if (splashFinished.compareAndSet(false, true)) {
			// 移除闪屏计时器
			if (showTime > 0) {
				synchronized (this) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}

			// 初始化
			init();
			// 结束
			over();
		}
	}

	/**
	 * 取消掉本次闪屏相关的所有操作，无论是否已回调
	 */
	public void cancel() {
		this.isCancelled = true;

		finish();
	}

	void over() {
		// 初始化已结束且未调用{@link #cancel()}时才回调
		if (initOver.getAndSet(false) && !isCancelled) {
			callbacks.onSplashFinished();
		}
	}

	/**
	 * 设置闪屏时间
	 * 
	 * @param duration
	 *            闪屏时间
	 */
	public void setDuration(long duration) {
		this.showTime = duration;
	}

	/**
	 * 初始化
	 * <p>
	 * 在{@link #display}方法和{@link #finish}方法中都会调用，若初始化工作已经开始，则不再重复执行。
	 */
	private void init() {
		if (isInitializing.compareAndSet(false, true)) {
			new Thread("闪屏初始化") {
				@Override
				public void run() {
					loading.loadInBackground();
					initOver.set(true);

					// 闪屏已经结束
					if (splashFinished.get()) {
						over();
					}
				}
			}.start();
		}
	}
}
