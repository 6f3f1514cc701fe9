// Stand-in for the restaurant search service's data (part of the stub server that MoranStubServer
// runs): the restaurants, sights and farm spots of restaurants.tsv, their photos and shop pages.
package moranstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** The restaurant search service's data: restaurants, sights and farm spots from restaurants.tsv. */
final class Places {

	/** Host of the photo and shop page URLs handed out; the server answers it like every other. */
	static final String BASE = "http://app-server.example";

	static final class Place {
		int id;
		String city;
		String district;
		String region;
		String category;
		String name;
		String address;
		float latitude;
		float longitude;
		int reviewCount;
	}

	final List<Place> all = new ArrayList<>();

	static Places load(Path file) throws IOException {
		Places places = new Places();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			Place p = new Place();
			p.id = Integer.parseInt(f[0]);
			p.city = f[1];
			p.district = f[2];
			p.region = f[3];
			p.category = f[4];
			p.name = f[5];
			p.address = f[6];
			p.latitude = Float.parseFloat(f[7]);
			p.longitude = Float.parseFloat(f[8]);
			p.reviewCount = Integer.parseInt(f[9]);
			places.all.add(p);
		}
		return places;
	}

	/** City names match with or without the trailing 市. */
	static String city(String name) {
		String s = name == null ? "" : name.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	Place byId(int id) {
		for (Place p : all) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	Place byName(String name) {
		for (Place p : all) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** category may list several, comma-separated; region is a district name; keyword matches any text. */
	List<Place> find(String cityName, String category, String region, String keyword) {
		Set<String> categories = new LinkedHashSet<>();
		for (String c : category.split(",")) {
			if (!c.isBlank()) {
				categories.add(c.trim());
			}
		}
		List<Place> found = new ArrayList<>();
		for (Place p : all) {
			if (!cityName.isEmpty() && !city(p.city).equals(city(cityName))) {
				continue;
			}
			if (!categories.isEmpty() && !categories.contains(p.category)) {
				continue;
			}
			if (!region.isEmpty() && !p.district.equals(region) && !p.region.equals(region)) {
				continue;
			}
			if (!keyword.isEmpty() && !(p.name + p.address + p.district + p.region + p.category).contains(keyword)) {
				continue;
			}
			found.add(p);
		}
		return found;
	}

	/** District name to its region names, in file order. */
	Map<String, Set<String>> districts(String cityName) {
		Map<String, Set<String>> map = new LinkedHashMap<>();
		for (Place p : all) {
			if (city(p.city).equals(city(cityName))) {
				map.computeIfAbsent(p.district, k -> new LinkedHashSet<>()).add(p.region);
			}
		}
		return map;
	}

	Map<String, Object> json(Place p) {
		List<String> regions = new ArrayList<>();
		regions.add(p.district);
		regions.add(p.region);
		return MoranStubServer.obj("name", p.name, "address", p.address, "city", p.city, "regions", regions,
				"latitude", p.latitude, "longitude", p.longitude, "photo_url", BASE + "/photos/" + p.id + ".jpg",
				"business_url", BASE + "/shop/" + p.id, "review_count", p.reviewCount);
	}

	String page(Place p) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.name + "</title></head><body>"
				+ "<h1>" + p.name + "</h1><p>" + p.category + " · " + p.district + " " + p.region + "</p>"
				+ "<p>地址：" + p.address + "</p><p>" + p.reviewCount + "条点评</p>"
				+ "<img src=\"/photos/" + p.id + ".jpg\" width=\"320\"></body></html>";
	}

	/** A plain picture in a colour of its own, standing in for a photo. */
	static byte[] picture(int seed, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((seed * 0.137f) % 1f, 0.45f, 0.9f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor((seed * 0.137f + 0.5f) % 1f, 0.5f, 0.7f));
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
