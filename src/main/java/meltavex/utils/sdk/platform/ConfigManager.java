/*
 * Process-wide holder of channel and platform settings, reached through the lazily created
 * singleton from getInstance. Callers first install a channel provider and a platform provider
 * through the setters. getPkgChannelConfig then copies every channel setting into a
 * ChannelConfigInfo and serialises it with Gson. getPlatformConfig merges the provider's
 * per-platform maps with url_api and url_ip taken from the JSON string stored by setConfigsParam.
 * The other fields are plain flags and paths that are shared through the single instance.
 */
package meltavex.utils.sdk.platform;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

import meltavex.utils.ApkUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.ChannelConfigInfo;
import meltavex.utils.sdk.ChannelType;
import meltavex.utils.sdk.PayType;
import meltavex.utils.sdk.channel.GameConfigProvider;
import meltavex.utils.sdk.tools.Hashon;

/**
 * 
 *  platform 参数下游SDK 需要的初始参数
 *
 */
public class ConfigManager {

	/**
	 * One channel's settings, all read by getPkgChannelConfig; getPayType maps an app pay type to
	 * the channel's own value.
	 */
	public interface ChannelConfigProvider {

		String getChannelName();

		String getChannelAccountIDPrefix();

		int getChannelPlatformType();

		int getChannelID();

		ChannelType getChannelType();

		boolean isNeedBindSDKAfterPurchase();

		boolean isMain();

		boolean isLoadDetail();

		boolean isNeedChannelAccountAutoLogin();

		boolean isNeedChannelAutoLogin();

		boolean isNeedUseChannelQuit();

		boolean isNeedChannelBackLogin();

		boolean isNoZCMLabel();

		boolean isPoco();

		boolean isDemo();

		String getPublishedVersion();

		String getVersion();

		String getCantLoginAgain();

		String getProductName();

		int getPayType(int appPayType);

		String getUrl_api();

		String getUrl_m();

		String getUrl_stat();

		String getUrl_backdn();

		String getUrl_dn();
	}

	/**
	 * Implements every ChannelConfigProvider method except getPayType. Most values are read from
	 * GameConfigProvider's current config on each call rather than cached, so a subclass supplies
	 * getPayType and overrides only what differs.
	 */
	public static abstract class DefaultChannelConfigProviderFromJson implements ChannelConfigProvider {

		public String getChannelName() {
			return GameConfigProvider.getInstance().getConfig().getChannelName();
		}

		public ChannelType getChannelType() {
			// Enum.valueOf throws IllegalArgumentException when the config string names no
			// ChannelType constant, and NullPointerException when it is null.
			return ChannelType.valueOf(GameConfigProvider.getInstance().getConfig().getChannelType());
		}

		@Override
		public String getUrl_backdn() {
			// The host follows isDemo, which returns false here, so the non-demo host is used
			// unless a subclass overrides isDemo.
			if (isDemo()) {
				return "yxv-demo.portal.example";
			} else {
				return "yxv.portal.example";
			}
		}

		@Override
		public String getUrl_dn() {
			if (isDemo()) {
				return "yx-demo.portal.example";
			} else {
				return "yx.portal.example";
			}
		}

		public boolean isNeedChannelAccountAutoLogin() {
			return GameConfigProvider.getInstance().getConfig().isNeedChannelAccountAutoLogin();
		}

		public boolean isNeedChannelAutoLogin() {
			return GameConfigProvider.getInstance().getConfig().isNeedChannelAutoLogin();
		}

		public String getVersion() {
			return GameConfigProvider.getInstance().getConfig().getVersion();
		}

		public int getChannelPlatformType() {
			// The config gives the name of a static int field on PlatformType, which reflection
			// resolves, so a name that matches a constant yields that constant's value.
			String typeName = GameConfigProvider.getInstance().getConfig().getChannelPlatformType();
			try {
				return PlatformType.class.getDeclaredField(typeName).getInt(null);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Names that match no accessible field end up here after their stack trace is printed,
			// and map to 0.
			return 0;
		}

		public String getChannelAccountIDPrefix() {
			return GameConfigProvider.getInstance().getConfig().getChannelAccountIDPrefix();
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public String getProductName() {
			return GameConfigProvider.getInstance().getConfig().getProductName();
		}

		public String getPublishedVersion() {
			return GameConfigProvider.getInstance().getConfig().getPublishedVersion();
		}

		public int getChannelID() {
			// Comes from UserLostAnalysis.channelID rather than from the JSON config.
			return UserLostAnalysis.channelID;
		}

		public boolean isNeedBindSDKAfterPurchase() {
			return GameConfigProvider.getInstance().getConfig().isNeedBindSDKAfterPurchase();
		}

		public boolean isMain() {
			return GameConfigProvider.getInstance().getConfig().isMain();
		}

		public boolean isNeedUseChannelQuit() {
			return GameConfigProvider.getInstance().getConfig().isUseChannelQuit();
		}

		public boolean isNeedChannelBackLogin() {
			return GameConfigProvider.getInstance().getConfig().isNeedChannelBackLogin();
		}

		public boolean isNoZCMLabel() {
			return GameConfigProvider.getInstance().getConfig().isNoZCMLabel();
		}

		public boolean isLoadDetail() {
			return GameConfigProvider.getInstance().getConfig().isLoadDetail();
		}

		public boolean isPoco() {
			return GameConfigProvider.getInstance().getConfig().isPoco();
		}

		public String getCantLoginAgain() {
			return GameConfigProvider.getInstance().getConfig().getCantLoginAgain();
		}

		public boolean isDemo() {
			return false;
		}

		@Override
		public String getUrl_api() {

			// Returns a fixed prefix, not a full URL; getUrl_m and getUrl_stat do the same.
			return "api-";
		}

		@Override
		public String getUrl_m() {

			return "m-";
		}

		@Override
		public String getUrl_stat() {

			return "stat-";
		}

	}

	public interface PlatformConfigProvider {
		HashMap<Integer, HashMap<String, Object>> getPlatformConfig(HashMap<Integer, HashMap<String, Object>> config);
	}

	/**
	 * Handed to the platform provider on each getPlatformConfig call, keyed by platform id.
	 */
	private HashMap<Integer, HashMap<String, Object>> platformConfig = new HashMap<Integer, HashMap<String, Object>>();
	/**
	 * Collects getPlatformConfig results keyed by the id as a string; entries are added or
	 * replaced but never removed.
	 */
	private HashMap<String, Object> mPlatformConfig = new HashMap<String, Object>();
	private Platform curPlatform;
	/**
	 * Raw JSON text; getConfigsParam parses it again on every call.
	 */
	private String configsParam;
	private ChannelConfigProvider channelConfigProvider;
	private PlatformConfigProvider platformConfigProvider;
	private boolean isApkInstalling;
	private String installApkPath;
	private boolean isLuaVersion = true;

	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ConfigManager manager;

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		if (manager == null) {
			synchronized (ConfigManager.class) {
				if (manager == null) {
					manager = new ConfigManager();
				}
			}
		}
		return manager;
	}

	public String getInstallApkPath() {
		return installApkPath;
	}

	public void setInstallApkPath(String installApkPath) {
		this.installApkPath = installApkPath;
	}

	public boolean isApkInstalling() {
		return isApkInstalling;
	}

	public void setApkInstalling(boolean isApkInstalling) {
		this.isApkInstalling = isApkInstalling;
	}

	public Platform getCurPlatform() {
		return curPlatform;
	}

	public void setCurPlatform(Platform curPlatform) {
		this.curPlatform = curPlatform;
	}

	public boolean isLuaVersion() {
		return isLuaVersion;
	}

	public void setLuaVersion(boolean isLuaVersion) {
		this.isLuaVersion =isLuaVersion;
	}

	public HashMap<String, Object> getConfigsParam() {
		// Builds a new map on each call, so edits to the result do not change the stored string.
		return new Hashon().fromJson(configsParam);
	}

	public void setConfigsParam(String configsParam) {
		this.configsParam = configsParam;
	}

	public ChannelConfigProvider getChannelConfigProvider() {
		return channelConfigProvider;
	}

	public void setChannelConfigProvider(ChannelConfigProvider channelConfigProvider) {
		this.channelConfigProvider = channelConfigProvider;
	}

	public String getPkgChannelConfig() {

		ChannelConfigProvider config = getChannelConfigProvider();
		// "{}" is returned while no channel provider is set, so callers still get JSON text.
		String result = "{}";

		if (getChannelConfigProvider() == null)
			return result;
		ChannelConfigInfo configInfo = new ChannelConfigInfo();
		configInfo.setChannelAccountIDPrefix(config.getChannelAccountIDPrefix());
		configInfo.setChannelID(config.getChannelID());
		configInfo.setProductName(config.getProductName());
		configInfo.setChannelName(config.getChannelName());
		configInfo.setChannelPlatformType(config.getChannelPlatformType());
		// The channel type is stored as its enum ordinal, so reordering ChannelType changes the
		// serialised number.
		configInfo.setChannelType(config.getChannelType().ordinal());
		configInfo.setLoadDetail(config.isLoadDetail());
		configInfo.setMain(config.isMain());
		configInfo.setVersion(config.getVersion());
		configInfo.setNeedChannelAccountAutoLogin(config.isNeedChannelAccountAutoLogin());
		configInfo.setNeedChannelAutoLogin(config.isNeedChannelAutoLogin());
		configInfo.setNeedUseChannelQuit(config.isNeedUseChannelQuit());
		configInfo.setNeedChannelBackLogin(config.isNeedChannelBackLogin());
		configInfo.setPublishedVersion(config.getPublishedVersion());
		configInfo.setNoZCMLabel(config.isNoZCMLabel());
		configInfo.setNeedBindSDKAfterPurchase(config.isNeedBindSDKAfterPurchase());
		configInfo.setPoco(config.isPoco());
		configInfo.setCantLoginAgain(config.getCantLoginAgain());
		configInfo.setUrl_api(config.getUrl_api());
		configInfo.setUrl_m(config.getUrl_m());
		configInfo.setUrl_stat(config.getUrl_stat());
		configInfo.setUrl_backdn(config.getUrl_backdn());
		configInfo.setUrl_dn(config.getUrl_dn());
		result = new Gson().toJson(configInfo);
		return result;
	}

	public HashMap<String, Object> getPlatformConfig() {
		// Needs setPlatformConfigProvider to have run; the map that the provider returns for
		// platformConfig is the one iterated.
		HashMap<Integer, HashMap<String, Object>> configs = platformConfigProvider.getPlatformConfig(platformConfig);
		for (Integer id : configs.keySet()) {
			// Each platform entry gets url_api and url_ip from the parsed configsParam, with an
			// empty default passed to Hashon.getMapValue; each lookup parses the JSON again.
			configs.get(id).put("url_api",Hashon.getMapValue(getConfigsParam(),"url_api",""));
			configs.get(id).put("url_ip",Hashon.getMapValue(getConfigsParam(),"url_ip",""));
			// Ids become string keys here, so platform id 7 is stored under "7".
			mPlatformConfig.put(String.valueOf(id), configs.get(id));
		}
		return mPlatformConfig;
	}

	public void setPlatformConfigProvider(PlatformConfigProvider platformConfigProvider) {
		this.platformConfigProvider = platformConfigProvider;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String getFlavorSkin() {
		String packName = ApkUtil.getIntance().getContext().getPackageName();
		Class<?> clazz;
		try {
			// Reads the static FLAVOR_Skin string from the app's generated BuildConfig class,
			// found through the package name.
			clazz = Class.forName(packName + ".BuildConfig");
			Field field = clazz.getField("FLAVOR_Skin");
			return (String) field.get(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Fallback used when the class or the field is missing or cannot be accessed.
		return "C30";
	}

	public int getPayType(int appPayType) {
		// SwiftPassWap is answered here without asking the channel provider; any other value goes
		// to the provider, which must already be set.
		if(appPayType==PlatformType.SwiftPassWap){
			return PayType.SwiftPassWap;
		}
		return getChannelConfigProvider().getPayType(appPayType);
	}

}
