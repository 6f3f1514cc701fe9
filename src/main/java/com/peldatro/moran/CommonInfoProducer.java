/*
 * Builds and caches, in one process-wide instance, the device and app values that the client sends
 * with requests: OS version, IMEI, manufacturer and model, a lasting device id (CUID), and the
 * app's version name and code. The constructor runs init() once to fill every field. The CUID is
 * read from the app's SharedPreferences, and only when that is empty does createCuid() look in
 * system settings, then in a file on external storage, and finally make a new one, writing it back
 * to whichever stores it can. appendCommonParameter(), encrypt() and decrypt() then all use that
 * CUID.
 */
package com.peldatro.moran;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.security.AESUtils;
import com.peldatro.moran.base.security.Base64;
import com.peldatro.moran.base.security.MD5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Moran 公共参数生成单例类
 */
public class CommonInfoProducer {

    private final static String TAG = "CommonInfoProducer";

    public final static String APP_ID = "0000a";

    /**
     * Sent as the channel_id URL parameter on every request and, encrypted, through
     * getEncryptChannelId().
     */
    public final static String CHANNEL_ID = "0000a";

    private String mVersionName;

    private String mManufacturer;

    private String mModel;

    private int mVersionCode;

    /**
     * Passed as both the first and second argument to AESUtils when the external CUID file is
     * written and read, so both sides must use the same value.
     */
    private static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * Mixed into the request token with the CUID and the timestamp.
     */
    private static final String TOKEN_KEY = "YOUR_TOKEN_KEY";

    private Context mContext = null;

    /** 操作系统版本，需要对下划线进行转义 **/
    private String mOsVersion = "";// OS version

    private String mIMEI = "";// IMEI

    private String mDeviceInfo = "";

    private String mCuid = "";

    private String mToken = "";

    /**
     * Created lazily by getInstance() under the class lock and never reset, so one CUID serves the
     * whole process.
     */
    private static CommonInfoProducer sInstance = null;

    /**
     * Name of the Settings.System entry that holds the CUID outside the app's own storage;
     * createCuid() reads it first.
     */
    private final static String KEY_SYSTEM_SETTINGS_CUID = "com.peldatro.moran.cuid.20141201.v1";

    /**
     * Relative to the external storage root; setExternalCuid() creates the parent directory before
     * writing.
     */
    private final static String EXT_FILE = "moran/.cuid";

    /**
     * 获取实例
     * 
     * @param context
     *            应用上下文
     * @return CommonInfoProducer实例
     */
    public static synchronized CommonInfoProducer getInstance(Context context) {
        // Only the context from the first call is kept; contexts passed on later calls are
        // ignored.
        if (sInstance == null) {
            sInstance = new CommonInfoProducer(context);
        }
        return sInstance;
    }

    /**
     * 构造函数
     * 
     * @param context
     *            应用上下文
     */
    private CommonInfoProducer(Context context) {
        // Kept for the life of the singleton and used by init(), createCuid() and the settings and
        // IMEI lookups.
        mContext = context;
        init();
    }

    /**
     * 通用变量初始化，包括: <br>
     * 1. 系统版本:mOsVersion <br>
     * 2. IMEI号码:mIMEI <br>
     * 3. 设备信息:mDeviceInfo <br>
     * 4. CUID:mCuid <br>
     * 5. 客户端版本号:mVersionName <br>
     * 
     * 6. 客户端型号mModel <br>
     * 
     * 7. 客户端制造商 mManufacturer <br>
     */
    private synchronized void init() {
        /** 以下信息只需要初始化一次 */
        /* 1. 初始化系统版本 */
        mOsVersion = android.os.Build.VERSION.RELEASE;
        // An empty release string becomes "0.0" so the field is never empty; underscores become
        // hyphens, e.g. "4_4" gives "4-4".
        if (TextUtils.isEmpty(mOsVersion)) {
            mOsVersion = "0.0";
        } else {
            mOsVersion = mOsVersion.replace("_", "-");
        }

        /* 2. 初始化IMEI */
        mIMEI = getIMEI();
        // getIMEI() returns "" when nothing usable is read; here that becomes "0" so the field is
        // never empty.
        if (TextUtils.isEmpty(mIMEI)) {
            mIMEI = "0";
        }

        /* 3. 初始化机器制造商和机型 */
        mModel = android.os.Build.MODEL;
        if (TextUtils.isEmpty(mModel)) {
            mModel = "NUL";
        } else {
            // Underscores become hyphens so the single "_" that joins manufacturer and model in
            // mDeviceInfo stays a clear separator, e.g. "Maker_X" and "Y_1" give "Maker-X_Y-1".
            mModel = mModel.replace("_", "-");
        }

        mManufacturer = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(mManufacturer)) {
            mManufacturer = "NUL";
        } else {
            mManufacturer = mManufacturer.replace("_", "-");
        }

        /* 4. 初始化device_info:制造商+型号,两者都需要满足要求 */
        mDeviceInfo = mManufacturer + "_" + mModel;

        /* 5. 初始化Device_id:CUID */
        SharedPreferences settings = mContext.getSharedPreferences("peldatro_moran_settings", 0);
        // The app's own cache is checked first; createCuid() and its slower lookups run only when
        // no CUID has been stored here yet.
        String cuidInLocal = settings.getString("peldatro_moran_cuid_cache", "");
        if (!TextUtils.isEmpty(cuidInLocal)) {
            /** 验证在本地缓存是否存在对应的cuid，如存在直接使用 */
            mCuid = cuidInLocal;
        } else {
            /** 本地缓存不存在对应的cuid,重新生成 */
            mCuid = createCuid();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("peldatro_moran_cuid_cache", mCuid);
            // commit() writes synchronously, so the new CUID is on disk before init() goes on.
            editor.commit();
        }

        /* 6. 初始化客户端软件版本 */
        mVersionName = getVersionName(mContext);

        // Each version getter asks the PackageManager on its own and falls back to "0" or 0 if the
        // package isn't found.
        mVersionCode = getVersionCode(mContext);
    }

    /**
     * 通用URL参数拼装,包括 <br>
     * 1.添加device_id <br>
     * 2.添加时间戳 <br>
     * 3.添加token <br>
     * 4.添加Channel id，即应用市场ID
     * 
     * @param urlString
     *            不包含公共参数的URL字符串
     * @return 添加了公共参数的URL字符串
     */
    public String appendCommonParameter(String urlString) {
        // Every part starts with "&", so urlString must already hold a "?" and at least one
        // parameter, e.g. "/path?x=1" becomes "/path?x=1&device=…&t=…&token=…&channel_id=0000a".
        StringBuffer ret = new StringBuffer();
        /* 1. CUID参数 */
        long timeStamp = System.currentTimeMillis();
        ret.append("&device=");
        ret.append(this.getURLEncodeValue(mCuid));
        /* 2. 添加时间戳 */
        ret.append("&t=");
        ret.append(timeStamp);
        // The token hashes the raw, unencoded CUID together with the same timeStamp value sent in
        // t, so the two always match; getBytes() uses the platform default charset.
        String token = MD5Utils.toMd5(((mCuid + TOKEN_KEY + timeStamp)).getBytes(), true);
        /* 3. 添加token */
        ret.append("&token=");
        ret.append(token);
        ret.append("&channel_id=");
        ret.append(this.getURLEncodeValue(CHANNEL_ID));
        urlString += new String(ret);
        return urlString;
    }

    /**
     * 字符数据加密
     * 
     * @param rawValue
     *            需要加密的字符串
     * @return 加密后的数据
     */
    public String encrypt(String rawValue) {
        String value = rawValue;
        try {
            // On any exception the input comes back unchanged, so a caller can't tell from the
            // return value whether it was encrypted.
            value = AESUtils.encrypt(mCuid, value);
        } catch (Exception e) {
            Logger.e(TAG, "encrypt ChannelID error.");
        }
        return value;
    }

    /**
     * 字符数据解密
     * 
     * @param encryValue
     *            加密后的字符串
     * @return 解密后的数据
     */
    public String decrypt(String encryValue) {
        String value = encryValue;
        try {
            // As with encrypt(), a failure returns the input as it was.
            value = AESUtils.decrypt(mCuid, value);
        } catch (Exception e) {
            Logger.e(TAG, "encrypt ChannelID error.");
        }
        return value;
    }

    /**
     * URL Encode，对所有字符
     * 
     * @param rawValue
     *            与Encode的字符串
     * @return 与Encode后的字符串
     */
    private String getURLEncodeValue(String rawValue) {
        String ret = rawValue;
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            ret = URLEncoder.encode(rawValue, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * URL Encode，并且AES编码，对所有字符
     * 
     * @param rawValue
     *            与Encode的字符串
     * @return 与Encode后的字符串
     */
    private String getEncryptEncodeValue(String rawValue) {
        String ret = rawValue;
        try {
            // The value is encrypted first and the result is URL-encoded; if encrypt() fails, the
            // plain value is encoded instead.
            ret = encrypt(ret);
            ret = URLEncoder.encode(ret, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Channel id加密编码数据
     * 
     * @return 返回对Channel id加密编码后的数据
     */
    public String getEncryptChannelId() {
        return getEncryptEncodeValue(CHANNEL_ID);
    }

    /**
     * 获取Android ID
     * 
     * @param context
     *            应用上下文
     * @return Android ID
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID is turned into "", so callers can concatenate it safely.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * 读取当前设备的IMEI，读取失败或无效时返回空字符串
     * 
     * @return 当前设备的IMEI号码
     */
    private String getIMEI() {
        // Any exception from the TelephonyManager, such as a SecurityException when
        // READ_PHONE_STATE is missing, is only logged and ends in "".
        String IMEI = null;
        try {
            TelephonyManager localTelephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (localTelephonyManager != null) {
                IMEI = localTelephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Read IMEI failed");
        }

        // 校验IMEI
        IMEI = checkImei(IMEI);

        if (TextUtils.isEmpty(IMEI)) {
            IMEI = "";
        }
        return IMEI;
    }

    /**
     * Check IMEI is valid
     * 
     * @param imei
     *            : IMEI hex string
     * @return IMEI hex string
     */
    private String checkImei(String imei) {
        // A value containing ":" is dropped as empty; null passes through and getIMEI() turns it
        // into "".
        if ((imei != null) && imei.contains(":")) {
            imei = "";
        }
        return imei;
    }

    /**
     * 为不同的移动终端制造一个唯一的标识CUID - IMEI + ANDROID ID + 随机生成的UUID. 如果有外部存储设备的话，在外部存储设备中写入.cuid文件，
     * 此文件为隐藏文件，存储信息以aes加密.
     * 
     * @return CUID.
     */
    public String createCuid() {
        // Looks up the CUID in a fixed order: first the system settings entry, then the external
        // file, and only then does it make a new one; each value found is copied into the store
        // that lacked it.
        Logger.d(TAG, "**** createCuid ****");
        // A missing permission is only logged: reading the IMEI and the external backup then
        // fails quietly, and the CUID is still made from the Android ID and a random UUID.
        try {
            checkPermission(mContext, android.Manifest.permission.READ_PHONE_STATE);
            checkPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
        }

        // 获取基础信息
        String tmDeviceId = getIMEI();
        // The IMEI and Android ID are read every time, but they are only used when a new CUID has
        // to be made.
        String androidId = getAndroidId(mContext);
        Logger.d(TAG, "imei read");
        Logger.d(TAG, "android id read");

        // 获取系统缓存
        String cuid = "";
        try {
            // The entry may be absent, which gives null; TextUtils.isEmpty below treats that like
            // an empty string.
            cuid = Settings.System.getString(mContext.getContentResolver(),
                    KEY_SYSTEM_SETTINGS_CUID);
            Logger.d(TAG, "<<< Try to get CUID from sys");
        } catch (Exception e) {
            Logger.e(TAG, "Settings.System.getString or putString failed");
        }

        if (TextUtils.isEmpty(cuid)) {
        	// 如果系统缓存中的CUID为空，试图从外存中获取
            cuid = getExternalCuid();
            if (!TextUtils.isEmpty(cuid)) {
                Logger.d(TAG, "<<< Get CUID from ext");
                // Copying the external value back into system settings lets the first lookup
                // succeed next time.
                writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
            }
            if (TextUtils.isEmpty(cuid)) {
                // 如果外部存储中的CUID也为空，重新创建CUID
                String uuid = java.util.UUID.randomUUID().toString();
                Logger.d(TAG, "uuid generated");
                // The random UUID makes each new CUID different even when IMEI and Android ID are
                // both empty, e.g. "" + "" + a UUID still gives a distinct input to the hash.
                cuid = MD5Utils.toMd5(
                        (tmDeviceId + androidId + uuid).getBytes(), true);
                Logger.d(TAG, "CUID-generated");
                writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
                setExternalCuid(cuid);
            }
        } else {
            // The value from system settings is also written to the external file, so both stores
            // hold the same CUID.
            setExternalCuid(cuid);
        }

        return cuid;
    }

    /**
     * 检查权限，缺少权限时抛出SecurityException.
     * 
     * @param context
     *            当前应用上下文.
     * @param permission
     *            当前应用所需权限.
     */
    private static void checkPermission(Context context, String permission) {
        boolean allowed = isPermissionAllowed(context, permission);
        if (!allowed) {
            // Thrown at the first missing permission, so in createCuid() a missing
            // READ_PHONE_STATE means WRITE_EXTERNAL_STORAGE is never checked; the catch there only
            // logs.
            throw new SecurityException("Permission Denial: requires permission "
                    + permission);
        }
    }

    /**
     * 检查当前应用是否拥有指定权限.
     * 
     * @param context
     *            当前应用上下文
     * @param permission
     *            检查的权限
     * @return 如果权限允许，则为true
     */
    private static boolean isPermissionAllowed(Context context,
            String permission) {
        // checkCallingOrSelfPermission also grants when this process itself holds the permission,
        // not only an IPC caller.
        int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 在{@link Settings.System}写入值.
     * 
     * @param key
     *            设置的Key
     * @param value
     *            设置的值
     */
    private void writeSystemSettings(String key, String value) {
        // Without WRITE_SETTINGS the write is skipped with no log, and write errors are only
        // logged, so callers never learn whether the value was stored.
        boolean allowed = isPermissionAllowed(mContext,
                android.Manifest.permission.WRITE_SETTINGS);
        if (allowed) {
            try {
                Settings.System.putString(mContext.getContentResolver(), key,
                        value);
            } catch (Exception e) {
                Logger.e(TAG, "Settings.System.getString or putString failed");
            }
        }
    }

    /**
     * 从外部存储读取CUID
     * 
     * @return CUID.
     */
    private static String getExternalCuid() {
        String ret = "";
        // Reads every line and joins them with no separator, Base64-decodes the text and decrypts
        // it with AES_KEY; a missing file or any read or decode error gives "".
        File fp = new File(Environment.getExternalStorageDirectory(), EXT_FILE);
        String line = "";
        try {
            FileReader fr = new FileReader(fp);
            BufferedReader bf = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            bf.close();
            String encodeStr = sb.toString();
            // A file holding only whitespace counts as no backup.
            if (TextUtils.isEmpty(encodeStr.trim()) == false) {
                ret = new String(AESUtils.decrypt(
                        AES_KEY,
                        AES_KEY,
                        Base64.decode(encodeStr.getBytes())));
            }
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "No sdcard backup found!");
        } catch (IOException e) {
            Logger.e(TAG, "Read sdcard backup fail!\r\n");
        } catch (Exception e) {
            Logger.e(TAG, "Decode sdcard backup fail!\r\n");
        }
        return ret;
    }

    /**
     * 将CUID写入到有效的外部存储
     * 
     * @param cuid
     *            CUID值
     */
    private static void setExternalCuid(String cuid) {
        // Empty values are never written, and any existing file is overwritten, not appended to.
        if (!TextUtils.isEmpty(cuid)) {
            File fp = new File(Environment.getExternalStorageDirectory(),
                    EXT_FILE);
            try {
                File parent = new File(fp.getParent());
                // The result of mkdirs() isn't checked; if the directory can't be made, FileWriter
                // fails and the IOException is logged.
                parent.mkdirs();
                FileWriter fw = new FileWriter(fp, false);
                // The exact reverse of getExternalCuid(): the bytes are encrypted with AES_KEY and
                // then Base64-encoded into the text that is stored.
                String encoded = Base64.encode(AESUtils.encrypt(AES_KEY,
                        AES_KEY, cuid.getBytes()), "utf-8");
                Logger.d(TAG, ">>> Write encoded CUID");
                fw.write(encoded);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                Logger.e(TAG, "Write sdcard backup fail!\r\n");
            } catch (Exception e) {
                Logger.e(TAG, "Encode sdcard backup fail!\r\n");
            }
        }
    }

    /**
     * 获取软件的versionName
     * 
     * @param context
     *            当前应用上下文
     * @return 软件的versionName
     */
    public static String getVersionName(Context context) {
        // Default "0" is returned if the package can't be found.
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取软件的versionCode
     * 
     * @param context
     *            当前应用上下文
     * @return 软件的versionCode
     */
    private int getVersionCode(Context context) {
        // Default 0 is returned if the package can't be found.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
