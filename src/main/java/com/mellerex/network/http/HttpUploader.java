/*
 * Sends a query string as a gzip-compressed POST body and returns the UTF-8 reply, while keeping a
 * monthly byte quota stored in StatStorage. sendRequest locks the shared StatStorage instance,
 * measures the compressed size, then resets or checks the quota. It opens a connection, through
 * the preferred APN's HTTP proxy when one is set, writes the body and reads the reply with
 * readStream. The quota is charged only after a reply has been read. An exceeded quota or any
 * exception yields null, which the callers treat as a failed upload.
 */
package com.mellerex.network.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellerex.network.entity.TrafficQuota;
import com.mellerex.network.stat.NetStat;
import com.mellerex.network.storage.StatStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

/**
 * Http 发送数据类
 */
public final class HttpUploader {
	/** 优先使用的APN */
	private static Uri preferredApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 计算数据GZip压缩后的长度bytes
	 * 
	 * @param s
	 *            需要计算压缩后长度的字节内容
	 * @return 字节长度，当发生异常时反馈0
	 */
	private static int gzipLength(byte[] s) {
		// The size is found by compressing the whole payload in memory, the same way it is later
		// written to the connection, so it counts the gzip header and trailer rather than the raw
		// length.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(s);
			gos.flush();
			gos.close();
			return baos.toByteArray().length;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param context
	 *            程序上下文
	 * @param urlStr
	 *            URL链接
	 * @param query
	 *            发送的数据内容
	 * @return 响应数据内容
	 */
	public static String sendRequest(Context context, String urlStr,
			String query) {
		try {
			// Locking on the storage singleton makes concurrent uploads, and ReportFlushTask's
			// read-upload-trim sequence, take turns, so quota reads and writes from the two worker
			// threads cannot interleave.
			StatStorage dao = StatStorage.getInstance(context);

			// 同步操作
			synchronized (dao) {
				// 转换成UTF-8编码的字节
				byte[] ba = query.getBytes("UTF-8");

				// gzip压缩后的数据长度
				int byteSent = gzipLength(ba);

				// 当前月份
				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

				// 读取流量额度
				TrafficQuota flowLimit = dao.getFlowLimit();

				// 初始化流量额度存储
				if (flowLimit == null) {
					// On first use the quota starts at the current month with zero bytes sent, and
					// no limit check is made for this request.
					flowLimit = new TrafficQuota();
					flowLimit.month = month;
					dao.saveFlowLimit(flowLimit);
				} else {
					if (flowLimit.month != month) {
						// 新的月份直接重置使用流量
						flowLimit.month = month;
						// Calendar.MONTH is zero-based, so month runs 1 to 12; if 3 is stored and
						// it is now 4, the count restarts at zero before this request is charged.
						flowLimit.bytesSent = 0;
					} else {
						// 判断是否超过了阀值
						if (flowLimit.bytesSent + byteSent > NetStat.appInfo.flowLimit) {
							// Example: with the default limit of 2097152 bytes and 2097000 already
							// sent, a 200-byte payload goes over and the request is skipped with
							// null.
							return null;
						}
					}
				}

				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Both timeouts are 15000 ms, i.e. 15 seconds.
				conn.setConnectTimeout(15000); // 连接的超时时间
				conn.setReadTimeout(15000); // 联网读取数据超时时间（15秒）
				Cursor cursor = null;
				// Any failure while reading the APN row is swallowed, leaving the direct
				// connection opened above in use.
				try {
					// 读取首选APN的代理设置
					cursor = context.getContentResolver().query(
							preferredApnUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String host = cursor.getString(cursor
								.getColumnIndex("proxy"));
						// An empty proxy host means the APN has no proxy, so the direct connection
						// is kept.
						if (!TextUtils.isEmpty(host)) {
							// 使用APN代理
							conn = (HttpURLConnection) url.openConnection(new Proxy(
									Proxy.Type.HTTP, new InetSocketAddress(host, Integer
											.parseInt(cursor.getString(cursor
													.getColumnIndex("port"))))));
							// The proxied connection is a new object, so its timeouts must be set
							// again.
							conn.setConnectTimeout(15000);
							conn.setReadTimeout(15000);

							// The credentials are the APN row's user and password joined as
							// "user:password" and Base64-encoded by StatStorage.encodeBase64.
							conn.setRequestProperty("Proxy-Authorization",
									" Basic "
											+ StatStorage
													.encodeBase64(cursor
															.getString(cursor
																	.getColumnIndex("user"))
															+ ":"
															+ cursor.getString(cursor
																	.getColumnIndex("password"))));
						}
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// 消息头部信息
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setDoInput(true);
				conn.setDoOutput(true); // 使用POST方式
				conn.setRequestMethod("POST"); // 使用POST方式
				// 发送需要GZIP处理
				GZIPOutputStream gos = new GZIPOutputStream(
						conn.getOutputStream());
				// The uncompressed bytes go into a GZIPOutputStream on the connection, so the
				// compressed form measured earlier is what is sent; close writes the gzip trailer.
				gos.write(ba);
				gos.flush();
				gos.close();

				// 获取响应数据内容
				String res = readStream(conn.getInputStream(), "UTF-8"); // 反馈信息统一以UTF-8编码

				// 计算发送流量
				flowLimit.bytesSent += byteSent;
				// Reached only after a reply was read; if getInputStream throws, the catch returns
				// null and no bytes are charged.
				dao.updateFlowLimit(flowLimit);

				return res;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 读取请求回复的数据內容
	 * 
	 * @param is
	 *            请求回复的数据流
	 * @param charset
	 *            请求回复的数据內容编码
	 * @return 回复请求的数据內容
	 */
	private static String readStream(InputStream is, String charset)
			throws IOException {
		if (null != is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			// The stream is read to its end in 1024-byte chunks and decoded once, so a multibyte
			// UTF-8 character split between chunks still decodes correctly.
			while ((len = is.read(b)) != -1) {
				out.write(b, 0, len);
			}
			String strLine = new String(out.toByteArray(), charset);
			is.close();
			out.close();
			return strLine;
		}
		// A null stream gives a null result.
		return null;
	}

}
