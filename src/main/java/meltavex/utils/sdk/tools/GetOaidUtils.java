/*
 * Holds an externally supplied provider for the OAID and copies its value into DeviceIdHelper on a
 * background thread. Callers set the provider and then call init, which initializes the provider
 * on the calling thread and starts GetOaidTask. getDeviceOaid reads DeviceIdHelper directly, so it
 * may return an unset value until that task finishes.
 */
package meltavex.utils.sdk.tools;

import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public class GetOaidUtils {

    private MSA_MDID_Provider provider;
    private GetOaidUtils() {

    }


    public MSA_MDID_Provider getProvider() {
        return provider;
    }

    public void setProvider(MSA_MDID_Provider provider) {
        this.provider = provider;
    }


    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile GetOaidUtils utils;
    public static GetOaidUtils getInstance() {

        if (null == utils) {
            synchronized (GetOaidUtils.class) {
                if (null == utils) {
                    utils = new GetOaidUtils();
                }
            }
        }
        return utils;
    }

    /**
     * 初始化 oaid
     */
    public void init(){
        if(provider != null) {
            provider.init();
        }
        // The thread starts even when no provider is set; in that case it does nothing.
        new Thread(new GetOaidTask()).start();
    }
    /**
     * 获取保存在 DeviceIdHelper 中的 oaid，由 init 启动的线程异步写入
     */
    public String getDeviceOaid(){
        return DeviceIdHelper.getInstance().getOaid();
    }

    private class GetOaidTask implements Runnable{

        @Override
        public void run() {
            if (provider != null){
                String oaid = provider.getOaid();
                LogUtils.d("provider oaid ",oaid);
                // The OAID is written unchanged, so an empty or "failure" value from the provider
                // is stored as is and filtered later by CommonTool.getOaid.
                DeviceIdHelper.getInstance().setOaid(oaid);
            }
        }
    }


    /**
     * 这里用于外接持有的一个用于获取 oaid 的对象
     */
    public interface MSA_MDID_Provider{
        /**
         * 初始化接口
         */
        void init();
        /**
         * 获取 oaid 值
         */
        String getOaid();
    }

}
