/*
 * Stand-in for the product-ad service (productAdApiService): the ads of a product
 * from data/ads.txt, each with a small placeholder image of its colour.
 */
package com.welnelio.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AdServer {
	/** Size of the placeholder images. */
	public static final int IMAGE_WIDTH = 480, IMAGE_HEIGHT = 80;

	private AdServer() {
	}

	static void register() {
		StubServer.route("/mrms_api/api/productAdApiService", AdServer::service);
	}

	private static void service(StubServer.Request request) throws Exception {
		String req = request.param("req");
		if ("list".equals(request.param("method"))) {
			String productId = field(req, "productId");
			StringBuilder items = new StringBuilder();
			for (String line : StubServer.data("ads.txt")) {
				String[] ad = line.split("\\|", -1);
				if (ad[0].equals(productId)) {
					items.append(items.length() == 0 ? "" : ",").append("{\"productId\":").append(q(ad[0]))
							.append(",\"productAdId\":").append(q(ad[1])).append(",\"adUrl\":").append(q(ad[2]))
							.append(",\"remark\":").append(q(ad[3])).append('}');
				}
			}
			request.reply("{\"result\":0,\"items\":[" + items + "]}");
			return;
		}
		if ("getProductAd".equals(request.param("method"))) {
			String id = field(req, "id");
			for (String line : StubServer.data("ads.txt")) {
				String[] ad = line.split("\\|", -1);
				if (ad[1].equals(id)) {
					request.reply("{\"result\":0,\"provinceId\":" + q(ad[4]) + ",\"cityId\":" + q(ad[5])
							+ ",\"defaultFlag\":" + q(ad[6]) + ",\"imageData\":" + q(image(ad[7]))
							+ ",\"description\":" + q(ad[8]) + "}");
					return;
				}
			}
		}
		request.reply("{\"result\":1}");
	}

	/** A plain PNG of the colour, base64 without line breaks. */
	private static String image(String rgb) throws Exception {
		BufferedImage img = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
		int color = new Color(Integer.parseInt(rgb, 16)).getRGB();
		for (int y = 0; y < IMAGE_HEIGHT; y++) {
			for (int x = 0; x < IMAGE_WIDTH; x++) {
				img.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** A string or number field of the request's JSON. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
