// Stand-in for the app's backend server, the restaurant search service and the push and chat
// services' sides (part of the stub server that MoranStubServer runs): their in-memory state and
// every endpoint.
package moranstub;

import static moranstub.MoranStubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** The backend's in-memory state and its endpoints, keyed on the path alone. */
final class Api {

	static final String IMAGE_BASE = "http://dating-api.example/images/";
	private static final int PAGE = 10;
	/** Invitations open at once: a complete profile lifts the limit. */
	private static final int QUOTA_INCOMPLETE = 1;
	private static final int QUOTA_COMPLETE = 10;
	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;
	private static final List<String> TYPES = Arrays.asList("相约午餐", "相约下午茶", "相约晚餐", "相约周末");

	/** An error answer: succ "0" with this code and message. */
	static final class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message, null, false, false);
			this.code = code;
		}
	}

	/** One POST: its path, common query parameters, form fields and uploaded files. */
	static final class Req {
		final String path;
		final Map<String, String> query = new HashMap<>();
		final Map<String, String> form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		String get(String key) {
			String value = form.get(key);
			return value == null ? "" : value.trim();
		}

		String need(String key) {
			String value = get(key);
			if (value.isEmpty()) {
				throw new Failure(400, "缺少参数" + key);
			}
			return value;
		}

		long id(String key) {
			try {
				return Long.parseLong(need(key));
			} catch (NumberFormatException e) {
				throw new Failure(400, "参数" + key + "不正确");
			}
		}

		/** A whole number from 0 to max; missing gives 0. */
		int flag(String key, int max) {
			String value = get(key);
			try {
				int n = value.isEmpty() ? 0 : Integer.parseInt(value);
				if (n >= 0 && n <= max) {
					return n;
				}
			} catch (NumberFormatException e) {
				// falls through to the failure
			}
			throw new Failure(400, "参数" + key + "不正确");
		}

		/** A coordinate, or NaN when missing, unreadable or the app's "none" value -1. */
		double coordinate(String key) {
			try {
				double d = Double.parseDouble(get(key));
				return d == -1 ? Double.NaN : d;
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	/** A file served by GET. */
	static final class Resource {
		final String type;
		final byte[] bytes;

		Resource(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private static final class User {
		long uid;
		String phone;
		String pass;
		String nickname = "";
		int sex;
		String career = "", education = "", signature = "", weibo = "", company = "", affective = "";
		String home = "", height = "", age = "", wage = "", household = "", houseown = "", school = "";
		List<String> tags = new ArrayList<>();
		/** Photo ids, the head image first. */
		List<Long> images = new ArrayList<>();
		String im, impass, push;
		boolean inviteCode;
		int refuseStranger;
		int refuseInviting;
		double latitude, longitude;
		String city;
		long active;
		Set<Long> follows = new LinkedHashSet<>();
		Set<Long> blacks = new LinkedHashSet<>();
		/** Uploaded phone contacts: phone to display name. */
		Map<String, String> contacts = new LinkedHashMap<>();
	}

	private static final class Dating {
		long did;
		long uid;
		double latitude, longitude;
		String city, district, region, business, address, detail, type, desc;
		int cost, ladybro;
		long created, expireAt;
		int watched;
		boolean cancelled;
		Set<Long> fans = new LinkedHashSet<>();
		List<ReplyItem> replies = new ArrayList<>();
		/** Applicant to status: 0 waiting, 1 accepted. */
		Map<Long, Integer> applicants = new LinkedHashMap<>();
		Set<Long> invited = new LinkedHashSet<>();
	}

	private static final class ReplyItem {
		long uid;
		String content;
		long time;
	}

	private static final class Evaluation {
		int broke, real, touched;
		List<String> tags;
	}

	private static final class Image {
		long owner;
		byte[] bytes;
	}

	private final Places places;
	private final double homeLatitude, homeLongitude;
	private final String homeCity;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Long> phones = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<Long, Image> images = new HashMap<>();
	private final Map<Long, Dating> datings = new LinkedHashMap<>();
	/** "from:to" to the rating. */
	private final Map<String, Evaluation> evaluations = new HashMap<>();
	private final List<String[]> reports = new ArrayList<>();
	private final Map<Integer, byte[]> photos = new HashMap<>();
	/** The push service's side: pushes by alias, oldest first, until the phone pulls them. */
	private final Map<String, List<Map<String, Object>>> pushes = new HashMap<>();
	/** The chat service's side: messages by receiving chat user, oldest first, until he pulls them. */
	private final Map<String, List<Map<String, Object>>> inboxes = new HashMap<>();
	private long nextUid = 10001, nextDid = 1, nextImage = 1, nextPush = 1;

	Api(Places places, String location) {
		this.places = places;
		String[] parts = location.split(",");
		homeLatitude = Double.parseDouble(parts[0].trim());
		homeLongitude = Double.parseDouble(parts[1].trim());
		homeCity = parts.length > 2 ? parts[2].trim() : "北京市";

		routes.put("/api/passport/verifycode", this::verifyCode);
		routes.put("/api/passport/register", this::register);
		routes.put("/api/passport/login", this::login);
		routes.put("/api/passport/logout", this::logout);
		routes.put("/api/passport/reset", this::reset);
		routes.put("/api/personal/overview", this::overview);
		routes.put("/api/personal/detail", this::myDetail);
		routes.put("/api/personal/alter", this::alter);
		routes.put("/api/personal/setting", this::setting);
		routes.put("/api/personal/followed", this::followedUsers);
		routes.put("/api/personal/fans", this::fans);
		routes.put("/api/personal/blacklist", this::blackList);
		routes.put("/api/personal/dated", this::dated);
		routes.put("/api/personal/upload_contacts", this::uploadContacts);
		routes.put("/api/personal/published_dating", this::myPublished);
		routes.put("/api/personal/applied_dating", this::myApplied);
		routes.put("/api/personal/followed_dating", this::myFavourites);
		routes.put("/api/personal/invited_dating", this::myInvitations);
		routes.put("/api/image/upload", this::upload);
		routes.put("/api/user/detail", this::userDetail);
		routes.put("/api/user/chat", this::chat);
		routes.put("/api/user/contacts", this::sharedContacts);
		routes.put("/api/user/evaluation", this::ratings);
		routes.put("/api/user/published_dating", this::userPublished);
		routes.put("/api/social/follow", this::follow);
		routes.put("/api/social/unfollow", this::unfollow);
		routes.put("/api/social/black", this::black);
		routes.put("/api/social/unblack", this::unblack);
		routes.put("/api/social/report", this::report);
		routes.put("/api/discovery/dating", this::discoverDatings);
		routes.put("/api/discovery/person", this::discoverPeople);
		routes.put("/api/dating/publish", this::publish);
		routes.put("/api/dating/detail", this::detail);
		routes.put("/api/dating/reply", this::reply);
		routes.put("/api/dating/reply_list", this::replyList);
		routes.put("/api/dating/follow", this::favourite);
		routes.put("/api/dating/unfollow", this::unfavourite);
		routes.put("/api/dating/apply", this::apply);
		routes.put("/api/dating/applied_list", this::applicants);
		routes.put("/api/dating/confirm", this::confirm);
		routes.put("/api/dating/cancel", this::cancel);
		routes.put("/api/dating/regret", this::regret);
		routes.put("/api/dating/evaluate", this::evaluate);
		routes.put("/api/dating/invite", this::invite);
		routes.put("/api/dianping/find_businesses", this::findBusinesses);
		routes.put("/api/dianping/regions", this::regions);
		routes.put("/push/pull", this::pullPushes);
		routes.put("/chat/send", this::sendChat);
		routes.put("/chat/pull", this::pullChat);
		seed();
	}

	Map<String, Object> call(Req req) {
		Function<Req, Map<String, Object>> route = routes.get(req.path);
		if (route == null) {
			return failure(404, "接口不存在：" + req.path);
		}
		for (String key : new String[] { "device", "t", "token", "channel_id" }) {
			if (req.path.startsWith("/api/") && !req.query.containsKey(key)) {
				return failure(400, "缺少公共参数" + key);
			}
		}
		try {
			return route.apply(req);
		} catch (Failure f) {
			return failure(f.code, f.getMessage());
		}
	}

	static Map<String, Object> failure(int code, String message) {
		return obj("succ", "0", "error", obj("error_code", code, "error_msg", message));
	}

	private static Map<String, Object> ok() {
		return obj("succ", "1");
	}

	private static Map<String, Object> ok(Object data) {
		return obj("succ", "1", "data", data);
	}

	/** Pages of PAGE items; the cursor is the offset of the next page, "" after the last. */
	private static Map<String, Object> page(List<Map<String, Object>> all, String cursor) {
		int from;
		try {
			from = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
		} catch (NumberFormatException e) {
			throw new Failure(400, "参数cursor不正确");
		}
		from = Math.max(0, Math.min(from, all.size()));
		int to = Math.min(from + PAGE, all.size());
		return obj("succ", "1", "data", new ArrayList<>(all.subList(from, to)), "cursor", to < all.size() ? String.valueOf(to) : "");
	}

	// ---------------------------------------------------------------- files

	Resource resource(String path) {
		String[] p = path.split("/");
		if (path.equals("/mobile.html")) {
			return new Resource("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title>"
					+ "</head><body><h1>活动</h1><p>周末约饭，发布邀约即可参加。</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		try {
			if (p.length == 3 && p[1].equals("images") && p[2].endsWith(".jpg")) {
				Image image = images.get(Long.parseLong(p[2].substring(0, p[2].length() - 4)));
				return image == null ? null : new Resource(imageType(image.bytes), image.bytes);
			}
			if (p.length == 3 && p[1].equals("photos") && p[2].endsWith(".jpg")) {
				int id = Integer.parseInt(p[2].substring(0, p[2].length() - 4));
				return places.byId(id) == null ? null
						: new Resource("image/jpeg", photos.computeIfAbsent(id, k -> Places.picture(k, 320, 240)));
			}
			if (p.length == 3 && p[1].equals("shop")) {
				Places.Place place = places.byId(Integer.parseInt(p[2]));
				return place == null ? null
						: new Resource("text/html; charset=utf-8", places.page(place).getBytes(StandardCharsets.UTF_8));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	private static String imageType(byte[] b) {
		return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg";
	}

	private long storeImage(long owner, byte[] bytes) {
		Image image = new Image();
		image.owner = owner;
		image.bytes = bytes;
		images.put(nextImage, image);
		return nextImage++;
	}

	// ---------------------------------------------------------------- helpers

	private User me(Req r) {
		Long uid = sessions.get(r.get("sid"));
		if (uid == null) {
			throw new Failure(402, "登录已失效，请重新登录");
		}
		User me = users.get(uid);
		me.active = now();
		return me;
	}

	private User user(long uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new Failure(404, "用户不存在");
		}
		return u;
	}

	private Dating dating(Req r) {
		Dating d = datings.get(r.id("did"));
		if (d == null || d.cancelled) {
			throw new Failure(404, "邀约不存在或已取消");
		}
		return d;
	}

	/**
	 * Read through java.time: a test sandbox that loads this class may fake
	 * System.currentTimeMillis() for the code it loads.
	 */
	private static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	private static boolean open(Dating d) {
		return !d.cancelled && d.expireAt > now();
	}

	private static boolean blocked(User a, User b) {
		return a.blacks.contains(b.uid) || b.blacks.contains(a.uid);
	}

	private static String head(User u) {
		return u.images.isEmpty() ? "" : IMAGE_BASE + u.images.get(0) + ".jpg";
	}

	private static boolean complete(User u) {
		for (String s : new String[] { u.nickname, u.home, u.height, u.age, u.wage, u.household, u.houseown, u.school }) {
			if (s.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private Map<String, Object> completeJson(User u) {
		// Head images are taken as checked at once: 2 = verified, 0 = none.
		return obj("profile", complete(u) ? 1 : 0, "image", u.images.isEmpty() ? 0 : 2);
	}

	private int used(User u) {
		int n = 0;
		for (Dating d : datings.values()) {
			if (d.uid == u.uid && open(d)) {
				n++;
			}
		}
		return n;
	}

	private String newSession(User u) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sid = new StringBuilder();
		for (byte b : bytes) {
			sid.append(String.format("%02x", b));
		}
		sessions.put(sid.toString(), u.uid);
		u.active = now();
		return sid.toString();
	}

	private Map<String, Object> account(User u, String sid) {
		return obj("sid", sid, "uid", u.uid, "nickname", u.nickname, "sex", u.sex, "image", head(u), "push", u.push,
				"im", u.im, "impass", u.impass, "is_invitecode", u.inviteCode ? 1 : 0, "complete", completeJson(u),
				"quato", obj("dating_total", complete(u) ? QUOTA_COMPLETE : QUOTA_INCOMPLETE, "dating_used", used(u)),
				"setting", obj("refuse_stranger", u.refuseStranger, "refuse_invite", u.refuseInviting));
	}

	/** Metres between two points, NaN when one is unknown. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String distanceText(double metres) {
		if (Double.isNaN(metres)) {
			return "";
		}
		return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
	}

	private static String activeText(long time) {
		long ago = now() - time;
		if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < 60 * MINUTE) {
			return ago / MINUTE + "分钟前";
		} else if (ago < DAY) {
			return ago / (60 * MINUTE) + "小时前";
		}
		return ago / DAY + "天前";
	}

	private static String expireText(Dating d) {
		long left = d.expireAt - now();
		if (d.cancelled) {
			return "已取消";
		} else if (left <= 0) {
			return "已过期";
		} else if (left > DAY) {
			return (left + DAY - 1) / DAY + "天";
		}
		return (left + 60 * MINUTE - 1) / (60 * MINUTE) + "小时";
	}

	/** How u stands to me, shown as the "extra" text of lists. */
	private static String relation(User me, User u) {
		boolean mine = me.follows.contains(u.uid);
		boolean theirs = u.follows.contains(me.uid);
		if (me.uid == u.uid) {
			return "";
		} else if (mine && theirs) {
			return "互相关注";
		} else if (mine) {
			return "已关注";
		} else if (theirs) {
			return "关注了我";
		} else if (!me.home.isEmpty() && me.home.equals(u.home)) {
			return "老乡";
		}
		return "";
	}

	/** The users who follow u. */
	private List<User> followers(User u) {
		List<User> list = new ArrayList<>();
		for (User other : users.values()) {
			if (other.follows.contains(u.uid)) {
				list.add(other);
			}
		}
		return list;
	}

	private static List<String[]> shared(User a, User b) {
		List<String[]> list = new ArrayList<>();
		for (Map.Entry<String, String> e : a.contacts.entrySet()) {
			if (b.contacts.containsKey(e.getKey())) {
				list.add(new String[] { e.getKey(), e.getValue() });
			}
		}
		return list;
	}

	/** Whether a and b met: one accepted the other's application to a standing invitation. */
	private boolean met(User a, User b) {
		for (Dating d : datings.values()) {
			if (!d.cancelled && ((d.uid == a.uid && Integer.valueOf(1).equals(d.applicants.get(b.uid)))
					|| (d.uid == b.uid && Integer.valueOf(1).equals(d.applicants.get(a.uid))))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> brief(User u) {
		return obj("uid", u.uid, "nickname", u.nickname, "sex", u.sex, "image", head(u));
	}

	private Map<String, Object> datingJson(Dating d, User viewer) {
		User owner = users.get(d.uid);
		return obj("did", String.valueOf(d.did), "uid", owner.uid, "nickname", owner.nickname, "sex", owner.sex,
				"image", head(owner), "signature", owner.signature, "type", d.type, "cost", d.cost, "ladybro", d.ladybro,
				"business", d.business, "detail", d.detail, "desc", d.desc,
				"distance", distanceText(metres(viewer.latitude, viewer.longitude, d.latitude, d.longitude)),
				"expire", expireText(d), "watched", d.watched, "followed", d.fans.size(), "replied", d.replies.size(),
				"extra", relation(viewer, owner), "contacts", viewer == owner ? 0 : shared(viewer, owner).size(),
				"apply_staus", d.applicants.getOrDefault(viewer.uid, 0));
	}

	private Map<String, Object> replyJson(ReplyItem item) {
		User u = users.get(item.uid);
		Map<String, Object> map = brief(u);
		map.put("content", item.content);
		map.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.time)));
		return map;
	}

	private List<Map<String, Object>> datingList(User viewer, List<Dating> list) {
		List<Map<String, Object>> json = new ArrayList<>();
		for (Dating d : list) {
			json.add(datingJson(d, viewer));
		}
		return json;
	}

	/** Newest first. */
	private List<Dating> datingsWhere(java.util.function.Predicate<Dating> test) {
		List<Dating> list = new ArrayList<>();
		for (Dating d : datings.values()) {
			if (test.test(d)) {
				list.add(0, d);
			}
		}
		return list;
	}

	private static List<String> strings(String json, String key) {
		List<String> list = new ArrayList<>();
		if (json.isEmpty()) {
			return list;
		}
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				list.add(e.getAsString());
			}
		} catch (RuntimeException e) {
			throw new Failure(400, "参数" + key + "格式不正确");
		}
		return list;
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static void checkPassword(String pass) {
		if (pass.length() < 6 || pass.length() > 20) {
			throw new Failure(400, "密码长度应为6-20位");
		}
	}

	/** The code last sent to this phone; a code works once. */
	private void useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw new Failure(405, "验证码错误或已失效");
		}
		codes.remove(phone);
	}

	private void locate(User me, Req r) {
		double lat = r.coordinate("latitude");
		double lng = r.coordinate("longitude");
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			me.latitude = lat;
			me.longitude = lng;
		}
		if (!r.get("city").isEmpty()) {
			me.city = r.get("city");
		}
	}

	// ---------------------------------------------------------------- passport

	private Map<String, Object> verifyCode(Req r) {
		String phone = r.need("phone");
		if (!validPhone(phone)) {
			throw new Failure(400, "手机号格式不正确");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		MoranStubServer.sendCode(phone, code);
		return ok();
	}

	private Map<String, Object> register(Req r) {
		String phone = r.need("phone");
		if (!validPhone(phone)) {
			throw new Failure(400, "手机号格式不正确");
		}
		if (phones.containsKey(phone)) {
			throw new Failure(409, "该手机号已注册");
		}
		String pass = r.get("pass");
		checkPassword(pass);
		String nickname = r.get("nickname");
		if (nickname.isEmpty()) {
			throw new Failure(400, "昵称不能为空");
		}
		int sex = r.flag("sex", 1);
		List<String> tags = strings(r.get("tags"), "tags");
		useCode(phone, r.get("verifycode"));
		User u = newUser(phone, pass, nickname, sex);
		u.career = r.get("career");
		u.education = r.get("education");
		u.tags = tags;
		// The promotion code is the phone number of the member who recommended the app.
		u.inviteCode = phones.containsKey(r.get("extracode"));
		byte[] image = r.files.get("image");
		if (image != null && image.length > 0) {
			u.images.add(storeImage(u.uid, image));
		}
		phones.put(phone, u.uid);
		push(u, 101, null, null, null);
		for (User other : users.values()) {
			if (other.contacts.containsKey(phone)) {
				push(other, 109, u, null, null);
			}
		}
		return ok(account(u, newSession(u)));
	}

	private User newUser(String phone, String pass, String nickname, int sex) {
		User u = new User();
		u.uid = nextUid++;
		u.phone = phone;
		u.pass = pass;
		u.nickname = nickname;
		u.sex = sex;
		u.im = "moran" + u.uid;
		u.impass = Long.toHexString(random.nextLong());
		u.push = "push" + u.uid;
		u.latitude = homeLatitude;
		u.longitude = homeLongitude;
		u.city = homeCity;
		u.active = now();
		users.put(u.uid, u);
		return u;
	}

	private Map<String, Object> login(Req r) {
		Long uid = phones.get(r.need("phone"));
		if (uid == null || !users.get(uid).pass.equals(r.get("pass"))) {
			throw new Failure(403, "手机号或密码错误");
		}
		User u = users.get(uid);
		return ok(account(u, newSession(u)));
	}

	private Map<String, Object> logout(Req r) {
		me(r);
		sessions.remove(r.get("sid"));
		return ok();
	}

	private Map<String, Object> reset(Req r) {
		String phone = r.need("phone");
		Long uid = phones.get(phone);
		if (uid == null) {
			throw new Failure(404, "该手机号未注册");
		}
		String pass = r.get("pass");
		checkPassword(pass);
		useCode(phone, r.get("verifycode"));
		users.get(uid).pass = pass;
		return ok();
	}

	// ---------------------------------------------------------------- personal

	private Map<String, Object> overview(Req r) {
		User me = me(r);
		int fans = followers(me).size();
		int met = 0;
		for (User u : users.values()) {
			if (u != me && met(me, u)) {
				met++;
			}
		}
		return ok(obj("nickname", me.nickname, "sex", me.sex, "image", head(me),
				"published_dating", datingsWhere(d -> d.uid == me.uid && !d.cancelled).size(),
				"applied_dating", datingsWhere(d -> !d.cancelled && d.applicants.containsKey(me.uid)).size(),
				"followed_dating", datingsWhere(d -> !d.cancelled && d.fans.contains(me.uid)).size(),
				"followed_person", me.follows.size(), "dated_person", met,
				"invited_person", datingsWhere(d -> open(d) && d.invited.contains(me.uid)).size(), "fans", fans));
	}

	private Map<String, Object> myDetail(Req r) {
		User me = me(r);
		List<Object> photos = new ArrayList<>();
		for (long id : me.images) {
			photos.add(obj("id", String.valueOf(id), "url", IMAGE_BASE + id + ".jpg"));
		}
		return ok(obj("nickname", me.nickname, "signature", me.signature, "weibo", me.weibo, "company", me.company,
				"affective", me.affective, "career", me.career, "education", me.education, "home", me.home,
				"height", me.height, "age", me.age, "wage", me.wage, "household", me.household, "houseown", me.houseown,
				"school", me.school, "tags", me.tags, "images", photos));
	}

	private Map<String, Object> alter(Req r) {
		User me = me(r);
		String nickname = r.get("nickname");
		if (nickname.isEmpty()) {
			throw new Failure(400, "昵称不能为空");
		}
		List<String> tags = strings(r.get("tags"), "tags");
		List<Long> photos = new ArrayList<>();
		for (String id : strings(r.get("images"), "images")) {
			Image image;
			try {
				image = images.get(Long.parseLong(id));
			} catch (NumberFormatException e) {
				image = null;
			}
			if (image == null || image.owner != me.uid) {
				throw new Failure(400, "图片不存在：" + id);
			}
			photos.add(Long.parseLong(id));
		}
		if (photos.size() > 4) {
			throw new Failure(400, "最多4张照片");
		}
		me.nickname = nickname;
		me.signature = r.get("signature");
		me.weibo = r.get("weibo");
		me.company = r.get("company");
		me.career = r.get("career");
		me.education = r.get("education");
		me.affective = r.get("affective");
		me.tags = tags;
		me.images = photos;
		// The detail part comes only with the whole profile.
		if (r.form.containsKey("home")) {
			me.home = r.get("home");
			me.height = r.get("height");
			me.age = r.get("age");
			me.wage = r.get("wage");
			me.household = r.get("household");
			me.houseown = r.get("houseown");
			me.school = r.get("school");
		}
		return ok(obj("complete", completeJson(me)));
	}

	private Map<String, Object> setting(Req r) {
		User me = me(r);
		int inviting = r.flag("refuse_inviting", 1);
		int stranger = r.flag("refuse_stranger", 1);
		me.refuseInviting = inviting;
		me.refuseStranger = stranger;
		return ok();
	}

	private Map<String, Object> upload(Req r) {
		User me = me(r);
		byte[] image = r.files.get("image");
		if (image == null || image.length == 0) {
			throw new Failure(400, "缺少图片");
		}
		return ok(obj("image_id", String.valueOf(storeImage(me.uid, image))));
	}

	private Map<String, Object> personList(User me, List<User> list, boolean withExtra) {
		List<Object> json = new ArrayList<>();
		for (User u : list) {
			Map<String, Object> map = brief(u);
			map.put("signature", u.signature);
			if (withExtra) {
				map.put("extra", relation(me, u));
			}
			json.add(map);
		}
		return ok(json);
	}

	private Map<String, Object> followedUsers(Req r) {
		User me = me(r);
		List<User> list = new ArrayList<>();
		for (long uid : me.follows) {
			list.add(users.get(uid));
		}
		return personList(me, list, false);
	}

	private Map<String, Object> fans(Req r) {
		User me = me(r);
		return personList(me, followers(me), true);
	}

	private Map<String, Object> blackList(Req r) {
		User me = me(r);
		List<User> list = new ArrayList<>();
		for (long uid : me.blacks) {
			list.add(users.get(uid));
		}
		return personList(me, list, true);
	}

	private Map<String, Object> dated(Req r) {
		User me = me(r);
		List<Object> json = new ArrayList<>();
		for (User u : users.values()) {
			if (u == me || !met(me, u)) {
				continue;
			}
			List<Object> ratings = new ArrayList<>();
			Evaluation mine = evaluations.get(me.uid + ":" + u.uid);
			Evaluation theirs = evaluations.get(u.uid + ":" + me.uid);
			if (mine != null) {
				ratings.add(obj("direct", 0, "breakCount", mine.broke, "real", mine.real, "impress", mine.tags));
			}
			if (theirs != null) {
				ratings.add(obj("direct", 1, "breakCount", theirs.broke, "real", theirs.real, "impress", theirs.tags));
			}
			Map<String, Object> map = brief(u);
			map.put("evaluation", ratings);
			json.add(map);
		}
		return ok(json);
	}

	private Map<String, Object> uploadContacts(Req r) {
		User me = me(r);
		Map<String, String> contacts = new LinkedHashMap<>();
		try {
			JsonArray array = JsonParser.parseString(r.need("contacts")).getAsJsonArray();
			for (JsonElement e : array) {
				JsonObject o = e.getAsJsonObject();
				String phone = o.has("phone") ? o.get("phone").getAsString().replaceAll("\\D", "") : "";
				if (phone.length() > 11) {
					phone = phone.substring(phone.length() - 11);
				}
				if (!phone.isEmpty()) {
					contacts.put(phone, o.has("dn") ? o.get("dn").getAsString() : "");
				}
			}
		} catch (IllegalStateException | com.google.gson.JsonParseException | UnsupportedOperationException e) {
			throw new Failure(400, "参数contacts格式不正确");
		}
		me.contacts = contacts;
		return ok();
	}

	private Map<String, Object> myPublished(Req r) {
		User me = me(r);
		return obj("succ", "1", "data", datingList(me, datingsWhere(d -> d.uid == me.uid && !d.cancelled)), "cursor", "");
	}

	private Map<String, Object> myApplied(Req r) {
		User me = me(r);
		return page(datingList(me, datingsWhere(d -> !d.cancelled && d.applicants.containsKey(me.uid))), r.get("cursor"));
	}

	private Map<String, Object> myFavourites(Req r) {
		User me = me(r);
		return obj("succ", "1", "data", datingList(me, datingsWhere(d -> !d.cancelled && d.fans.contains(me.uid))), "cursor", "");
	}

	private Map<String, Object> myInvitations(Req r) {
		User me = me(r);
		return obj("succ", "1", "data", datingList(me, datingsWhere(d -> open(d) && d.invited.contains(me.uid))), "cursor", "");
	}

	// ---------------------------------------------------------------- users

	private Map<String, Object> userDetail(Req r) {
		User me = me(r);
		User u = user(r.id("uid"));
		if (u != me) {
			push(u, 106, me, null, null);
		}
		List<String> photos = new ArrayList<>();
		for (long id : u.images) {
			photos.add(IMAGE_BASE + id + ".jpg");
		}
		int fans = followers(u).size();
		// no photos: "images" is an empty list, as in the own detail
		return ok(obj("nickname", u.nickname, "signature", u.signature, "weibo", u.weibo, "company", u.company,
				"career", u.career, "education", u.education, "home", u.home, "height", u.height, "age", u.age,
				"wage", u.wage, "household", u.household, "houseown", u.houseown, "school", u.school,
				"distance", distanceText(metres(me.latitude, me.longitude, u.latitude, u.longitude)),
				"active", activeText(u.active), "sex", u.sex, "followed", fans, "images", photos, "tags", u.tags));
	}

	private Map<String, Object> chat(Req r) {
		User me = me(r);
		User u = user(r.id("uid"));
		if (u == me) {
			throw new Failure(403, "不能和自己聊天");
		}
		if (u.blacks.contains(me.uid)) {
			return ok(obj("chat", 0, "im", ""));
		}
		if (u.refuseStranger == 1 && !u.follows.contains(me.uid)) {
			throw new Failure(602, "对方只允许TA关注的人和TA私聊");
		}
		return ok(obj("chat", 1, "im", u.im));
	}

	private Map<String, Object> sharedContacts(Req r) {
		User me = me(r);
		User u = user(r.id("uid"));
		List<Object> json = new ArrayList<>();
		for (String[] c : shared(me, u)) {
			json.add(obj("dn", c[1], "phone", c[0]));
		}
		return ok(json);
	}

	private Map<String, Object> ratings(Req r) {
		me(r);
		User u = user(r.id("uid"));
		int broke = 0, real = 0, unreal = 0;
		Map<String, Integer> tags = new LinkedHashMap<>();
		for (Map.Entry<String, Evaluation> e : evaluations.entrySet()) {
			if (!e.getKey().endsWith(":" + u.uid)) {
				continue;
			}
			Evaluation ev = e.getValue();
			broke += ev.broke == 1 ? 1 : 0;
			real += ev.real == 1 ? 1 : 0;
			unreal += ev.real == 0 ? 1 : 0;
			for (String tag : ev.tags) {
				tags.merge(tag, 1, Integer::sum);
			}
		}
		List<String> content = new ArrayList<>(tags.keySet());
		content.sort(Comparator.comparing(tag -> -tags.get(tag)));
		// real_image: 1 yes, 0 no, 2 no rating yet
		int realImage = real + unreal == 0 ? 2 : (real >= unreal ? 1 : 0);
		return ok(obj("broke_times", broke, "real_image", realImage, "content", content));
	}

	private Map<String, Object> userPublished(Req r) {
		User me = me(r);
		User u = user(r.id("uid"));
		return obj("succ", "1", "data", datingList(me, datingsWhere(d -> d.uid == u.uid && open(d))), "cursor", "");
	}

	// ---------------------------------------------------------------- social

	private User other(Req r, User me, String selfMessage) {
		User u = user(r.id("uid"));
		if (u == me) {
			throw new Failure(403, selfMessage);
		}
		return u;
	}

	private Map<String, Object> follow(Req r) {
		User me = me(r);
		User u = other(r, me, "不能关注自己");
		if (u.blacks.contains(me.uid)) {
			throw new Failure(403, "对方已将你拉黑");
		}
		if (!me.follows.add(u.uid)) {
			throw new Failure(409, "已经关注过TA了");
		}
		push(u, 108, me, null, null);
		return ok();
	}

	private Map<String, Object> unfollow(Req r) {
		User me = me(r);
		User u = other(r, me, "不能取消关注自己");
		if (!me.follows.remove(u.uid)) {
			throw new Failure(404, "还没有关注TA");
		}
		return ok();
	}

	private Map<String, Object> black(Req r) {
		User me = me(r);
		User u = other(r, me, "不能拉黑自己");
		if (!me.blacks.add(u.uid)) {
			throw new Failure(409, "TA已在黑名单中");
		}
		return ok();
	}

	private Map<String, Object> unblack(Req r) {
		User me = me(r);
		User u = other(r, me, "不能对自己操作");
		if (!me.blacks.remove(u.uid)) {
			throw new Failure(404, "TA不在黑名单中");
		}
		return ok();
	}

	private Map<String, Object> report(Req r) {
		User me = me(r);
		User u = other(r, me, "不能举报自己");
		reports.add(new String[] { String.valueOf(me.uid), String.valueOf(u.uid), r.need("reason") });
		return ok();
	}

	// ---------------------------------------------------------------- discovery

	private Map<String, Object> discoverDatings(Req r) {
		User me = me(r);
		locate(me, r);
		double lat = r.coordinate("latitude");
		double lng = r.coordinate("longitude");
		boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
		String city = r.get("city");
		String district = r.get("district");
		String region = "全部".equals(r.get("region")) ? "" : r.get("region");
		// Near a location: the whole city by distance. A chosen region, or no location: that district and region.
		boolean near = located && region.isEmpty();
		List<Dating> list = datingsWhere(d -> open(d)
				&& (city.isEmpty() || Places.city(d.city).equals(Places.city(city)))
				&& !blocked(me, users.get(d.uid))
				&& (near || district.isEmpty() || district.equals(d.district))
				&& (region.isEmpty() || region.equals(d.region))
				&& matches(r.get("type"), d.type) && matches(r.get("education"), users.get(d.uid).education)
				&& inRange(r.get("age"), users.get(d.uid).age) && inRange(r.get("height"), users.get(d.uid).height));
		if (located) {
			list.sort(Comparator.comparingDouble(d -> metres(lat, lng, d.latitude, d.longitude)));
		}
		return page(datingList(me, list), r.get("cursor"));
	}

	/** A filter value of the list: empty or "全部" lets everything through. */
	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || "全部".equals(filter) || filter.equals(value);
	}

	/**
	 * A range filter such as "18-25", "160以下" or "40以上" on the owner's profile choice, which is
	 * the same range with its unit ("18-25岁", "160cm以下", "40岁以上").
	 */
	private static boolean inRange(String filter, String value) {
		return matches(filter, value.replaceAll("cm|岁", ""));
	}

	private Map<String, Object> discoverPeople(Req r) {
		User me = me(r);
		locate(me, r);
		String city = r.get("city");
		boolean inviteOnly = r.flag("invite_code", 1) == 1;
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u != me && !blocked(me, u) && (city.isEmpty() || Places.city(u.city).equals(Places.city(city)))
					&& (!inviteOnly || u.inviteCode) && matches(r.get("education"), u.education)
					&& inRange(r.get("age"), u.age) && inRange(r.get("height"), u.height)) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingDouble(u -> metres(me.latitude, me.longitude, u.latitude, u.longitude)));
		List<Map<String, Object>> json = new ArrayList<>();
		for (User u : list) {
			Map<String, Object> map = brief(u);
			map.put("signature", u.signature);
			map.put("distance", distanceText(metres(me.latitude, me.longitude, u.latitude, u.longitude)));
			map.put("active", activeText(u.active));
			map.put("extra", relation(me, u));
			json.add(map);
		}
		return page(json, r.get("cursor"));
	}

	// ---------------------------------------------------------------- invitations

	private Map<String, Object> publish(Req r) {
		User me = me(r);
		String business = r.get("business");
		String city = r.get("city");
		String type = r.get("type");
		long expire;
		try {
			expire = Long.parseLong(r.get("expire"));
		} catch (NumberFormatException e) {
			expire = 0;
		}
		if (business.isEmpty() || city.isEmpty() || !TYPES.contains(type) || expire <= 0) {
			throw new Failure(401, "邀约信息不完整");
		}
		int total = complete(me) ? QUOTA_COMPLETE : QUOTA_INCOMPLETE;
		if (used(me) >= total) {
			throw new Failure(512, complete(me) ? "邀约数量已达上限" : "邀约数量已达上限，补充完整个人信息后可发布更多邀约");
		}
		Places.Place place = places.byName(business);
		Dating d = new Dating();
		d.uid = me.uid;
		d.city = city;
		d.district = r.get("district");
		d.region = r.get("region");
		d.business = business;
		d.address = r.get("address");
		d.detail = r.get("detail");
		d.latitude = r.coordinate("latitude");
		d.longitude = r.coordinate("longitude");
		if (place != null) {
			d.district = d.district.isEmpty() ? place.district : d.district;
			d.region = d.region.isEmpty() ? place.region : d.region;
			d.address = d.address.isEmpty() ? place.address : d.address;
			if (Double.isNaN(d.latitude) || Double.isNaN(d.longitude) || (d.latitude == 0 && d.longitude == 0)) {
				d.latitude = place.latitude;
				d.longitude = place.longitude;
			}
		}
		d.type = type;
		d.cost = r.flag("cost", 1);
		d.ladybro = r.flag("ladybro", 1);
		d.desc = r.get("desc");
		d.created = now();
		d.expireAt = d.created + expire * 1000;
		add(d);
		for (User u : followers(me)) {
			push(u, 107, me, d, null);
		}
		return ok();
	}

	private void add(Dating d) {
		d.did = nextDid++;
		datings.put(d.did, d);
	}

	private Map<String, Object> detail(Req r) {
		User me = me(r);
		Dating d = dating(r);
		d.watched++;
		Map<String, Object> json = datingJson(d, me);
		List<Object> replies = new ArrayList<>();
		for (int i = d.replies.size() - 1; i >= 0 && replies.size() < PAGE; i--) {
			replies.add(replyJson(d.replies.get(i)));
		}
		json.put("reply_list", replies);
		return ok(json);
	}

	private Map<String, Object> reply(Req r) {
		User me = me(r);
		Dating d = dating(r);
		String content = r.need("content");
		if (users.get(d.uid).blacks.contains(me.uid)) {
			throw new Failure(413, "对方已将你拉黑，不能回复");
		}
		ReplyItem item = new ReplyItem();
		item.uid = me.uid;
		item.content = content;
		item.time = now();
		d.replies.add(item);
		if (d.uid != me.uid) {
			push(users.get(d.uid), 203, me, d, content);
		}
		return ok();
	}

	private Map<String, Object> replyList(Req r) {
		me(r);
		Dating d = dating(r);
		List<Object> replies = new ArrayList<>();
		for (int i = d.replies.size() - 1; i >= 0; i--) {
			replies.add(replyJson(d.replies.get(i)));
		}
		return ok(replies);
	}

	private Map<String, Object> favourite(Req r) {
		User me = me(r);
		Dating d = dating(r);
		if (!d.fans.add(me.uid)) {
			throw new Failure(409, "已经收藏过了");
		}
		return ok();
	}

	private Map<String, Object> unfavourite(Req r) {
		User me = me(r);
		Dating d = dating(r);
		if (!d.fans.remove(me.uid)) {
			throw new Failure(404, "还没有收藏");
		}
		return ok();
	}

	private Map<String, Object> apply(Req r) {
		User me = me(r);
		Dating d = dating(r);
		if (!open(d)) {
			throw new Failure(413, "邀约已过期");
		} else if (d.uid == me.uid) {
			throw new Failure(413, "不能报名自己发布的邀约");
		} else if (d.applicants.containsKey(me.uid)) {
			throw new Failure(413, "已经报名过了");
		} else if (users.get(d.uid).blacks.contains(me.uid)) {
			throw new Failure(413, "对方已将你拉黑，不能报名");
		}
		d.applicants.put(me.uid, 0);
		push(users.get(d.uid), 201, me, d, d.desc);
		if (d.invited.contains(me.uid)) {
			push(users.get(d.uid), 206, me, d, null);
		}
		return ok();
	}

	private Dating ownDating(Req r, User me) {
		Dating d = dating(r);
		if (d.uid != me.uid) {
			throw new Failure(403, "这不是你发布的邀约");
		}
		return d;
	}

	private Map<String, Object> applicants(Req r) {
		User me = me(r);
		Dating d = ownDating(r, me);
		List<Map<String, Object>> json = new ArrayList<>();
		for (Map.Entry<Long, Integer> e : d.applicants.entrySet()) {
			User u = users.get(e.getKey());
			Map<String, Object> map = brief(u);
			map.put("distance", distanceText(metres(me.latitude, me.longitude, u.latitude, u.longitude)));
			map.put("active", activeText(u.active));
			map.put("status", e.getValue());
			json.add(map);
		}
		return page(json, r.get("cursor"));
	}

	private static void checkApplyType(Req r) {
		if (!"apply".equals(r.get("type"))) {
			throw new Failure(400, "参数type不正确");
		}
	}

	private Map<String, Object> confirm(Req r) {
		User me = me(r);
		Dating d = ownDating(r, me);
		checkApplyType(r);
		Integer status = d.applicants.get(r.id("uid"));
		if (status == null) {
			throw new Failure(404, "TA没有报名这个邀约");
		} else if (status == 1) {
			throw new Failure(409, "已经接受过TA了");
		}
		d.applicants.put(r.id("uid"), 1);
		User applicant = users.get(r.id("uid"));
		push(applicant, 202, me, d, null);
		push(applicant, 207, me, d, null);
		push(me, 207, applicant, d, null);
		return ok();
	}

	private Map<String, Object> cancel(Req r) {
		User me = me(r);
		Dating d = ownDating(r, me);
		d.cancelled = true;
		return ok();
	}

	private Map<String, Object> regret(Req r) {
		User me = me(r);
		Dating d = dating(r);
		checkApplyType(r);
		if (r.id("uid") != d.uid) {
			throw new Failure(400, "参数uid与邀约不符");
		}
		if (d.applicants.remove(me.uid) == null) {
			throw new Failure(404, "你没有报名这个邀约");
		}
		return ok();
	}

	private Map<String, Object> evaluate(Req r) {
		User me = me(r);
		User u = other(r, me, "不能评价自己");
		if (u.blacks.contains(me.uid)) {
			throw new Failure(413, "您已被对方拉黑，不能评价");
		}
		if (!met(me, u)) {
			throw new Failure(403, "你们还没有见过面，不能评价");
		}
		Evaluation ev = new Evaluation();
		ev.broke = r.flag("broke", 2);
		ev.real = r.flag("real_image", 1);
		ev.touched = r.flag("touched", 1);
		ev.tags = strings(r.get("tags"), "tags");
		Evaluation before = evaluations.put(me.uid + ":" + u.uid, ev);
		push(u, 208, me, null, null);
		Evaluation theirs = evaluations.get(u.uid + ":" + me.uid);
		if (ev.touched == 1 && (before == null || before.touched == 0) && theirs != null && theirs.touched == 1) {
			push(u, 204, me, null, null);
			push(me, 204, u, null, null);
		}
		return ok();
	}

	private Map<String, Object> invite(Req r) {
		User me = me(r);
		Dating d = ownDating(r, me);
		User u = other(r, me, "不能邀请自己");
		if (!open(d)) {
			throw new Failure(413, "邀约已过期");
		} else if (u.refuseInviting == 1) {
			throw new Failure(413, "对方设置了不接受邀约");
		} else if (u.blacks.contains(me.uid)) {
			throw new Failure(413, "对方已将你拉黑，不能邀请");
		} else if (!d.invited.add(u.uid)) {
			throw new Failure(409, "已经邀请过TA了");
		}
		push(u, 205, me, d, null);
		return ok();
	}

	// ---------------------------------------------------------------- push and chat services

	/** The alert of each push type; %s is the other user's nickname (the receiver's own at the welcome). */
	private static final Map<Integer, String> ALERTS = Map.ofEntries(Map.entry(101, "%s，欢迎加入"),
			Map.entry(106, "%s浏览了你的资料"), Map.entry(107, "%s发布了新邀约"), Map.entry(108, "%s关注了你"),
			Map.entry(109, "你的联系人%s注册了"), Map.entry(201, "%s报名了你的邀约"), Map.entry(202, "%s接受了你的报名"),
			Map.entry(203, "%s回复了你的邀约"), Map.entry(204, "你和%s互相心动了"), Map.entry(205, "%s邀请你参加TA的邀约"),
			Map.entry(206, "%s接受了你的邀约邀请"), Map.entry(207, "你和%s的邀约已完成，去评价吧"), Map.entry(208, "%s评价了你"));

	/**
	 * Queues a push for the user: its alert, and as extras the MoNotificationModel JSON that the
	 * app's receiver reads, about the other user (none: the receiver) and the invitation.
	 */
	private void push(User to, int type, User other, Dating d, String extra) {
		User about = other == null ? to : other;
		JsonObject model = new JsonObject();
		model.addProperty("id", String.valueOf(nextPush));
		model.addProperty("type", type);
		model.addProperty("userId", String.valueOf(about.uid));
		model.addProperty("nickName", about.nickname);
		model.addProperty("userSex", about.sex);
		model.addProperty("imageUrl", head(about));
		model.addProperty("dating", d == null ? null : String.valueOf(d.did));
		model.addProperty("extra", extra);
		model.addProperty("timeStamp", String.valueOf(now()));
		pushes.computeIfAbsent(to.push, k -> new ArrayList<>()).add(obj("msg_id", String.valueOf(nextPush++),
				"alert", String.format(ALERTS.get(type), about.nickname), "extras", model.toString()));
	}

	/** The push service hands a phone the pushes queued for its alias. */
	private Map<String, Object> pullPushes(Req r) {
		List<Map<String, Object>> list = pushes.remove(r.need("alias"));
		return ok(list == null ? new ArrayList<>() : list);
	}

	/** The user with this chat user name; with a password, it must be his. */
	private User chatUser(String im, String pass) {
		for (User u : users.values()) {
			if (u.im.equals(im)) {
				if (pass != null && !u.impass.equals(pass)) {
					throw new Failure(403, "聊天密码错误");
				}
				return u;
			}
		}
		throw new Failure(404, "聊天用户不存在：" + im);
	}

	/** The chat service takes a text message from a logged-in chat user and keeps it for its receiver. */
	private Map<String, Object> sendChat(Req r) {
		User from = chatUser(r.need("from"), r.get("pass"));
		User to = chatUser(r.need("to"), null);
		JsonObject attributes;
		try {
			attributes = JsonParser.parseString(r.get("attributes").isEmpty() ? "{}" : r.get("attributes")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Failure(400, "参数attributes格式不正确");
		}
		inboxes.computeIfAbsent(to.im, k -> new ArrayList<>()).add(obj("msg_id", r.need("msg_id"), "from", from.im,
				"to", to.im, "time", r.get("time"), "text", r.get("text"), "attributes", attributes));
		return ok();
	}

	/** The chat service hands a logged-in chat user the messages kept for him. */
	private Map<String, Object> pullChat(Req r) {
		User me = chatUser(r.need("user"), r.get("pass"));
		List<Map<String, Object>> list = inboxes.remove(me.im);
		return ok(list == null ? new ArrayList<>() : list);
	}

	// ---------------------------------------------------------------- restaurant search

	private Map<String, Object> findBusinesses(Req r) {
		List<Object> json = new ArrayList<>();
		for (Places.Place p : places.find(r.get("city"), r.get("category"), r.get("region"), r.get("keyword"))) {
			json.add(places.json(p));
		}
		return obj("succ", "1", "businesses", json);
	}

	private Map<String, Object> regions(Req r) {
		me(r);
		String city = r.get("city").isEmpty() ? homeCity : r.get("city");
		Map<String, Set<String>> districts = places.districts(city);
		List<Dating> open = datingsWhere(d -> open(d) && Places.city(d.city).equals(Places.city(city)));
		for (Dating d : open) {
			if (!d.district.isEmpty()) {
				Set<String> regions = districts.computeIfAbsent(d.district, k -> new LinkedHashSet<>());
				if (!d.region.isEmpty()) {
					regions.add(d.region);
				}
			}
		}
		List<Object> json = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : districts.entrySet()) {
			List<Object> neighborhoods = new ArrayList<>();
			for (String region : e.getValue()) {
				long n = open.stream().filter(d -> d.district.equals(e.getKey()) && d.region.equals(region)).count();
				neighborhoods.add(obj("region_name", region, "region_cnt", String.valueOf(n)));
			}
			long n = open.stream().filter(d -> d.district.equals(e.getKey())).count();
			json.add(obj("district_name", e.getKey(), "district_cnt", String.valueOf(n), "neighborhoods", neighborhoods));
		}
		return obj("succ", "1", "status", "OK", "data", obj("city_name", city, "district", json));
	}

	// ---------------------------------------------------------------- seed data

	/** phone, nickname, sex, career, education, home, signature, tags, latitude and longitude offsets. */
	private static final String[][] SEED_USERS = {
			{ "13900000001", "小雨", "0", "自由职业", "本科", "北京", "喜欢美食和旅行", "吃货,旅行,摄影", "0.012", "0.040" },
			{ "13900000002", "阿杰", "1", "IT/互联网", "硕士", "上海", "周末常去爬山", "运动,户外,电影", "0.020", "0.050" },
			{ "13900000003", "佳佳", "0", "教育", "本科", "北京", "爱笑的女孩", "读书,烘焙,音乐", "-0.005", "0.010" },
			{ "13900000004", "大伟", "1", "金融", "大专", "广州", "认识你很高兴", "篮球,美食", "0.030", "0.060" },
			{ "13900000005", "晓梅", "0", "医疗", "博士", "深圳", "工作之余想多出去走走", "旅行,瑜伽", "0.070", "-0.080" },
			{ "13900000006", "老周", "1", "自由职业", "本科", "北京", "只和关注的人聊天", "摄影,自驾,美食", "0.025", "-0.020" }, };

	/** owner (1-based), place id, type, cost, ladybro, days left, words. */
	private static final Object[][] SEED_DATINGS = {
			{ 1, 1, "相约晚餐", 0, 0, 6, "周五晚上一起吃饭吧" },
			{ 2, 4, "相约午餐", 1, 0, 5, "找个工作日午餐搭子" },
			{ 3, 17, "相约下午茶", 0, 1, 12, "带上闺蜜一起喝下午茶" },
			{ 4, 7, "相约晚餐", 1, 0, 3, "烤肉走起" },
			{ 5, 25, "相约周末", 1, 0, 9, "周末一起逛颐和园" },
			{ 6, 31, "相约周末", 0, 0, 13, "自驾去怀柔吃农家菜" },
			{ 1, 12, "相约午餐", 0, 0, 4, "王府井吃碗面" },
			{ 2, 9, "相约周末", 1, 0, 7, "朝阳公园野餐" }, };

	private void seed() {
		List<User> seeded = new ArrayList<>();
		for (String[] s : SEED_USERS) {
			User u = newUser(s[0], "123456", s[1], Integer.parseInt(s[2]));
			u.career = s[3];
			u.education = s[4];
			u.home = s[5];
			u.household = s[5];
			u.signature = s[6];
			u.tags = new ArrayList<>(Arrays.asList(s[7].split(",")));
			u.latitude = homeLatitude + Double.parseDouble(s[8]);
			u.longitude = homeLongitude + Double.parseDouble(s[9]);
			u.height = u.sex == 1 ? "170-180cm" : "160-170cm";
			u.age = "26-30岁";
			u.wage = "10000-20000";
			u.houseown = "努力中";
			u.school = "北京大学";
			u.affective = "单身";
			u.active -= seeded.size() * 17 * MINUTE;
			u.images.add(storeImage(u.uid, Places.picture((int) u.uid, 330, 330)));
			phones.put(u.phone, u.uid);
			seeded.add(u);
		}
		seeded.get(5).refuseStranger = 1;
		seeded.get(4).refuseInviting = 1;
		seeded.get(1).follows.add(seeded.get(0).uid);
		seeded.get(2).follows.add(seeded.get(0).uid);
		seeded.get(0).follows.add(seeded.get(1).uid);
		seeded.get(3).follows.add(seeded.get(2).uid);
		for (int i : new int[] { 0, 1, 2 }) {
			seeded.get(i).contacts.put("13800000099", "张老师");
		}
		seeded.get(0).contacts.put("13800000098", "李同学");
		seeded.get(1).contacts.put("13800000098", "小李");

		long now = now();
		for (Object[] s : SEED_DATINGS) {
			Places.Place p = places.byId((Integer) s[1]);
			Dating d = new Dating();
			d.uid = seeded.get((Integer) s[0] - 1).uid;
			d.city = p.city;
			d.district = p.district;
			d.region = p.region;
			d.business = p.name;
			d.address = p.address;
			JsonObject detail = new JsonObject();
			detail.addProperty("thumbnail", Places.BASE + "/photos/" + p.id + ".jpg");
			detail.addProperty("url", Places.BASE + "/shop/" + p.id);
			d.detail = detail.toString();
			d.latitude = p.latitude;
			d.longitude = p.longitude;
			d.type = (String) s[2];
			d.cost = (Integer) s[3];
			d.ladybro = (Integer) s[4];
			d.desc = (String) s[6];
			d.created = now - DAY;
			d.expireAt = now + (Integer) s[5] * DAY;
			add(d);
		}
		Dating first = datings.get(1L);
		first.applicants.put(seeded.get(1).uid, 1);
		first.applicants.put(seeded.get(3).uid, 0);
		datings.get(2L).applicants.put(seeded.get(2).uid, 0);
		first.fans.add(seeded.get(2).uid);
		datings.get(5L).fans.add(seeded.get(0).uid);
		seedReply(first, seeded.get(2), "我也想去！", now - 5 * 60 * MINUTE);
		seedReply(first, seeded.get(1), "几点见？", now - 3 * 60 * MINUTE);
		seedReply(datings.get(3L), seeded.get(0), "好呀，算我一个", now - 60 * MINUTE);
		Evaluation ev = new Evaluation();
		ev.real = 1;
		ev.touched = 1;
		ev.tags = new ArrayList<>(Arrays.asList("靠谱", "幽默"));
		evaluations.put(seeded.get(1).uid + ":" + seeded.get(0).uid, ev);
	}

	private static void seedReply(Dating d, User u, String content, long time) {
		ReplyItem item = new ReplyItem();
		item.uid = u.uid;
		item.content = content;
		item.time = time;
		d.replies.add(item);
	}
}
