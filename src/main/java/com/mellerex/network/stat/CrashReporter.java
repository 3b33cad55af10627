/*
 * Handles uncaught exceptions by turning the stack trace into text, having CrashUploader upload or
 * store it, and then passing the exception on to the handler that was installed before.
 */
package com.mellerex.network.stat;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 网络监控异常处理类
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	String reportUrl = "https://upload.stats-collector.example/statisGether/androidGzipGether.html";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            程序上下文
	 */
	public CrashReporter(Context context) {
		this.context = context;
		// Captured at construction, so the chain goes to whatever default handler existed when
		// NetStat.onError ran.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// 将堆栈信息传入字符串
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String stacktrace = sw.toString();
		pw.close();

		// 上传数据
		if (reportUrl != null) {
			// run is called directly on the crashing thread, so uploading or saving finishes
			// before the previous handler gets the exception.
			new CrashUploader(this, stacktrace).run();
		}

		// 交给原有的默认处理器
		defaultHandler.uncaughtException(thread, ex);
	}
}
